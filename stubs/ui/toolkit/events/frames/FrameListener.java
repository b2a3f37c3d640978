package ui.toolkit.events.frames;

/**
 * Stand-in for the UI toolkit's frame: one step of the navigator's stack. A posted command goes
 * to the frames from the top down until one returns false from handleCommand.
 */
public interface FrameListener {
	public void show();

	public boolean handleCommand(Object command, Object[] args);

	public void hide();
}
