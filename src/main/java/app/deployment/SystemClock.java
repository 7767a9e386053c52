package app.deployment;

/**
 * The queue that runs the client's tasks one at a time.
 */
public interface SystemClock {
    void addTask(BaseTask task);
}
