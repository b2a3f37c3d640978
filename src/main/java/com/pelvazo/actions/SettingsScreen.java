/*
 * Shows the settings screen from a model built out of stored settings, and saves three checkbox
 * values back when the layout sends "save", restarting or stopping the lights to match.
 */
package com.pelvazo.actions;

import ui.markup.engine.data.model.DataNode;
import ui.toolkit.core.app.UiManager;
import ui.toolkit.core.widgets.CheckBox;

import com.pelvazo.app.AppContext;

public final class SettingsScreen extends BaseScreen
{
    private DataNode settingsParams;
    
    public final void show()
    {
        settingsParams = new DataNode();

        // Stored values are copied as strings, and a key is left out of the model when its setting
        // is absent, so the layout sees no key rather than a default.
        String shakeEnabled = AppContext.getSettings().get("shake.enabled");
        if (shakeEnabled != null)
        {
            settingsParams.put("shake.enabled", shakeEnabled);
        }
        
        // Shake is always reported to the layout as unavailable.
        settingsParams.put("shake.available", false + "");

        // enabled unless the user turned it off
        boolean blip = !AppContext.getSettings().getBoolean("blip.disabled");
        settingsParams.put("blip.enabled", blip + "");

        String lights = AppContext.getSettings().get("lights.enabled");
        if (lights != null)
        {
            settingsParams.put("lights.enabled", lights);
        }

        String autoscan = AppContext.getSettings().get("autoscan.enabled");
        if (autoscan != null)
        {
            settingsParams.put("autoscan.enabled", autoscan);
        }

        screen = AppContext.openScreen("/xml/settings.xml", settingsParams);
        
        screen.show();
        AppContext.getNotifier().logEvent("Open Settings", null);
    }
    
    public final boolean handleCommand(Object command, Object[] params)
    {
        if ("save".equals(command))
        {
            // save needs exactly three non-null widgets, in the order shake, lights, autoscan;
            // anything else is consumed without saving or showing a message.
            if (params.length != 3
                    || params[0] == null
                    || params[1] == null
                    || params[2] == null)
            {
                return false;
            }
            
            // save settings
            CheckBox shake = (CheckBox) params[0]; 
            CheckBox lights = (CheckBox) params[1];
            CheckBox autoscan = (CheckBox) params[2];
            
            // Each value is stored as "true" or "false" from isSelected().
            AppContext.getSettings().put("shake.enabled",
                    shake.isSelected() + "", true);
            AppContext.getSettings().put("lights.enabled",
                    lights.isSelected() + "", true);
            AppContext.getSettings().put("autoscan.enabled",
                    autoscan.isSelected() + "", true);
            
            // Lights are stopped before starting, so an already running instance is restarted;
            // turning them off only stops them.
            if (lights.isSelected())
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
            
            UiManager.showMessage(UiManager.getText("settings_saved"));
            return false;
        }
        return true;
    }
}
