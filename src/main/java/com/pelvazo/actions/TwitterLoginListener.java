package com.pelvazo.actions;

import b.a.a.d.d;

import com.pelvazo.app.AppContext;
import com.pelvazo.id3.AppNotifier;
import com.pelvazo.id3.TwitterTask;

/**
 * Receives the Twitter login task's events for a BlipSettingsScreen.
 */
final class TwitterLoginListener
        implements a.a.a.a.h
{
    private final BlipSettingsScreen owner;
    private final boolean notifyOnSuccess;
    
    TwitterLoginListener(BlipSettingsScreen owner, boolean notifyOnSuccess)
    {
        this.owner = owner;
        this.notifyOnSuccess = notifyOnSuccess;
    }
    
    public final void a(a.a.a.a.i event)
    {
        switch (event.a())
        {
            case 100:
            {
                AppContext.hidePopup();
                
                // Reloads the owner so that it shows the newly configured state before the
                // confirmation.
                BlipSettingsScreen.reload(owner);
                d.a(d.e("twitter.configured"));
                
                AppContext.scheduleRefresh();
                
                ((AppNotifier)AppContext.getNotifier()).parse("Twitter Login Success", null);
                
                // The follow-up TwitterTask has no listener, so its outcome is never reported
                // here.
                if (notifyOnSuccess)
                {
                    // run the task in the background
                    a.a.a.a.a_2.a(new TwitterTask(true), null);
                }
                break;
            }
            // Any failure code turns off both "twitter.configured" and "twitter.enabled".
            case 200:
            case 300:
            case 400:
            {
                // turn off twitter
                AppContext.hidePopup();
                AppContext.getSettings().a("twitter.configured",
                        "false", true);
                AppContext.getSettings().a("twitter.enabled",
                        "false", true);
                
                if (event.c() != null &&
                        event.c() instanceof SecurityException)
                {
                    d.a(d.e("twitter.unsupported"));
                    AppContext.scheduleRefresh();
                }
                else
                {
                    AppContext.reportError(event);
                }
                
                ((AppNotifier)AppContext.getNotifier()).parse("Twitter Login Fail", null);
                
                break;
            }
        }
    }
}
