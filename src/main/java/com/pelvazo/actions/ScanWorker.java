package com.pelvazo.actions;

import com.pelvazo.video.VideoPlayer;

final class ScanWorker extends Thread {
   private final VideoPlayer player;

   ScanWorker(VideoScreen screen, VideoPlayer player) {
      this.player = player;
   }

   /**
    * Disposes of the player on its own thread so the caller does not wait for it.
    */
   public final void run() {
      try {
         this.player.dispose();
      } catch (Throwable e) {
         // failures are ignored
      }

   }
}
