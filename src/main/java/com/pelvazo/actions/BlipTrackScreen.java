/*
 * Lets the user post the track being heard, with a status, to Twitter. show binds the
 * blip_track.xml layout to customParams, which holds the track's title, artist and album plus a
 * custom.visible flag. The showcustom and hidecustom commands flip that flag in the same node. The
 * send command builds the message text and submits a TwitterTask with a BlipSendListener that
 * reports the result.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import com.pelvazo.cache.Track;
import com.pelvazo.id3.TwitterTask;
import com.pelvazo.lyrics.RowTable;
import framework.mobile.kit.tasks.TaskQueue;
import ui.toolkit.core.app.UiManager;
import ui.markup.engine.data.model.DataNode;
import ui.base.core.widgets.ChoiceWidget;

public final class BlipTrackScreen extends BaseScreen {
   private Track track;
   /**
    * Created in show, so the showcustom and hidecustom commands depend on show having run first.
    */
   private DataNode customParams;

   public BlipTrackScreen(Track track, RowTable rows) {
      this.track = track;
   }

   public final void show() {
      this.customParams = new DataNode();
      this.customParams.put("custom.visible", "false");
      this.customParams.put("title", this.track.title);
      if(this.track.artist != null) {
         this.customParams.put("artist", this.track.artist);
      }

      if(this.track.album != null) {
         this.customParams.put("album", new StringBuffer().append(" on ").append(this.track.album).toString());
      }

      this.screen = AppContext.openScreen("blip_track.xml", this.customParams);
      this.screen.show();
      AppContext.getNotifier().logEvent("Blip Open", (String)null);
   }

   public final boolean handleCommand(Object command, Object[] params) {
      // Example: title T, artist A, no album and status love give the localized listening.to text,
      // then T, the by text, A and blip.and_loving_it, all joined with single spaces.
      if("send".equals(command)) {
         StringBuffer text = new StringBuffer();
         text.append(UiManager.getText("listening.to")).append(" ").append(this.track.title);
         if(this.track.artist != null) {
            text.append(" ").append(UiManager.getText("by")).append(" ").append(this.track.artist);
         }
         if(this.track.album != null) {
            text.append(" ").append(UiManager.getText("on")).append(" ").append(this.track.album);
         }

         // params[0] must be the status ChoiceWidget, and with no selection the user is prompted
         // and nothing is sent. For the custom status, params[1] holds the text that is appended.
         String status = ((ChoiceWidget)params[0]).getSelectedValue();
         if(status == null) {
            UiManager.showMessage(UiManager.getText("blip.select_status_options"));
            return false;
         }

         if("love".equals(status)) {
            text.append(" ").append(UiManager.getText("blip.and_loving_it"));
         } else if("hate".equals(status)) {
            text.append(" ").append(UiManager.getText("blip.and_hating_it"));
         } else if("custom".equals(status)) {
            text.append(" ").append((String)params[1]);
         }

         // When twitter.enabled is off, the command still returns false but posts nothing.
         if(AppContext.getSettings().getBoolean("twitter.enabled")) {
            AppContext.showPopup(UiManager.getText("twitter.posting"));
            BlipSendListener blipListener = new BlipSendListener(this);
            TaskQueue.submit(new TwitterTask(text.toString()), blipListener);
         }

         return false;
      } else if("showcustom".equals(command)) {
         this.customParams.put("custom.visible", "true");
         return false;
      } else if("hidecustom".equals(command)) {
         this.customParams.put("custom.visible", "false");
         return false;
      } else {
         return true;
      }
   }
}
