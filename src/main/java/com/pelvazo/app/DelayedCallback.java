/*
 * Runs as a job that sleeps for the given delay, skipping the sleep when the delay is zero or
 * negative, then refreshes the display; an interrupt only ends the sleep early.
 */
package com.pelvazo.app;

import ui.toolkit.core.app.UiManager;
import ui.toolkit.events.jobs.Job;

final class DelayedCallback implements Job {
    private final long delayMillis;

    DelayedCallback(final long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
	public final boolean execute() {
        if (this.delayMillis > 0L) {
            try {
                Thread.sleep(this.delayMillis);
            }
            catch (InterruptedException ex) {}
        }
        UiManager.getDisplay().refresh();
        return true;
    }
}
