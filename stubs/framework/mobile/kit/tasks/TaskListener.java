package framework.mobile.kit.tasks;

/** Stand-in for the task framework's listener of a submitted task. */
public interface TaskListener {
	public void onTaskEvent(TaskEvent event);
}
