// Stands in for Play services' GcmListenerService. A message comes as the host would deliver it:
// the service is started with the message's data as the intent's extras and the sender as the
// "from" extra; onStartCommand hands (from, data without "from") to onMessageReceived at once.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
