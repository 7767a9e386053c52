package work;

import androidx.work.impl.OperationImpl;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import p1.r_2;
import p1.z_2;

/**
 * A runnable for cancelling work and rescheduling eligible work.
 */
public abstract class WorkCancelRunnable implements Runnable {

  /**
   * Tracks the outcome. run() marks it exactly once, as success or as failure.
   */
  private final OperationImpl mResult = new OperationImpl();

  /**
   * Creates a {@link WorkCancelRunnable} to cancel a unit of work by its name.
   *
   * @param name The name of the work to cancel
   * @param workManagerImpl The {@link WorkManagerImpl} to interact with
   * @return A {@link WorkCancelRunnable} to cancel and reschedule the work
   */
  public static WorkCancelRunnable createCancelByNameRunnable(final String name,
                                                              final WorkManagerImpl workManagerImpl) {
    return new WorkCancelRunnable() {
      @Override
      void doWork() {
        WorkDatabase workDatabase = workManagerImpl.t();
        workDatabase.e();
        try {
          u1.v_2 dao = workDatabase.I();
          List<String> workSpecIds = dao.r(name);
          for (String workSpecId: workSpecIds) {
            cancelWorkById(workManagerImpl, workSpecId);
          }
          // B() runs only if every cancel completed without throwing. i() in finally runs either
          // way.
          workDatabase.B();
        } finally {
          workDatabase.i();
        }
        // Rescheduling happens after the finally block, outside the e()/i() bracket.
        rescheduleEligible(workManagerImpl);
      }
    };
  }

  /**
   * Creates a {@link WorkCancelRunnable} to cancel a unit of work by its tag.
   *
   * @param tag The tag of the work to cancel
   * @param workManagerImpl The {@link WorkManagerImpl} to interact with
   * @return A {@link WorkCancelRunnable} to cancel and reschedule the work
   */
  public static WorkCancelRunnable createCancelByTagRunnable(final String tag,
                                                             final WorkManagerImpl workManagerImpl,
                                                             final boolean reschedule) {
    return new WorkCancelRunnable() {
      @Override
      void doWork() {
        WorkDatabase workDatabase = workManagerImpl.t();
        workDatabase.e();
        try {
          u1.v_2 dao = workDatabase.I();
          List<String> workSpecIds = dao.h(tag);
          for (String workSpecId: workSpecIds) {
            cancelWorkById(workManagerImpl, workSpecId);
          }
          workDatabase.B();
        } finally {
          workDatabase.i();
        }
        // Cancelling by tag reschedules only when asked. Cancelling by name and by id always
        // reschedules.
        if (reschedule) {
          rescheduleEligible(workManagerImpl);
        }
      }
    };
  }

  /**
   * Creates a {@link WorkCancelRunnable} to cancel a unit of work by its id.
   *
   * @param id The id of the work to cancel
   * @param workManagerImpl The {@link WorkManagerImpl} to interact with
   * @return A {@link WorkCancelRunnable} to cancel and reschedule the work
   */
  public static WorkCancelRunnable createCancelByIdRunnable(final UUID id,
                                                            final WorkManagerImpl workManagerImpl) {
    return new WorkCancelRunnable() {
      @Override
      void doWork() {
        WorkDatabase workDatabase = workManagerImpl.t();
        workDatabase.e();
        try {
          cancelWorkById(workManagerImpl, id.toString());
          workDatabase.B();
        } finally {
          workDatabase.i();
        }
        rescheduleEligible(workManagerImpl);
      }
    };
  }

  /**
   * @return The operation that tracks the result of this {@link WorkCancelRunnable}
   */
  public r_2 getFuture() {
    return mResult;
  }

  /**
   * Dependents are handled first, then the in-flight run is stopped, then every scheduler drops
   * the id.
   */
  void cancelWorkById(WorkManagerImpl workManagerImpl,
                      String id) {
    // Cancel all the descendents of this work first
    cancelWorkChain(workManagerImpl.t(), id);

    // Tell the processor to stop if its in flight
    workManagerImpl.q().t(id, 1);

    // Cancel the work in every scheduler.
    for (Scheduler scheduler : (List<Scheduler>) workManagerImpl.r()) {
      scheduler.cancel(id);
    }
  }

  void rescheduleEligible(WorkManagerImpl workManagerImpl) {
    Schedulers.schedule(
        workManagerImpl.m(),
        workManagerImpl.t(),
        workManagerImpl.r());
  }

  private void cancelWorkChain(WorkDatabase workDatabase, String workSpecId) {
    u1.v_2 workSpecDao = workDatabase.I();
    u1.b_2 dependencyDao = workDatabase.D();

    LinkedList<String> idsToProcess = new LinkedList<>();
    idsToProcess.add(workSpecId);
    while (!idsToProcess.isEmpty()) {
      String id = idsToProcess.remove();
      // Breadth-first walk over dependents. SUCCEEDED and FAILED work is left alone, but its
      // dependents are still visited. With no visited set, work reached through two parents is
      // processed twice.
      z_2 state = workSpecDao.getState(id);

      if (state != z_2.SUCCEEDED
          && state != z_2.FAILED) {
        workSpecDao.q(id);
      }

      idsToProcess.addAll(dependencyDao.d(id));
    }
  }

  abstract void doWork();

  @Override
  public void run() {
    try {
      doWork();
      // Success is marked only after doWork returns. Any Throwable marks the operation failed
      // instead of propagating.
      mResult.markState(r_2.a);
    } catch (Throwable throwable) {
      mResult.markState(new r_2.b_2.a_2(throwable));
    }
  }
}
