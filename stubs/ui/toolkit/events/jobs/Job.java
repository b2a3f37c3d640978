package ui.toolkit.events.jobs;

/** Stand-in for the UI toolkit's background job: run again until execute() returns true. */
public interface Job {
	public boolean execute();
}
