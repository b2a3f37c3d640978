package app.framework.core.task;

/** Stand-in for the task framework's monitor that TaskQueue hands to a running task. */
public class TaskMonitor {
}
