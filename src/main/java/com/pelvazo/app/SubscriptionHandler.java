/*
 * Handles events from the subscription charge task according to their code. Code 100 hides the
 * popup and reads the result map. A "status" result with code "0" thanks the user and saves the
 * check time; with any other code, the handler either exits through an alert when no subscriptions
 * are listed or opens the subscription screen. A refresh is then scheduled. Code 200 reports the
 * error, code 700 only hides the popup, and all other codes do nothing.
 */
package com.pelvazo.app;

import app.framework.core.task.DataMap;
import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;

import ui.toolkit.core.app.UiManager;

import com.pelvazo.id3.HungamaChargeTask;
import com.pelvazo.actions.SubscriptionScreen;

final class SubscriptionHandler implements TaskListener {
    public final void onTaskEvent(final TaskEvent event) {
        HungamaChargeTask task;
        DataMap result;
        switch (event.getCode()) {
            case 100:
                AppContext.hidePopup();
                task = (HungamaChargeTask)event.getSource();
                result = task.getResult();
                final String resultCode = result.getString("code");
                final String type = result.getString("type");
                // A null type throws here, and so does a null code when the type is "status".
                if (type.equals("charging"));
                else if (type.equals("status")) {
                    if (resultCode.equals("0")) {
                        UiManager.showMessage(UiManager.getText("sub.valid_thanks"));
                        // The check time is saved as milliseconds since the epoch, in string form.
                        AppContext.getSettings().put("hungama.last.subcheck", System.currentTimeMillis() + "", true);
                    }
                    else {
                        if (result.get("subscriptions") == null) {
                            String string;
                            if ((string = result.getString("message")) == null) {
                                string = UiManager.getText("sub.nosubscriptions");
                            }
                            UiManager.alert(string, 64, "!exit", null);
                            // This break skips the refresh that the other paths of this case
                            // schedule.
                            break;
                        }
                        AppContext.showScreen(new SubscriptionScreen(result));
                    }
                }
                AppContext.scheduleRefresh();
                break;
            case 200:
                AppContext.reportError(event);
                break;
            case 700:
                AppContext.hidePopup();
                break;
            case 300:
            case 400:
                break;
        }
    }
}
