package com.dorrotro.passageiro.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorrotro.passageiro.R;

public class ProgressDialog extends Service {


    private android.app.ProgressDialog dialog;

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("LOG","ProgressDialog on");
        // Shows a new dialog on each start command.
        dialog = android.app.ProgressDialog.show(this, "Aguarde um Pouco",
                "Verificando Os Dados . . .", false, true);
        dialog.setIcon(R.mipmap.ic_yellow);
        // Overrides the cancelable true passed to show() above.
        dialog.setCancelable(false);


        // Asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("LOG","ProgressDialog off");
        dialog.dismiss();
    }
}
