/*
 * Schedules and runs a delayed timeout for an app install or uninstall. scheduleTimeout packs the
 * package name and deployment type into the work input and enqueues a one-shot job fifteen minutes
 * out, returning the job's id. When the job fires, doWork unpacks both values and broadcasts an
 * install-timed-out intent. For a known type it also marks the deployment as failed through the
 * app deployer.
 */
package com.welririo.client.engine.scheduledjobs;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dcmglobal.client.testing.R;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.model.ActionState;
import app.model.DeploymentType;
import app.model.ServiceLocator;

import logging.FileLogger;

public class AppInstallTimeoutJob extends Worker
{
    public AppInstallTimeoutJob(Context aContext, WorkerParameters aWorkerParameters)
    {
        super(aContext, aWorkerParameters);
    }

    /**
     * The returned id identifies this one request, so this timeout alone can be cancelled through
     * WorkManager by id.
     */
    public static UUID scheduleTimeout(String aPackageName, DeploymentType aDeploymentType)
    {
        FileLogger.debug("AppInstallTimeoutJob", "scheduleJob(), aPackageName=" + aPackageName + ", aDeploymentType=" + aDeploymentType);

        // The type is stored as its code and read back with DeploymentType.fromCode, so those two
        // must stay inverse.
        final Data data = new Data.Builder()
                .putString("identifier", aPackageName)
                .putString("type", aDeploymentType.getCode())
                .build();

        // The 900000 ms delay is 15 minutes; the tag groups all such timeouts, while the id picks
        // out a single one.
        final OneTimeWorkRequest jobRequest =
                new OneTimeWorkRequest.Builder(AppInstallTimeoutJob.class)
                        .setInitialDelay(900000L, TimeUnit.MILLISECONDS)
                        .setInputData(data)
                        .addTag("AppInstallTimeoutJob")
                        .build();

        // Every timeout is enqueued on its own, so each one waits and can be cancelled
        // independently of the others.
        WorkManager.getInstance()
                .enqueue(jobRequest);

        return jobRequest.getId();
    }

    @NonNull
    @Override
    public Result doWork()
    {
        boolean isSuccess = false;

        String packageName = getInputData().getString("identifier");
        DeploymentType deploymentType = DeploymentType.fromCode(getInputData().getString("type"));

        FileLogger.debug("AppInstallTimeoutJob", "doWork(), packageName=" + packageName + ", deploymentType=" + deploymentType);

        // The broadcast is sent on every run, even when the type is UNKNOWN, in which case its
        // type extra is null.
        Intent timeoutIntent = new Intent("com.welririo.client.systemservices.applications.INSTALL_TIMED_OUT");
        timeoutIntent.putExtra("identifier", packageName);
        // The type goes out as the dialog's own code, the one ConfirmationActivity compares with.
        timeoutIntent.putExtra("type", deploymentType == DeploymentType.DEPLOYMENT ? "app_install"
                : deploymentType == DeploymentType.UNDEPLOYMENT ? "app_uninstall" : null);
        getApplicationContext().sendBroadcast(timeoutIntent);

        // Only a known type is reported to the deployer, as FAILED with the localized timeout
        // message; an UNKNOWN type skips this and ends the job in failure rather than success.
        if (deploymentType != DeploymentType.UNKNOWN)
        {
            ServiceLocator
                    .getAppDeployer()
                    .updateDeploymentStatus(
                            ActionState.FAILED,
                            deploymentType,
                            packageName,
                            3,
                            getApplicationContext().getString(R.string.app_deployment_error_timeout)
                    );

            isSuccess = true;
        }

        return isSuccess ? Result.success() : Result.failure();
    }
}
