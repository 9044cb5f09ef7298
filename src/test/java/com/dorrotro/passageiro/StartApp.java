/*
 * Launches the app's launcher activity as a device would, waits until the address text and the map
 * markers are in, then renders the window to a PNG and prints every visible text and marker.
 */
package com.dorrotro.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher activity as the launcher does, with the
 * server stand-in running and the device's part given (location permission, a fix, the geocoder's
 * addresses), then saves the screen as target/home.png and prints the texts shown on it.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // giveDevice must run before the activity is built, so the first location and geocoding
        // requests already have answers.
        giveDevice(app, LAT, LNG);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first activity matching MAIN/LAUNCHER in this package is chosen; get(0) throws if
        // the manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        final TextView address = (TextView) activity.findViewById(R.id.enderecoTextView);
        // An address containing " - " is taken as the sign that the geocoded address was written
        // into the view.
        waitFor(() -> address.getText().toString().contains(" - "));
        final GoogleMap map = ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // Waiting for more than one marker ensures markers beyond the first are drawn before the
        // picture is taken.
        waitFor(() -> map.getMarkers().size() > 1);

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " saved as " + png.getAbsolutePath());
        printTexts(screen);
        for (Marker marker : map.getMarkers()) {
            System.out.println("  marker: " + marker.getTitle() + " " + marker.getPosition());
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and every non-empty TextView, including buttons and edit fields, is printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
