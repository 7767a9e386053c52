/*
 * Callback interface that is given a task once that task has completed.
 */
package app.deployment;

public interface TaskListener {
   void onTaskCompleted(BaseTask task);
}
