/*
 * Base for work items that the task queue runs one at a time. Subclasses supply doExecute, and run
 * wraps it so any Exception is logged instead of propagating. The queue's onTaskCompleted callback
 * fires after every run, whether it failed or not. compareTo lets a priority queue take tasks with
 * a smaller priority value first and, on ties, the older task first.
 */
package app.deployment;

import android.content.Context;

import app.model.ServiceLocator;
import app.model.TaskPriority;
import java.util.UUID;
import logging.FileLogger;

public abstract class BaseTask implements Runnable, Comparable {

    protected BaseTask(TaskPriority priority) {
        this.priority = priority;
        // The shared queue singleton is captured at construction so run can report completion back
        // to it.
        this.queue = (TaskListener) TaskQueue.getInstance();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * @return unique identifier of this task
     */
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public int compareTo(Object other) {
        // Order tasks by priority first and then by creation time
        int ret = 0;
        // Anything that is not a BaseTask compares as equal (0); priority values 1 and 2 give a
        // negative result, so the first task is taken first.
        if (other instanceof BaseTask o) {
            ret = Integer.compare(getPriority().getValue(), o.getPriority().getValue());
            if (ret == 0) {
                ret = Long.compare(getCreationTime(), o.getCreationTime());
            }
        }
        return ret;
    }

    public TaskPriority getPriority() {
        return priority;
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public void run() {
        // Execute task
        try {
            doExecute();
        } catch (Exception e) {
            FileLogger.warnWithThrowable("Task", e, "Task execution failed");
        }
        queue.onTaskCompleted(this);
    }

    protected abstract void doExecute();

    private final Context context = ServiceLocator.getContext();
    private final TaskPriority priority;
    private final UUID uuid = UUID.randomUUID();
    private final long creationTime = System.currentTimeMillis();
    private final TaskListener queue;
}
