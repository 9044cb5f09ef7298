/*
 * Robolectric tests of push handling and the small notice helpers. push builds a GCM-style intent
 * and deliver runs MyGcmListenerService through one full lifecycle for it, after which the tests
 * read the posted notifications, the preferences or the started activity. NotificationActivity is
 * checked from a tapped notification and from each button word, RegistrationIntentService is run
 * by hand from the intent MapsActivity starts, and the ProgressDialog service and AlertClass are
 * checked for the dialog and toast they show.
 */
package com.dorrotro.passageiro.notification;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotro.passageiro.AppTestBase;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.activities.cadastro.Login;
import com.dorrotro.passageiro.activities.corrida.CorridaActivity;
import com.dorrotro.passageiro.navigationDrawer.ClienteProfile;
import com.dorrotro.passageiro.web.MyGcmListenerService;
import com.dorrotro.passageiro.web.RegistrationIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, the notice screen, push registration, the wait dialog, AlertClass. */
public class NotificationsTest extends AppTestBase {

    /** Delivers a push as GCM does: the listener service started with the message's data. */
    private static void push(String... keyValues) {
        // Each push carries the same sender in "from"; keyValues holds alternating keys and
        // values, and an odd length throws ArrayIndexOutOfBoundsException.
        Intent message = new Intent().putExtra("from", "100000000001");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.putExtra(keyValues[i], keyValues[i + 1]);
        }
        deliver(message);
    }

    private static void deliver(Intent message) {
        // Create, a start with flags 0 and start id 1, then destroy: each push gets a new service
        // instance, as a delivery by the system would.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1).destroy();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String title(Notification n) {
        // Throws NullPointerException if the notification has no title.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void avisoPushOpensTheNoticeScreen() {
        logIn("manual");
        // An "aviso" push puts its title on the notification; the other fields ride along in the
        // tap intent to the notice screen.
        push("typerequest", "aviso", "notification_ContentTitle", "Novidade",
                "titulo", "Tarifa nova", "texto", "<b>Desconto</b> hoje",
                "textoButton", "Ver perfil", "intent", "profile");
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Novidade", title(n));

        // The tap intent stored in the notification's PendingIntent opens the notice screen just
        // as a real tap would.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Activity notice = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertEquals("Tarifa nova", text(notice, R.id.textViewTitleNotificationActivity));
        TextView texto = (TextView) notice.findViewById(R.id.textViewNotificationText);
        assertEquals("Desconto hoje", texto.getText().toString());
        // The text arrives as HTML, so <b> becomes a bold StyleSpan over the first 8 characters,
        // "Desconto", and the tags are gone from the text.
        assertEquals(1, ((Spanned) texto.getText()).getSpans(0, 8, StyleSpan.class).length);
        assertEquals("Ver perfil", text(notice, R.id.buttonNotificationActivity));
        click(notice, R.id.buttonNotificationActivity);
        nextStarted(notice, ClienteProfile.class);
    }

    @Test
    public void pushMessageTypes() {
        List<MediaPlayer> sounds = new ArrayList<>();
        // Any data source is given empty media info so the sound can be prepared, and every player
        // created is collected to check that one of them is playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        // default: an inbox notification, with its sound
        push("typerequest", "default", "ticker", "Promo", "ContentTitle", "Hoje",
                "mensagem0", "linha 0", "mensagem1", "linha 1", "mensagem3", "linha 3");
        // Default pushes are posted under the icon's resource id as the notification id, so a
        // later default push replaces the earlier one.
        Notification n = notifications().getNotification(R.mipmap.ic_white_tras);
        assertEquals("Promo", n.tickerText.toString());
        assertEquals("Hoje", title(n));
        assertEquals("[linha 0, linha 1, linha 3]",
                Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertTrue(sounds.stream().anyMatch(p -> shadowOf(p).isReallyPlaying()));
        // A default push with no fields falls back to "AVISO" for the ticker and "Me Leva" for the
        // title.
        push("typerequest", "default");
        n = notifications().getNotification(R.mipmap.ic_white_tras);
        assertEquals("AVISO", n.tickerText.toString());
        assertEquals("Me Leva", title(n));

        // preference: written under its key with its type
        push("typerequest", "preference", "preferences_type", "string",
                "preferences_key", "nome", "preferences_valor", "Bia");
        // GCM hands every value over as a string
        push("typerequest", "preference", "preferences_type", "int",
                "preferences_key", "preferences_raio_de_procura", "preferences_valor", "3000");
        // preferences_type selects the type the string is converted to before it is stored, so
        // "3000" is stored as an int and "true" as a boolean.
        push("typerequest", "preference", "preferences_type", "boolean",
                "preferences_key", "islogado", "preferences_valor", "true");
        assertEquals("Bia", prefs.getString("nome", null));
        assertEquals(3000, prefs.getInt("preferences_raio_de_procura", 0));
        assertTrue(prefs.getBoolean("islogado", false));

        // corrida: the ride's screen with the message's data
        push("typerequest", "corrida", "idCorrida", "42", "mototaxiNome", "João Pereira");
        // A corrida push starts CorridaActivity from the application context and passes the push's
        // fields on as string extras.
        Intent ride = shadowOf(app).getNextStartedActivity();
        assertEquals(CorridaActivity.class.getName(), ride.getComponent().getClassName());
        assertEquals("42", ride.getStringExtra("idCorrida"));
        assertEquals("João Pereira", ride.getStringExtra("mototaxiNome"));

        // no type: logged, nothing else
        int shown = notifications().size();
        // A message with no typerequest is only logged under the "GCM" tag: the notification count
        // stays the same and no screen starts.
        push("mensagem0", "sem tipo");
        assertTrue(ShadowLog.getLogsForTag("GCM").stream().anyMatch(l -> l.msg.equals("Mensagem não tratada")));
        assertEquals(shown, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noticeButtonGoesWhereItsWordSays() {
        nextStarted(notice("login"), Login.class);
        // An unknown word leads to Login, the same as "login".
        nextStarted(notice("qualquer"), Login.class);
        nextStarted(notice("main"), MapsActivity.class);
        Activity closed = notice("close");
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getNextStartedActivity());
        // With no extras at all, the button also leads to Login.
        nextStarted(notice(null), Login.class);
    }

    /** The notice screen opened with the button's word (no extras at all for null), its button pressed. */
    private static Activity notice(String word) {
        Intent intent = new Intent();
        if (word != null) {
            // texto is set to an empty string whenever a word is given; the null case leaves the
            // intent with no extras.
            intent.putExtra("texto", "").putExtra("intent", word);
        }
        Activity notice = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        click(notice, R.id.buttonNotificationActivity);
        return notice;
    }

    @Test
    public void registrationKeepsOneTokenForTheSender() throws Exception {
        giveDevice(app, LAT, LNG);
        // Opening the map starts the registration service, and the test waits until that start is
        // recorded.
        Robolectric.buildActivity(MapsActivity.class).setup();
        // The one-slot array lets the lambda keep the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(RegistrationIntentService.class.getName(), started[0].getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so its result can be checked
        // right after.
        Robolectric.buildIntentService(RegistrationIntentService.class, started[0]).create().handleIntent();

        // The stored token must equal the one InstanceID gives for the sender key in the GCM
        // scope, and gcmstatus marks the registration as done.
        assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.google_gcm_key),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), prefs.getString("gcmtoken", null));
        assertTrue(prefs.getBoolean("gcmstatus", false));

        prefs.edit().putString("gcmtoken", "registrado").apply();
        // With a token already stored, a second run leaves it unchanged.
        Robolectric.buildIntentService(RegistrationIntentService.class, started[0]).create().handleIntent();
        assertEquals("registrado", prefs.getString("gcmtoken", null));
    }

    @Test
    public void waitDialogShowsWhileTheServiceRuns() {
        // ProgressDialog here is the app's service of that name; the dialog it shows is the
        // platform's ProgressDialog, read through its shadow.
        ServiceController<ProgressDialog> service =
                Robolectric.buildService(ProgressDialog.class).create().startCommand(0, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowProgressDialog shown = (ShadowProgressDialog) shadowOf(dialog);
        assertEquals("Aguarde um Pouco", shown.getTitle().toString());
        assertEquals("Verificando Os Dados . . .", shown.getMessage().toString());
        // The wait dialog cannot be dismissed by the user; only destroying the service closes it.
        assertFalse(shown.isCancelable());
        service.destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertClassShowsACentredToastOrAnOkDialog() {
        new AlertClass("Longo", app, AlertClass.TOAST, Toast.LENGTH_LONG).show();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Longo", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.CENTER, toast.getGravity());
        // 7 is neither toast length, so the toast falls back to LENGTH_SHORT.
        new AlertClass("Curto", app, AlertClass.TOAST, 7).show();
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // The dialog form is shown from an activity, since a dialog needs an activity window to
        // attach to.
        Activity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        for (boolean cancelable : new boolean[]{false, true}) {
            new AlertClass("Atenção", screen, AlertClass.DIALOG, cancelable).show();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Atenção", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(cancelable, shadowOf(dialog).isCancelable());
            // OK closes the dialog in both cases, and idling the main looper lets the dismissal
            // finish before isShowing is checked.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }
}
