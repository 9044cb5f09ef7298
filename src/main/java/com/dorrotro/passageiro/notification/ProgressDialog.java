package com.dorrotro.passageiro.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;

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
        // Shows a new dialog on each start command. A service has no window token, so the dialog
        // gets a window of its own over other apps (SYSTEM_ALERT_WINDOW).
        dialog = new android.app.ProgressDialog(this);
        dialog.setTitle("Aguarde um Pouco");
        dialog.setMessage("Verificando Os Dados . . .");
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setIcon(R.mipmap.ic_yellow);
        dialog.setCancelable(false);
        dialog.show();


        // Asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("LOG","ProgressDialog off");
        dialog.dismiss();
    }
}
