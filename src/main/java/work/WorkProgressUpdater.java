/*
 * Holds the WorkDatabase and task executor passed to its constructor; it implements p1.u_2 but
 * declares no methods of its own.
 */
package work;

import androidx.work.impl.WorkDatabase;

public class WorkProgressUpdater implements p1.u_2 {

  static final String TAG = p1.n_2.i("WorkProgressUpdater");

  final WorkDatabase database;
  final w1.b_2 taskExecutor;

  public WorkProgressUpdater(
                             WorkDatabase database,
                             w1.b_2 taskExecutor) {

    this.database = database;
    this.taskExecutor = taskExecutor;
  }
}
