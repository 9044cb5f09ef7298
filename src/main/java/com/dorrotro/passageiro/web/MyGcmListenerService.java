/*
 * Receives push messages and routes each one by its "typerequest" field. A "corrida" payload opens
 * CorridaActivity with the whole bundle. "default" posts an inbox-style notification and plays the
 * notification sound. "aviso" posts a notification that opens NotificationActivity when tapped,
 * and "preference" writes one value into the default shared preferences. Any other value falls
 * through the switch and is ignored, and a NullPointerException from the dispatch or any handler
 * is logged instead of propagated.
 */
package com.dorrotro.passageiro.web;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.activities.corrida.CorridaActivity;
import com.dorrotro.passageiro.notification.NotificationActivity;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Verificar se data == null
        try {
            String typerequest = data.getString("typerequest");
            // A missing typerequest makes this String switch throw NullPointerException, which is
            // caught below. Matching is exact and case-sensitive, so "Aviso" would not reach the
            // aviso case.
            switch (typerequest) {
                case "corrida":
                    corridadata(data);
                    break;
                case "default":
                    defaultNotification(data);
                    break;
                case "preference":
                    mudaSharedPreference(data);
                    break;
                case "aviso":
                    aviso(data);
                    break;
            }
        } catch (NullPointerException e) {
            // No typerequest, or a field the handler needs is missing.
            Log.e("GCM", "Mensagem não tratada", e);
        }
    }

    private void corridadata(Bundle data) {
        // A service is not an activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK. Every payload field travels on as an extra for CorridaActivity
        // to read.
        startActivity(new Intent(this, CorridaActivity.class).putExtras(data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void defaultNotification(Bundle data) {

        String ticker = data.getString("ticker");
        String contentTitle = data.getString("ContentTitle");
        String mensagem0 = data.getString("mensagem0");
        String mensagem1 = data.getString("mensagem1");
        String mensagem2 = data.getString("mensagem2");
        String mensagem3 = data.getString("mensagem3");

        NotificationManager nm =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // A missing ticker or title falls back to the fixed texts "AVISO" and "Me Leva".
        if (ticker != null) builder.setTicker(ticker); else builder.setTicker("AVISO");
        if (contentTitle != null) builder.setContentTitle(contentTitle); else builder.setContentTitle("Me Leva");
        builder.setSmallIcon(R.mipmap.ic_white_tras);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_yellow));
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        // Only present lines are added, up to four, so a payload with just mensagem0 and mensagem2
        // shows two lines.
        if (mensagem0 != null) style.addLine(mensagem0);
        if (mensagem1 != null) style.addLine(mensagem1);
        if (mensagem2 != null) style.addLine(mensagem2);
        if (mensagem3 != null) style.addLine(mensagem3);
        builder.setStyle(style);
        Notification ns = builder.build();

        // The pattern alternates off and on in milliseconds: wait 100, vibrate 150, wait 100,
        // vibrate 150.
        ns.vibrate = new long[]{100, 150, 100, 150};
        // The assignment overwrites any flags the builder set, leaving only FLAG_AUTO_CANCEL.
        ns.flags = Notification.FLAG_AUTO_CANCEL;

        // The small-icon resource id doubles as the notification id, so each new default message
        // replaces the previous one instead of stacking.
        nm.notify(R.mipmap.ic_white_tras, ns);

        // The sound is played directly through a Ringtone instead of being attached to the
        // notification.
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
        ringtone.play();


    }

    /**
     * Builds a big-text notification from "body" that opens MapsActivity in a fresh task. It posts
     * it twice under id 6565: first plain, then again after adding high priority, public
     * visibility, a vibration pattern and the default sound, with the second post replacing the
     * first.
     */
    private void setNotificationApp_OLD(Bundle data) {
        String ticker = data.getString("ticker");
        String contentTitle = data.getString("ContentTitle");
        String mensagem0 = data.getString("mensagem0");
        String mensagem1 = data.getString("mensagem1");
        String mensagem2 = data.getString("mensagem2");
        String mensagem3 = data.getString("mensagem3");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setTicker(ticker)
                .setSmallIcon(R.mipmap.ic_white_tras)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_yellow))
                .setContentTitle(contentTitle)
                .setContentText(data.getString("body"))
                .setAutoCancel(true);

        Intent it = new Intent(this, MapsActivity.class);
        Bundle b = new Bundle();
        b.putString("data", "Test");

        it.putExtras(b);

        // CLEAR_TASK together with NEW_TASK removes the task's existing activities before
        // MapsActivity starts.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras with these.
        PendingIntent pi = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(data.getString("body"));

        builder.setStyle(bigText);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int NOTIFY_ID = 6565;
        nm.notify(NOTIFY_ID, builder.build());
        // Configurações específicas do Lollipop
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(uri);
        // Fim das configurações específicas do Lollipop
        nm.notify(NOTIFY_ID, builder.build());
    }

    /**
     * Shows a notice whose texts come from the notification_* fields, each with a default when the
     * field is absent. Tapping it opens NotificationActivity with the full payload.
     */
    private void aviso(Bundle data) {

        Intent notificationIntent = new Intent(this, NotificationActivity.class).putExtras(data);
        // With CLEAR_TOP and SINGLE_TOP, a NotificationActivity already at the top receives the
        // new intent instead of a second instance being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //Intent que é chamada ao clicar na notificação
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); //Aqui ao preparar uma chamada invoca a anterior
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setTicker(data.getString("notification_Ticker", "Aviso - Me Leva App"));
        builder.setContentTitle(data.getString("notification_ContentTitle", "Aviso - Me Leva App"));
        builder.setContentText(data.getString("notification_text", "Toque para ler!"));
        builder.setSmallIcon(R.mipmap.ic_white_tras);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_yellow));
        builder.setContentIntent(intent);


        Notification ns = builder.build();

        // Wait 150 ms, vibrate 300, wait 150, vibrate 600.
        ns.vibrate = new long[]{150, 300, 150, 600};
        ns.flags = Notification.FLAG_AUTO_CANCEL;
        // The fixed id 12273 means a newer notice replaces an older one that is still shown.
        nm.notify(12273, ns);
    }

    /**
     * Writes the preference named by preferences_key with the type given in preferences_type. A
     * type other than string, int or boolean matches no case and writes nothing.
     */
    private void mudaSharedPreference(Bundle data) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Verificar se campos existem
        String type = data.getString("preferences_type");
        String key = data.getString("preferences_key");
        // The assert only runs when assertions are enabled. Otherwise a null type reaches the
        // switch, and its NullPointerException is caught in onMessageReceived.
        assert type != null;
        switch (type) {
            case "string":
                String valor = data.getString("preferences_valor");
                preferences.edit().putString(key, valor).apply();
                break;
            case "int":
                // A missing or non-numeric value throws NumberFormatException, which the
                // NullPointerException catch in onMessageReceived does not handle.
                int valorint = Integer.parseInt(data.getString("preferences_valor"));
                preferences.edit().putInt(key, valorint).apply();
                break;
            case "boolean":
                // parseBoolean yields true only for "true" in any letter case, so a missing or
                // other value stores false.
                boolean valorBoo = Boolean.parseBoolean(data.getString("preferences_valor"));
                preferences.edit().putBoolean(key, valorBoo).apply();
                break;
        }
    }

}
