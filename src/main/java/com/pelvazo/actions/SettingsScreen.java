package com.pelvazo.actions;

import b.a.a.a.be;
import b.a.a.d.d;

import com.pelvazo.app.AppContext;
import com.pelvazo.id3.AppNotifier;

public final class SettingsScreen extends BaseScreen
{
    private b.a.a.d.a.a_2 settingsParams;
    
    public final void a()
    {
        // Rebuilt on every open, so the values always reflect the current settings.
        settingsParams = new b.a.a.d.a.a_2();

        // A setting is copied only when it is stored; otherwise the value in settings.xml applies.
        String shakeEnabled = AppContext.getSettings().a("shake.enabled");
        if (shakeEnabled != null)
        {
            settingsParams.a("shake.enabled", shakeEnabled);
        }
        
        // Always passes "false", whatever the stored shake setting is.
        settingsParams.a("shake.available", false + "");

        // enabled unless the user turned it off
        boolean blip = !AppContext.getSettings().c("blip.disabled");
        settingsParams.a("blip.enabled", blip + "");

        String lights = AppContext.getSettings().a("lights.enabled");
        if (lights != null)
        {
            settingsParams.a("lights.enabled", lights);
        }

        String autoscan = AppContext.getSettings().a("autoscan.enabled");
        if (autoscan != null)
        {
            settingsParams.a("autoscan.enabled", autoscan);
        }

        screen = AppContext.openScreen("/xml/settings.xml", settingsParams);
        
        screen.w();
        ((AppNotifier)AppContext.getNotifier()).parse("Open Settings", null);
    }
    
    public final boolean a(Object command, Object[] params)
    {
        if ("save".equals(command))
        {
            // Expects exactly three non-null toggles in the order shake, lights, autoscan.
            // Anything else is ignored without a message.
            if (params.length != 3
                    || params[0] == null
                    || params[1] == null
                    || params[2] == null)
            {
                return false;
            }
            
            // save settings
            be shake = (be) params[0]; 
            be lights = (be) params[1];
            be autoscan = (be) params[2];
            
            AppContext.getSettings().a("shake.enabled",
                    shake.v() + "", true);
            AppContext.getSettings().a("lights.enabled",
                    lights.v() + "", true);
            AppContext.getSettings().a("autoscan.enabled",
                    autoscan.v() + "", true);
            
            // stopLights runs in both branches. When lights are on it runs first, so startLights
            // begins from a stopped state.
            if (lights.v())
            {
                // turn on blinky lights
                AppContext.stopLights();
                AppContext.startLights();
            }
            else
            {
                // turn off blinky lights
                AppContext.stopLights();
            }
            
            d.a(d.e("settings_saved"));
            return false;
        }
        return true;
    }
}
