/*
 * Each timer run sets device light 0 to level 100, the maximum.
 */
package com.pelvazo.app;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

final class BacklightTask extends TimerTask {
    public final void run() {
        DeviceControl.setLights(0, 100);
    }
}
