/*
 * Bound service that hands out the sync adapter's binder. onCreate builds one SyncAdapterHolder
 * under a lock and keeps it in a static field shared by every instance of the service, and onBind
 * returns that holder's binder, so onBind depends on onCreate having run first.
 */
package com.welririo.client.systemservices.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import sync.SyncAdapterHolder;

public class ContactsSyncService extends Service {
    private static SyncAdapterHolder syncAdapter = null;
    private static final Object syncLock = new Object();

    @Override
    public IBinder onBind(Intent arg0) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
	public void onCreate() {
        Log.d("ContactsSyncService", "onCreate");
        super.onCreate();
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapterHolder(getApplicationContext(), true);
            }
        }
    }

    @Override
	public void onDestroy() {
        Log.d("ContactsSyncService", "onDestroy()");
        super.onDestroy();
    }
}
