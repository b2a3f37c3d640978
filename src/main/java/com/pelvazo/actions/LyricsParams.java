/*
 * Exposes a lyrics string and its track to a layout as a DataNode. getValue answers lyrics, artist
 * and title from the fields and returns null for any other key.
 */
package com.pelvazo.actions;

import com.pelvazo.cache.Track;
import ui.markup.engine.data.model.DataNode;

final class LyricsParams extends DataNode {
   private final String lyrics;
   private final Track track;

   LyricsParams(LyricsScreen screen, String lyrics, Track track) {
      this.lyrics = lyrics;
      this.track = track;
   }

   public final Object getValue(String key) {
      Object value = null;
      if("lyrics".equals(key)) {
         return this.lyrics;
      } else if("artist".equals(key)) {
         return this.track.artist;
      } else {
         if("title".equals(key)) {
            value = this.track.title;
         }

         return value;
      }
   }
}
