package work;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.utils.futures.SettableFuture;

import java.util.UUID;

import p1.i_2;

import v4.ListenableFuture;

public class WorkForegroundUpdater implements i_2 {

  private static final String TAG = p1.n_2.i("WMFgUpdater");

  private final w1.b_2 taskExecutor;
  final ForegroundProcessor foregroundProcessor;
  final u1.v_2 workSpecDao;

  /**
   * @param database The {@link WorkDatabase}.
   * @param foregroundProcessor The {@link ForegroundProcessor}.
   * @param taskExecutor The task executor.
   */
  public WorkForegroundUpdater(
                               WorkDatabase database,
                               ForegroundProcessor foregroundProcessor,
                               w1.b_2 taskExecutor) {

    this.foregroundProcessor = foregroundProcessor;
    this.taskExecutor = taskExecutor;
    this.workSpecDao = database.I();
  }

  @Override
  public ListenableFuture a(
      Context context,
      final UUID id,
      final p1.h_2 foregroundInfo) {
    final SettableFuture future = SettableFuture.create();
    // The work runs on taskExecutor. The returned future completes from there, never on the
    // caller's thread.
    taskExecutor.c(new Runnable() {
      @Override
      public void run() {
        try {
          // If the future is already cancelled, no foreground service is started.
          if (!future.isCancelled()) {
            String workSpecId = id.toString();
            u1.u_2 workSpec = workSpecDao.m(workSpecId);
            // A missing work spec, or one failing the check, fails the future with
            // IllegalStateException and starts no service.
            if (workSpec == null || workSpec.b.b()) {
              throw new IllegalStateException("Calls to setForegroundAsync() must complete "
                  + "before a ListenableWorker signals completion of work by returning an "
                  + "instance of Result.");
            }
            // The processor is told first. The dispatcher intent is sent to the service
            // afterwards.
            foregroundProcessor.startForeground(workSpecId, foregroundInfo);
            Intent intent = SystemForegroundDispatcher.d(context,
                u1.x_2.a(workSpec),
                foregroundInfo);
            context.startService(intent);
          }
          future.p(null);
        } catch (Throwable throwable) {
          future.setException(throwable);
        }
      }
    });
    return future;
  }
}
