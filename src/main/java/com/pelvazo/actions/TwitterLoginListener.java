/*
 * Listens to a Twitter login task for a BlipSettingsScreen: success reloads that screen's
 * settings, confirms to the user and, when notifyOnSuccess is set, submits a background
 * TwitterTask with no listener. Codes 200, 300 and 400 switch both stored Twitter flags to
 * "false", and a SecurityException gets its own message instead of the general error report.
 */
package com.pelvazo.actions;

import framework.mobile.kit.tasks.TaskEvent;
import framework.mobile.kit.tasks.TaskListener;
import framework.mobile.kit.tasks.TaskQueue;
import ui.toolkit.core.app.UiManager;

import com.pelvazo.app.AppContext;
import com.pelvazo.id3.TwitterTask;

final class TwitterLoginListener
        implements TaskListener
{
    private final BlipSettingsScreen owner;
    private final boolean notifyOnSuccess;
    
    TwitterLoginListener(BlipSettingsScreen owner, boolean notifyOnSuccess)
    {
        this.owner = owner;
        this.notifyOnSuccess = notifyOnSuccess;
    }
    
    public final void onTaskEvent(TaskEvent event)
    {
        // Other codes, including 700, leave the popup and the settings untouched.
        switch (event.getCode())
        {
            case 100:
            {
                AppContext.hidePopup();
                
                BlipSettingsScreen.reloadSettings(owner);
                UiManager.showMessage(UiManager.getText("twitter.configured"));
                
                AppContext.scheduleRefresh();
                
                AppContext.getNotifier().logEvent("Twitter Login Success", null);
                
                if (notifyOnSuccess)
                {
                    // run the task in the background
                    TaskQueue.submit(new TwitterTask(true), null);
                }
                break;
            }
            case 200:
            case 300:
            case 400:
            {
                // turn off twitter
                AppContext.hidePopup();
                AppContext.getSettings().put("twitter.configured",
                        "false", true);
                AppContext.getSettings().put("twitter.enabled",
                        "false", true);
                
                // In either branch the failure is logged as an event afterwards.
                if (event.getError() != null &&
                        event.getError() instanceof SecurityException)
                {
                    UiManager.showMessage(UiManager.getText("twitter.unsupported"));
                    AppContext.scheduleRefresh();
                }
                else
                {
                    AppContext.reportError(event);
                }
                
                AppContext.getNotifier().logEvent("Twitter Login Fail", null);
                
                break;
            }
        }
    }
}
