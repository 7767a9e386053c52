/*
 * Runs tasks one at a time on a single-thread executor whose work queue is a priority queue.
 * Waiting tasks are therefore taken in BaseTask.compareTo order: lower priority value first, then
 * earlier creation. Each task calls onTaskCompleted when it finishes, which sets the sync status
 * to IDLE once nothing is waiting and reschedules the periodic query after an enabled QueryTask.
 */
package app.deployment;

import app.model.ClientStatus;
import app.model.ServiceLocator;
import com.welririo.client.engine.scheduledjobs.PeriodicQueryJob;
import java.util.TreeSet;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.FileLogger;

public class TaskQueue implements SystemClock, TaskListener {

    private TaskQueue() {
        // Priority queue is unbounded, so we don't need to care about rejection policy
        this.executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, queue);
    }

    public static SystemClock getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    @Override
    public void addTask(BaseTask task) {
        // When the single worker is busy, the task waits in the priority queue; otherwise the
        // executor can start it straight away.
        executor.execute(task);
        FileLogger.verbose("TaskQueue", "addTask(), type=" + task.getClass().getSimpleName()
                + ", id=" + task.getUuid()
                + ", current queue size " + queue.size()
                + ", active tasks " + executor.getActiveCount());
    }

    @Override
    public void onTaskCompleted(BaseTask task) {
        // Only waiting tasks are counted, not the one that just ran.
        if (queue.size() == 0) {
            ServiceLocator.getAgentSettings().edit()
                    .setSyncStatus(ClientStatus.IDLE)
                    .commit();
        }
        if (task instanceof QueryTask) {
            // Reschedule periodic query when requested
            if (((QueryTask) task).isEnabled()) {
                PeriodicQueryJob.schedulePeriodic();
            }
        }
    }

    /**
     * Built from an empty TreeSet, so the queue adopts that set's ordering, which is the tasks'
     * natural Comparable ordering.
     */
    private final PriorityBlockingQueue queue = new PriorityBlockingQueue<Runnable>(new TreeSet<>());
    private final ThreadPoolExecutor executor;

    private static TaskQueue instance;
}
