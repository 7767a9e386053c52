package com.welririo.client.systemservices.files;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.model.ServiceLocator;

import logging.FileLogger;

/**
 * Puts a downloaded deployment file in place once DownloadManager reports the download complete.
 * Downloads that are not file deployments are ignored by the deployment handler.
 */
public class FileListener extends BroadcastReceiver {
    private static final String TAG = "FileListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.verbose(TAG, "onReceive(), action=" + intent.getAction());

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Copying or extracting the file must stay off the receiver's main thread.
            Thread thread = new Thread(() -> ServiceLocator.getFileDeploymentApi().installDownloadedFile(downloadId));
            thread.start();
        }
    }
}
