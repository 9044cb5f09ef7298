package com.dorrotro.passageiro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.ShadowDeviceGeocoder;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every screen test shares: the server stand-in started and back at its seed, the device's
 * part (location permission, a fix, the geocoding service), and waiting for Volley's answers,
 * which arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A point in São Paulo with drivers of the seed around it. */
    public static final double LAT = -23.5505, LNG = -46.6333;

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void setUpDevice() throws ReflectiveOperationException {
        // Glide is a static singleton: a photo job whose answer a previous test's looper reset
        // dropped would stay in its engine and hold every later load of that photo.
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The device's part: location permission granted, a GPS fix and the geocoder's addresses. */
    public static void giveDevice(Application app, double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        List<Address> addresses = new ArrayList<>();
        addresses.add(address(lat, lng, "Rua Augusta", "1200", null));
        addresses.add(address(lat + 0.001, lng, "Rua Augusta", "1300", "Consolação"));
        ShadowDeviceGeocoder.setAddresses(addresses);
    }

    private static Address address(double lat, double lng, String rua, String numero, String bairro) {
        Address a = new Address(new Locale("pt", "BR"));
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setThoroughfare(rua);
        a.setFeatureName(numero);
        a.setSubLocality(bairro);
        a.setLocality("São Paulo");
        a.setAdminArea("SP");
        a.setCountryCode("BR");
        a.setPostalCode("01305-100");
        return a;
    }

    /** Idles the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses a button of the latest dialog (the app's are android.support.v7.app.AlertDialog). */
    protected static AlertDialog press(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    protected static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected void logIn(String provider) {
        prefs.edit().putBoolean("islogado", true).putString("provider", provider)
                .putString("nome", "Ana Souza").putString("email", "ana.souza@example.com")
                .putString("id_register", "1").apply();
    }
}
