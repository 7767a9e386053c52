/*
 * Moves a running WorkManager job into a foreground service: setForegroundAsync hands the work to
 * the task executor's thread, which checks the job's stored spec, registers the foreground info
 * with the ForegroundProcessor and sends a start intent to the system foreground service. The
 * returned future completes with null on success or with whatever was thrown.
 */
package work;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.utils.futures.SettableFuture;

import java.util.UUID;

import androidx.work.ForegroundUpdater;

import com.google.common.util.concurrent.ListenableFuture;

public class WorkForegroundUpdater implements ForegroundUpdater {

  private static final String TAG = androidx.work.Logger.tagWithPrefix("WMFgUpdater");

  private final androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor;
  final ForegroundProcessor foregroundProcessor;
  final androidx.work.impl.model.WorkSpecDao workSpecDao;

  /**
   * @param database The {@link WorkDatabase}.
   * @param foregroundProcessor The {@link ForegroundProcessor}.
   * @param taskExecutor The task executor.
   */
  public WorkForegroundUpdater(
                               WorkDatabase database,
                               ForegroundProcessor foregroundProcessor,
                               androidx.work.impl.utils.taskexecutor.TaskExecutor taskExecutor) {

    this.foregroundProcessor = foregroundProcessor;
    this.taskExecutor = taskExecutor;
    this.workSpecDao = database.workSpecDao();
  }

  @Override
  public ListenableFuture setForegroundAsync(
      Context context,
      final UUID id,
      final androidx.work.ForegroundInfo foregroundInfo) {
    final SettableFuture future = SettableFuture.create();
    taskExecutor.executeOnTaskThread(new Runnable() {
      @Override
      public void run() {
        try {
          // A cancelled future skips the database lookup and service start entirely.
          if (!future.isCancelled()) {
            String workSpecId = id.toString();
            androidx.work.impl.model.WorkSpec workSpec = workSpecDao.getWorkSpec(workSpecId);
            // A missing spec or one in a finished state means the worker has already returned its
            // result, so the call fails instead of starting a service for finished work.
            if (workSpec == null || workSpec.state.isFinished()) {
              throw new IllegalStateException("Calls to setForegroundAsync() must complete "
                  + "before a ListenableWorker signals completion of work by returning an "
                  + "instance of Result.");
            }
            foregroundProcessor.startForeground(workSpecId, foregroundInfo);
            // The intent is built from the spec's generational id and the same foreground info
            // just given to the processor.
            Intent intent = SystemForegroundDispatcher.createStartForegroundIntent(context,
                androidx.work.impl.model.WorkSpecKt.generationalId(workSpec),
                foregroundInfo);
            context.startService(intent);
          }
          future.set(null);
        } catch (Throwable throwable) {
          // Any throwable, including the IllegalStateException above, is delivered through the
          // future instead of escaping on the executor thread.
          future.setException(throwable);
        }
      }
    });
    return future;
  }
}
