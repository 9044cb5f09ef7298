/*
 * Robolectric tests of MapsActivity, each starting from AppTestBase's setup with StubServer back
 * at its seed and the device provided by giveDevice. The helpers launch the activity with a
 * launcher intent and read its map, address line and dialog messages. home() waits until the
 * geocoded street is shown, which marks the screen as ready. The tests cover the position and
 * free-driver markers with their timed polling, the zoom buttons, the permission and GPS prompts,
 * back handling, drawer navigation when logged in or out, the ride request's address extras and
 * the ten-minute block. The logged-in state is nothing more than the preferences that logIn
 * writes.
 */
package com.dorrotro.passageiro;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dorrotro.passageiro.activities.cadastro.Login;
import com.dorrotro.passageiro.activities.cadastro.bloqueio.ContaTemporariamenteBloqueada;
import com.dorrotro.passageiro.navigationDrawer.ClienteHistorico;
import com.dorrotro.passageiro.navigationDrawer.ClientePagamento;
import com.dorrotro.passageiro.navigationDrawer.ClienteProfile;
import com.dorrotro.passageiro.navigationDrawer.ClienteSettings;
import com.dorrotro.passageiro.navigationDrawer.Contact;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.StubServer;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home map, its drawer and the ride request. */
public class MapsActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so each test begins at a
     * visible screen with its startup work already queued.
     */
    private ActivityController<MapsActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MapsActivity.class);
        return Robolectric.buildActivity(MapsActivity.class, launcher).setup();
    }

    private static GoogleMap map(MapsActivity a) {
        // Reads the map object straight from the map fragment, so tests can inspect its markers
        // and camera.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static String street(MapsActivity a) {
        return ((TextView) a.findViewById(R.id.enderecoTextView)).getText().toString();
    }

    /** The home screen with the device's fix, once the street is shown. */
    private MapsActivity home() {
        // The device must be provided before launch, so that the permission, the GPS fix and the
        // geocoder's addresses exist when the activity starts.
        giveDevice(app, LAT, LNG);
        final MapsActivity a = launch().get();
        // The street arrives only after geocoding, so the looper is idled until the text is
        // non-empty instead of being read at once.
        waitFor(() -> street(a).length() > 0);
        return a;
    }

    private static String message(Dialog d) {
        // Dialogs show their text in the platform's message view, which is read here by its id.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses a button on a dialog the test already holds, for steps where that dialog is checked
     * before or after another one appears.
     */
    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeMapShowsPositionStreetAndPollsFreeDrivers() {
        final MapsActivity a = home();
        final GoogleMap map = map(a);
        // The bairro is missing from the nearest address and taken from the next one.
        assertEquals(" Rua Augusta, 1200 - Consolação", street(a));
        // Once the street is shown, the loading bar must be gone.
        assertEquals(View.GONE, a.findViewById(R.id.progressBar2).getVisibility());
        // Index 0 is the own-position marker, placed before any driver marker.
        Marker me = map.getMarkers().get(0);
        assertEquals("Você está aqui", me.getTitle());
        assertEquals(LAT, me.getPosition().latitude, 1e-9);
        assertEquals(LNG, me.getPosition().longitude, 1e-9);
        // Seed drivers 1 to 3 are free within 10 km of the camera; driver 4 is not.
        waitFor(() -> map.getMarkers().size() == 4);
        // With four markers the list holds the own marker plus the three free seed drivers, and
        // index 3 is one of those drivers.
        assertEquals("Mototaxista Disponível", map.getMarkers().get(3).getTitle());

        // Driver 4 moves 0.01 degree of longitude east, about 1 km, which brings it into range;
        // advancing the looper 10.5 s lets a later poll find it, giving five markers.
        StubServer.moveDriver("4", LAT, LNG + 0.01);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        waitFor(() -> map.getMarkers().size() == 5);
        // Two minutes on, the polling has stopped: nothing is left to run later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // If the latest scheduled task time is not after now, no poll is still queued for the
        // future.
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                <= SystemClock.uptimeMillis());

        // Zoom starts at 15 and each button moves it by one, from 15 up to 16 and then down twice
        // to 14; the centring button goes back to the fix at zoom 16.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        click(a, R.id.buttonZoomIn);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        click(a, R.id.buttonZoomOut);
        click(a, R.id.buttonZoomOut);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        click(a, R.id.imageButton);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void withoutPermissionAsksAndBuildsTheScreenOnceGranted() {
        ActivityController<MapsActivity> c = launch();
        MapsActivity a = c.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Without the permission granted, the activity asks under request code 230 with fine
        // location first, and builds neither markers nor a street, keeping the loading bar shown.
        assertEquals(230, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertTrue(map(a).getMarkers().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar2).getVisibility());

        // A denial is the user's answer: nothing is asked again.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_GRANTED});
        // The same request object means that no second permission prompt was made.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());

        // A grant only helps once the device is present, so the fix and geocoder are provided
        // before the second result.
        giveDevice(app, LAT, LNG);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Idling runs the work that the grant schedules before the street is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        final MapsActivity b = c.get();
        waitFor(() -> street(b).length() > 0);
        assertEquals(" Rua Augusta, 1200 - Consolação", street(b));
        assertEquals("Você está aqui", map(b).getMarkers().get(0).getTitle());
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() {
        giveDevice(app, LAT, LNG);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permission and fix are provided, then the GPS provider is switched off, which brings up
        // the prompt at start.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MapsActivity> c = launch();
        final MapsActivity a = c.get();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Seu GPS parece estar desativado, deseja ativar?", message(first));
        // The positive answer opens the system location settings.
        press(first, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Once the street is shown, coming back with the GPS still off only toasts.
        waitFor(() -> street(a).length() > 0);
        // Pausing and then resuming drives the return from settings; the unchanged latest dialog
        // shows that no new prompt was raised.
        c.pause().resume();
        assertEquals("GPS desativado", ShadowToast.getTextOfLatestToast());
        assertSame(first, ShadowDialog.getLatestDialog());

        // A fresh launch raises a new prompt; refusing it asks for confirmation, and refusing that
        // too still opens the settings.
        MapsActivity b = launch().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tem certeza?", message(sure));
        press(sure, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(b).getNextStartedActivity().getAction());
    }

    @Test
    public void backClosesDrawerThenWarnsThenGoesHome() {
        MapsActivity a = home();
        // The drawer button makes the drawer frame visible.
        click(a, R.id.imageButtonNavigationDrawer);
        View drawer = a.findViewById(R.id.frameLayoutNavigationDrawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // While the drawer is open, back only closes it, with no exit-warning toast.
        a.onBackPressed();
        assertEquals(View.GONE, drawer.getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // The next back only shows a warning, and no activity starts yet.
        a.onBackPressed();
        assertEquals("Toque mais uma vez para sair", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A back after the warning starts the launcher's home intent.
        a.onBackPressed();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void drawerOpensEachScreenWhenLoggedIn() {
        // Sets the logged-in state that the drawer items depend on, as compared with the
        // logged-out test below.
        logIn("manual");
        MapsActivity a = home();
        click(a, R.id.imageButtonNavigationDrawer);
        // Each drawer item id paired with the screen class it must start.
        Object[][] items = {
                {R.id.navigationDrawerConfig, ClienteSettings.class},
                {R.id.navigationDrawerContato, Contact.class},
                {R.id.navigationDrawerPerfil, ClienteProfile.class},
                {R.id.navigationDrawerPagamento, ClientePagamento.class},
                {R.id.navigationDrawerHstorico, ClienteHistorico.class}};
        for (Object[] item : items) {
            click(a, (Integer) item[0]);
            // nextStarted consumes the intent it checks, so each item is matched against its own
            // start.
            nextStarted(a, (Class<?>) item[1]);
        }
        // About opens the site as a VIEW intent instead of an app screen.
        click(a, R.id.navigationDrawerAbout);
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.rideapp.example", site.getDataString());
        click(a, R.id.navigationDrawerPromo);
        assertEquals("Não há promoções disponíveis para sua região nesse momento",
                ShadowToast.getTextOfLatestToast());
        // Promo only shows a toast; nothing is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.navigationDrawerShare);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends a text that begins with the app's invitation.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Chame um Mototaxista"));
    }

    @Test
    public void loggedOutDrawerAndRideRequestOpenLogin() {
        MapsActivity a = home();
        click(a, R.id.imageButtonNavigationDrawer);
        // Logged out, every item except Share opens Login, including About and Promo, which behave
        // otherwise when logged in.
        int[] items = {R.id.navigationDrawerAbout, R.id.navigationDrawerConfig, R.id.navigationDrawerContato,
                R.id.navigationDrawerPerfil, R.id.navigationDrawerPromo, R.id.navigationDrawerPagamento,
                R.id.navigationDrawerHstorico};
        for (int id : items) {
            click(a, id);
            nextStarted(a, Login.class);
        }
        click(a, R.id.navigationDrawerShare);
        assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
        // Clicking the drawer's own frame, outside its items, closes the drawer.
        click(a, R.id.frameLayoutNavigationDrawer);
        assertEquals(View.GONE, a.findViewById(R.id.frameLayoutNavigationDrawer).getVisibility());

        click(a, R.id.melevabutton);
        // The ride button also requires login.
        nextStarted(a, Login.class);
    }

    @Test
    public void rideRequestOpensConfirmaEnderecoWithTheFoundAddress() {
        logIn("manual");
        MapsActivity a = home();
        click(a, R.id.melevabutton);
        // The extras carry the geocoded address; bairro "Consolação" comes from the second
        // address, because the first has none.
        Intent next = nextStarted(a, ConfirmaEndereco.class);
        String[] expected = {"rua", "Rua Augusta", "numero", "1200", "bairro", "Consolação", "cidade", "São Paulo",
                "estado", "SP", "pais", "BR", "cep", "01305-100"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i + 1], next.getStringExtra(expected[i]));
        }
        assertEquals(LAT, next.getDoubleExtra("lat", 0), 1e-9);
        // Longitude travels under the key "log".
        assertEquals(LNG, next.getDoubleExtra("log", 0), 1e-9);
    }

    @Test
    public void blockRefusesRidesForTenMinutesThenLiftsIt() {
        logIn("manual");
        // As CancelouCorrida leaves it on the second cancel.
        // The start is a wall-clock time: nine minutes ago, then ten minutes and a second ago.
        prefs.edit().putBoolean("is_bloqueado", true)
                .putLong("bloqueio_temporario", System.currentTimeMillis() - 540000).apply();
        MapsActivity a = home();
        // Nine minutes into the block (540000 ms ago), the ride button opens the block screen and
        // the flag stays set.
        click(a, R.id.imageView);
        nextStarted(a, ContaTemporariamenteBloqueada.class);
        assertTrue(prefs.getBoolean("is_bloqueado", false));

        // At 601000 ms the block has run out, so the next press clears is_bloqueado and goes on to
        // the address screen.
        prefs.edit().putLong("bloqueio_temporario", System.currentTimeMillis() - 601000).apply();
        click(a, R.id.imageView);
        nextStarted(a, ConfirmaEndereco.class);
        assertFalse(prefs.getBoolean("is_bloqueado", true));
    }
}
