package sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.model.DeviceUtils;

import logging.FileLogger;

/**
 * Contacts sync adapter of the client's account. The deployed contacts come from the management
 * server, so a sync request from the system (or the user) wakes the client up to query it.
 */
public class SyncAdapterHolder extends AbstractThreadedSyncAdapter {

    public SyncAdapterHolder(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        FileLogger.debug("SyncAdapterHolder", "onPerformSync(), account=" + account + ", authority=" + authority);
        DeviceUtils.wakeUpForQuery();
    }
}
