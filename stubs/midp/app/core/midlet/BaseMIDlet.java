package midp.app.core.midlet;

import javax.microedition.midlet.MIDlet;

import core.kit.base.midlet.Application;

/** Stand-in for the platform's MIDlet base: startApp runs initApp once; exit ends the MIDlet. */
public abstract class BaseMIDlet extends MIDlet {
	private boolean started;

	protected BaseMIDlet() {
		Application.started(this);
	}

	public abstract void initApp();

	protected void startApp() {
		if (!started) {
			started = true;
			initApp();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
