/*
 * Service that the sync framework binds to. It creates one SyncAdapter when it starts and returns
 * that adapter's binder on each bind. When it stops, it lets the adapter close the database the
 * adapter shares.
 */
package com.lanvanex.recall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private String TAG = "ReCall SyncService";

    private SyncAdapter mSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Sync service created");
        // The null check ensures this service instance builds its adapter only once.
        synchronized (sSyncAdapterLock) {
            if (mSyncAdapter == null) {
                mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Sync service destroy");
        if (mSyncAdapter != null) {
            mSyncAdapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Sync service bound");
        // onCreate has already run, so mSyncAdapter is set here.
        return mSyncAdapter.getSyncAdapterBinder();
    }

}
