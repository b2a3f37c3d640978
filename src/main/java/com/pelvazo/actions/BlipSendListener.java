/*
 * Reacts to the outcome of a Twitter posting task. Code 100 hides the progress popup, alerts
 * blip.sent with a back command and logs success. Codes 200, 300 and 400 hide the popup and report
 * the event as an error, and any other code is ignored.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import ui.toolkit.core.app.UiManager;

final class BlipSendListener implements TaskListener {

   BlipSendListener(BlipTrackScreen screen) {
   }

   public final void onTaskEvent(TaskEvent event) {
      switch(event.getCode()) {
         case 100:
            AppContext.hidePopup();
            UiManager.alert(UiManager.getText("blip.sent"), 64, "back", "");
            AppContext.scheduleRefresh();
            AppContext.getNotifier().logEvent("Blip Twitter Success", (String)null);
            break;
         case 200:
         case 300:
         case 400:
            AppContext.hidePopup();
            AppContext.reportError(event);
            AppContext.scheduleRefresh();
            break;
         default:
      }

   }
}
