/*
 * Runs the passenger's main map screen. It connects a Google API client for fused location, and
 * each fix re-reads the last known location. That moves the camera once, places one "you are here"
 * marker and geocodes the position on a background thread. The first non-empty geocoder answer
 * fills the address text and the shared address fields, stops location updates and may start a
 * timer. The timer repeatedly posts the camera position to a server and redraws the returned
 * mototaxi markers. Clicks are routed to other screens, mostly gated by the "islogado" preference,
 * and the ride button also checks a ten-minute "is_bloqueado" block.
 */
package com.dorrotro.passageiro;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrotro.passageiro.activities.cadastro.Login;
import com.dorrotro.passageiro.activities.cadastro.bloqueio.ContaTemporariamenteBloqueada;
import com.dorrotro.passageiro.navigationDrawer.ClienteHistorico;
import com.dorrotro.passageiro.navigationDrawer.ClientePagamento;
import com.dorrotro.passageiro.navigationDrawer.ClienteProfile;
import com.dorrotro.passageiro.navigationDrawer.ClienteSettings;
import com.dorrotro.passageiro.navigationDrawer.Contact;
import com.dorrotro.passageiro.web.CustomJsonObjectRequest;
import com.dorrotro.passageiro.web.RegistrationIntentService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection callback, connection-failure listener, fused location listener and
 * click listener, so the client, location request and views all report back to this one instance.
 */
public class MapsActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        View.OnClickListener {

    /**
     * Shared by every permission request in this class, so any grant delivered to
     * onRequestPermissionsResult under this code leads to androidM, whatever call made the
     * request.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 230;
    /**
     * Upper bound passed to Geocoder.getFromLocation; the results are merged field by field in
     * avoidNullPointerExceptionOrNullResults.
     */
    private static final int NUMBER_OF_RESULTS_LAST_LOCALIZATION = 5;
    private GoogleMap mMap;
    /**
     * Last fix read by pegaLocalização; it is replaced on every call, which is why the geocoding
     * thread works on a final copy.
     */
    private Location location;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latitude and longitude of the user's last fix. Both stay 0 until a fix arrives, and they
     * feed the user marker, the re-center button and the extras sent to ConfirmaEndereco.
     */
    private double lat;
    private double log;
    private TextView tvCoordinate;
    /**
     * Set once the geocoder returns at least one address; mototaxisNoMapa starts the timer only
     * when it is true.
     */
    private boolean pegouEndereco = false;
    /**
     * Ensures the camera jumps to the user only on the first non-zero fix, so later fixes do not
     * undo the user's panning.
     */
    private boolean pegouLatLng = false;
    /**
     * Ensures the map is cleared and the user marker added only once from pegaLocalização; later
     * redraws come from readMototaxiPosition.
     */
    private boolean setouMaker = false;
    private LocationRequest mLocationRequest;
    private FrameLayout navigationDrawerFL;
    /**
     * Chooses in isLocationEnable between the GPS dialog (no address shown yet) and a short toast
     * (address already shown).
     */
    private boolean jaColocouARuaNoTextView = false;
    /**
     * Counts back presses since the last onResume; one prior press makes the next one leave to the
     * home screen.
     */
    private int backPressed = 0;
    private SharedPreferences preferences;
    /**
     * Parts of the merged geocoder address, copied in the UI callback of pegaLocalização. They
     * stay null until geocoding succeeds and are sent as extras to ConfirmaEndereco.
     */
    private String rua, numero, bairro, cidade, estado, pais, cep;
    private RequestQueue rqLocation;
    /**
     * Both flags are read once in onCreate from the default shared preferences, with true as the
     * default.
     */
    private boolean precerenceSetMap;
    private boolean precerenceSetMototaxiOnMap;
    /**
     * Drives readMototaxiPosition; built in onCreate, started only by mototaxisNoMapa, and
     * cancelled in onPause, onStop and before the ride screens open.
     */
    private CountDownTimer attMototaxiLocation;
    /**
     * Holds the merged Address chosen by avoidNullPointerExceptionOrNullResults.
     */
    private Address endereco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT > 20){
            onCreate();
        }else{
            onCreate();
        }

    }

    /**
     * Builds the whole screen. It runs again when androidM recreates the screen after permissions
     * are granted, which sets the layout, request queue, API client and timer anew.
     */
    private void onCreate(){

        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_main);

        // Queue for the mototaxi position requests sent by readMototaxiPosition.
        rqLocation = Volley.newRequestQueue(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        precerenceSetMap = preferences.getBoolean("preferences_mostrar_mapa_mapsactivity",true);
        precerenceSetMototaxiOnMap = preferences.getBoolean("preferences_mostrar_mototaxi_mapsactivity",true);

        // The spinner stays visible until the UI callback in pegaLocalização hides it after the
        // first address is shown.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);

        tvCoordinate = (TextView) findViewById(R.id.enderecoTextView);

        // connect() is asynchronous; onConnected runs later, so the map set up on the next line is
        // normally in place before the first fix is handled.
        callConnection();
        setUpMapIfNeeded();

        navigationDrawerFL = (FrameLayout) findViewById(R.id.frameLayoutNavigationDrawer);

        // The registration service is started from a separate short-lived thread, which ends as
        // soon as startService returns.
        Thread t = new Thread(){
            @Override
            public void run() {
                startService(new Intent(MapsActivity.this, RegistrationIntentService.class));
            }
        };
        t.start();

        // CountDownTimer calls onTick once right after start and then about every 10,500 ms until
        // 120,000 ms pass. That gives roughly twelve position requests per start, and onFinish
        // does nothing, so polling stops after two minutes.
        attMototaxiLocation = new CountDownTimer(120000,10500) {
            @Override
            public void onTick(long millisUntilFinished) {
                readMototaxiPosition();
            }

            @Override
            public void onFinish() {}
        };
    }

    // Se as permissoes de local ja existem, reinicia a tela; senao, solicita
    private void androidM(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            recreate();

        } else{
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE};
            // Solicitação de permissão de acesso ao local
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_PERMISSIONS_CODE:
                // Empty results answer a request made while another was pending; that one's own
                // result follows. A denial is the user's answer: asking again would only loop.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    androidM();
                }
                break;
        }
        // Passes the result on so the framework's own permission handling still runs for any
        // request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The delivered location is not used; pegaLocalização reads getLastLocation again. It also
        // starts a new geocoding thread on each update until the first address stops updates.
        pegaLocalização();
    }

    private void initLocationRequest(){
        // Updates come about every 9 seconds, or as often as every 5 seconds when another app is
        // receiving them, at high accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(9000); // em milisegundos
        mLocationRequest.setFastestInterval(5000); // em milisegundos
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    private void startLocationUpdate(){

        initLocationRequest();

        // A request is made only when both fine and coarse are denied; either one granted is
        // enough to subscribe. The answer arrives in onRequestPermissionsResult.
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE};
            // Solicitação de permissão de acesso ao local
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }else{
            // Requires a connected client; callers are onConnected and onResume, which checks
            // isConnected first.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient , mLocationRequest, this);
        }
    }

    private void stopLocationUpdate(){
        // Unsubscribes this listener; callers must hold a connected client, as onPause checks.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resets the counter so that, after returning to the screen, a first back press only warns
        // again.
        backPressed = 0;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // Updates stopped in onPause or after the first address resume here, so a new fix
            // geocodes again and can restart the mototaxi timer.
            startLocationUpdate();
        }
        // GPS is checked on every resume, so returning from the settings screen with GPS still off
        // shows the dialog or toast again.
        isLocationEnable();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops polling while the screen is not visible; it restarts only through mototaxisNoMapa
        // after a new address.
        attMototaxiLocation.cancel();

    }

    @Override
    protected void onDestroy() {
        // Releases the client built in callConnection before the activity is torn down.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    // So exibe se o endereço foi obtindo
    private void mototaxisNoMapa(){
        if(precerenceSetMototaxiOnMap && pegouEndereco) {
            attMototaxiLocation.start();
        }
    }

    @Override
    public void onPause(){

        // Cancelled before super.onPause so no tick runs a request once the pause begins.
        attMototaxiLocation.cancel();
        super.onPause();
        // Guarded because removeLocationUpdates needs a connected client, and onPause can run
        // before onConnected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdate();
        }
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            // getMap can return null while the map is not ready; setUpMap then does not run, and
            // mMap stays null until another call here.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Asks for location permission if both fine and coarse are missing; otherwise it turns off the
     * built-in my-location layer.
     */
    private void setUpMap() {
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE};
            // Solicitação de permissão de acesso ao local
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }else{
            // Desativa o "meu local" padrão da api; o marcador é colocado em pegaLocalização()
            mMap.setMyLocationEnabled(false);
        }
    }

    /**
     * Builds and connects the client bound to this activity's callbacks; onDestroy disconnects it.
     */
    private synchronized void callConnection() {
        // Only the location API is added; the callbacks this activity implements decide what
        // happens on connect, suspend and failure.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The last known fix is read right away so the map can be set without waiting the 5 to 9
        // seconds for the first update.
        pegaLocalização();
        startLocationUpdate();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Shown when the connection to the location services is suspended; no reconnect is
        // attempted here.
        Toast toast = Toast.makeText(getApplicationContext(), "Ative a Localização ou Digite o Endereço", Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a toast is shown; no resolution of the ConnectionResult is attempted.
        Toast toast = Toast.makeText(getApplicationContext(), "Falha na Conexão", Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onBackPressed(){

        // An open drawer takes priority: back closes it and does not count toward leaving.
        if(navigationDrawerFL.getVisibility() == View.VISIBLE){
            navigationDrawerFL.setVisibility(View.GONE);
        }else{
            if(backPressed > 0){
                // Leaving sends the home screen to the front without finishing this activity, so
                // the app stays in the background as it was.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);

                Toast toast = Toast.makeText(this,"Até Breve =)",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                Toast toast = Toast.makeText(this,"Toque mais uma vez para sair",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                backPressed++;
            }
        }

    }

    /**
     * Returns the first address with each field filled from the first result where that field is
     * not null. Example: results A (thoroughfare null, feature "12") and B (thoroughfare "Rua X")
     * give A with thoroughfare "Rua X" and feature "12". The first element of the list is changed
     * in place. get(0) needs a non-empty list, which the caller checks with size() > 0.
     */
    private Address avoidNullPointerExceptionOrNullResults(List<Address> addressList){

        Address endereçoAux;
        Address endereçoAux2;
        endereçoAux = addressList.get(0);
        int size = addressList.size();
        // The scan starts at index 0, so a value already present in the first result is written
        // back onto itself and kept.
        for (int i = 0; i<size; i++) {

            endereçoAux2 = addressList.get(i);
            if(endereçoAux2.getThoroughfare() != null){
                endereçoAux.setThoroughfare(endereçoAux2.getThoroughfare());
                break;
            }
        }
        for (int i = 0; i<size; i++) {

            endereçoAux2 = addressList.get(i);
            if(endereçoAux2.getFeatureName() != null){
                endereçoAux.setFeatureName(endereçoAux2.getFeatureName());
                break;
            }
        }
        for (int i = 0; i<size; i++) {

            endereçoAux2 = addressList.get(i);
            if(endereçoAux2.getSubLocality() != null){
                endereçoAux.setSubLocality(endereçoAux2.getSubLocality());
                break;
            }
        }
        for (int i = 0; i<size; i++) {

            endereçoAux2 = addressList.get(i);
            if(endereçoAux2.getLocality() != null){
                endereçoAux.setLocality(endereçoAux2.getLocality());
                break;
            }
        }
        for (int i = 0; i<size; i++) {

            endereçoAux2 = addressList.get(i);
            if(endereçoAux2.getAdminArea() != null){
                endereçoAux.setAdminArea(endereçoAux2.getAdminArea());
                break;
            }
        }
        for (int i = 0; i<size; i++) {

            endereçoAux2 = addressList.get(i);
            if(endereçoAux2.getCountryCode() != null){
                endereçoAux.setCountryCode(endereçoAux2.getCountryCode());
                break;
            }
        }
        for (int i = 0; i<size; i++) {

            endereçoAux2 = addressList.get(i);
            if(endereçoAux2.getPostalCode() != null){
                endereçoAux.setPostalCode(endereçoAux2.getPostalCode());
                break;
            }
        }

        return endereçoAux;
    }

    /**
     * Adds one yellow marker per position. Anchor (1,1) places the icon's bottom-right corner on
     * the coordinate.
     */
    private void putCustomMarkerOnMap(List<LatLng> positionMarkerForEachMototaxi){

        int tamanhoArray = positionMarkerForEachMototaxi.size();

        for(int i=0; i<=tamanhoArray-1; i++) {

            Marker markerLatLng = mMap.addMarker(new MarkerOptions()
                    .position(positionMarkerForEachMototaxi.get(i))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_yellow)));
            markerLatLng.setAnchor(1.0f,1.0f);
        }

    }

    /**
     * Reads the last known fix and, at most once each, centers the camera and places the user
     * marker. It then geocodes the fix off the main thread. The first non-empty answer fills the
     * address fields, hides the spinner, stops updates and may start mototaxi polling.
     */
    private void pegaLocalização() {

        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE};
            // Solicitacao de permissao de acesso ao local
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }else{
            // Can be null when the provider has no fix yet; nothing happens then until
            // onLocationChanged calls this again.
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null){

                lat = location.getLatitude();
                log = location.getLongitude();

                // A camera do maps so se move uma vez

                if(pegouLatLng == false && lat != 0 && log !=0){
                    LatLng localização = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(localização, 15);
                    mMap.moveCamera(zoom);
                    pegouLatLng = true;
                }

                // O marcador para sinalizar minha localização.
                if(!setouMaker){

                    // clear() removes every marker and shape on the map, so it runs only before
                    // the first user marker is added.
                    mMap.clear();
                    // cria o marcador na localizaçao do usuario
                    mMap.addMarker(new MarkerOptions().position(new LatLng(lat, log)).title("Você está aqui"));

                    setouMaker = true;
                }

                // Exibe o endereço. The geocoder waits on the network, so it runs off the main
                // thread; the address is shown back on it while the client is still connected.
                final Location fix = location;
                // Each call starts its own thread, so fixes arriving close together can geocode in
                // parallel; each answer updates the screen when it lands.
                new Thread() {
                    @Override
                    public void run() {
                        List<Address> addressList = new ArrayList<Address>();
                        Geocoder geocoder = new Geocoder(MapsActivity.this, Locale.getDefault());

                        // Retries only while getFromLocation returns null, up to 10 times. The
                        // list starts empty rather than null, so an IOException on the first try
                        // ends the loop with an empty list and nothing is shown.
                        int tentativasDePegarEndereco = 0;
                        do{
                            try {

                                addressList = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), NUMBER_OF_RESULTS_LAST_LOCALIZATION);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            tentativasDePegarEndereco++;
                        }while(addressList == null && tentativasDePegarEndereco < 10);

                        final List<Address> enderecos = addressList;
                        // Views and the map may only be touched on the main thread, so all results
                        // are applied from this runnable.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After onDestroy disconnects the client this check is false and
                                // late results are dropped; an empty list likewise leaves the
                                // spinner visible.
                                if (enderecos != null && mGoogleApiClient.isConnected()) {
                                    if (enderecos.size() > 0) {

                                        // Must be set before mototaxisNoMapa below, which checks
                                        // it before starting the timer.
                                        pegouEndereco = true;

                                        // Stopping updates here means no new fixes, and so no new
                                        // geocoding, until onResume subscribes again.
                                        stopLocationUpdate();

                                        Address address = avoidNullPointerExceptionOrNullResults(enderecos);
                                        endereco = address;
                                        // String concatenation turns any null part into the text
                                        // "null", for example " null, 12 - Centro".
                                        String enderecoGoogleMaps = " " + address.getThoroughfare() + ", " +
                                                address.getFeatureName() + " - " +
                                                address.getSubLocality();
                                        tvCoordinate.setText(enderecoGoogleMaps);
                                        jaColocouARuaNoTextView = true;

                                        mototaxisNoMapa();

                                        ProgressBar p = (ProgressBar) findViewById(R.id.progressBar2);
                                        p.setVisibility(View.GONE);

                                        stopLocationUpdate();

                                        // These copies are what the ride buttons in onClick pass
                                        // on to ConfirmaEndereco.
                                        rua = address.getThoroughfare();
                                        numero = address.getFeatureName();
                                        bairro = address.getSubLocality();
                                        cidade = address.getLocality();
                                        estado = address.getAdminArea();
                                        pais = address.getCountryCode();
                                        cep = address.getPostalCode();

                                    }
                                }
                            }
                        });
                    }
                }.start();
            }

        }

    }

    @Override
    public void onClick(View v){

        // Read on every click so a login or logout done on another screen takes effect at once.
        boolean isUserLogado = preferences.getBoolean("islogado", false);

        if(v.getId() == R.id.buttonZoomIn){
            mMap.animateCamera(CameraUpdateFactory.zoomIn());

        } else if(v.getId() == R.id.buttonZoomOut){
            mMap.animateCamera(CameraUpdateFactory.zoomOut());

        } else if(v.getId() == R.id.imageButton){
            // Uses the stored fix; before any fix both values are 0 and the camera goes to that
            // point at zoom 16.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat ,log), 16));

        } else if(v.getId() == R.id.imageButtonNavigationDrawer){
            navigationDrawerFL.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.imageView || v.getId() == R.id.melevabutton ) {
            // Polling stops before leaving for a ride screen; it is also cancelled again in
            // onPause.
            attMototaxiLocation.cancel();
            if (isUserLogado) {
                boolean isBloqueado = preferences.getBoolean("is_bloqueado", false);

                if (!isBloqueado) {
                    preferences.edit().putBoolean("is_bloqueado", false).apply();

                    // Address parts are null if no geocoder answer has arrived yet; lat and log
                    // are then 0.
                    Bundle enderecoSerializable = new Bundle();
                    enderecoSerializable.putString("rua", rua);
                    enderecoSerializable.putString("numero", numero);
                    enderecoSerializable.putString("bairro", bairro);
                    enderecoSerializable.putString("cidade", cidade);
                    enderecoSerializable.putString("estado", estado);
                    enderecoSerializable.putString("pais", pais);
                    enderecoSerializable.putString("cep", cep);
                    enderecoSerializable.putDouble("lat", lat);
                    enderecoSerializable.putDouble("log", log);
                    enderecoSerializable.putBoolean("veioDaMain", true);
                    System.gc();
                    Intent caminho = new Intent(this, ConfirmaEndereco.class).putExtras(enderecoSerializable);
                    startActivity(caminho);
                } else {
                    // Both times come from System.currentTimeMillis in milliseconds, so 600000
                    // is ten minutes. Example: a block stored at 1,000,000 and a
                    // current time of 1,700,000 give 700,000 > 600,000, so the block is lifted.
                    // With no stored value the default is the current time, the difference is
                    // about zero, and the user stays blocked.
                    long bloqueioMillis = 600000;
                    long inicio_bloqueio = preferences.getLong("bloqueio_temporario", System.currentTimeMillis());

                    if ((System.currentTimeMillis() - inicio_bloqueio) > bloqueioMillis) {

                        // The expired block is cleared, so later taps skip the time check.
                        preferences.edit().putBoolean("is_bloqueado", false).apply();

                        Bundle enderecoSerializable = new Bundle();
                        enderecoSerializable.putString("rua", rua);
                        enderecoSerializable.putString("numero", numero);
                        enderecoSerializable.putString("bairro", bairro);
                        enderecoSerializable.putString("cidade", cidade);
                        enderecoSerializable.putString("estado", estado);
                        enderecoSerializable.putString("pais", pais);
                        enderecoSerializable.putString("cep", cep);
                        enderecoSerializable.putDouble("lat", lat);
                        enderecoSerializable.putDouble("log", log);
                        enderecoSerializable.putBoolean("veioDaMain", true);
                        System.gc();
                        Intent caminho = new Intent(this, ConfirmaEndereco.class).putExtras(enderecoSerializable);
                        startActivity(caminho);

                    } else {
                        // Still inside the ten-minute window, so the blocked-account screen opens
                        // instead of the ride flow.
                        Intent caminho = new Intent(this, ContaTemporariamenteBloqueada.class);
                        startActivity(caminho);
                    }
                }
            } else {
                // Without "islogado" set, the ride buttons send the user to Login; most drawer
                // entries below do the same.
                Intent caminho = new Intent(this, com.dorrotro.passageiro.activities.cadastro.Login.class);
                startActivity(caminho);
            }
        } else if(v.getId() == R.id.navigationDrawerAbout){
            if (isUserLogado){
                String url = "https://www.rideapp.example";
                // Hands the page to whatever app handles ACTION_VIEW for that address, usually a
                // browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }else{
                Intent caminho = new Intent(this, com.dorrotro.passageiro.activities.cadastro.Login.class);
                startActivity(caminho);
            }

        } else if(v.getId() == R.id.navigationDrawerConfig){
            if (isUserLogado){
                Intent caminho = new Intent(this, ClienteSettings.class);
                startActivity(caminho);
            }else{
                Intent caminho = new Intent(this, com.dorrotro.passageiro.activities.cadastro.Login.class);
                startActivity(caminho);
            }
        } else if(v.getId() == R.id.navigationDrawerContato){
            if (isUserLogado){
                Intent caminho = new Intent(this, Contact.class);
                startActivity(caminho);
            }else{
                Intent caminho = new Intent(this, com.dorrotro.passageiro.activities.cadastro.Login.class);
                startActivity(caminho);
            }
        } else if(v.getId() == R.id.navigationDrawerPerfil){
            if (isUserLogado){
                Intent caminho = new Intent(this, ClienteProfile.class);
                startActivity(caminho);
            }else{
                Intent caminho = new Intent(this, com.dorrotro.passageiro.activities.cadastro.Login.class);
                startActivity(caminho);
            }

        } else if(v.getId() == R.id.navigationDrawerPromo){
            if (isUserLogado){
                // Only a toast is shown; no promotion data is loaded.
                Toast toast = Toast.makeText(this, "Não há promoções disponíveis para sua região nesse " +
                        "momento", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                Intent caminho = new Intent(this, com.dorrotro.passageiro.activities.cadastro.Login.class);
                startActivity(caminho);
            }
        } else if(v.getId() == R.id.navigationDrawerPagamento){
            if (isUserLogado){
                Intent caminho = new Intent(this, ClientePagamento.class);
                startActivity(caminho);
            }else{
                Intent caminho = new Intent(this, com.dorrotro.passageiro.activities.cadastro.Login.class);
                startActivity(caminho);
            }

        } else if(v.getId() == R.id.navigationDrawerShare){

            // Sharing needs no login; ACTION_SEND with text/plain lets the user pick any app that
            // accepts text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Chame um Mototaxista com apenas um clique! Rápido, " +
                    "seguro e de GRAÇA! Baixe o Me Leva App em: https://play.google.com/store/apps/details?id=com.dorrotro.passageiro");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        } else if(v.getId() == R.id.navigationDrawerHstorico){
            if (isUserLogado){
                Intent caminho = new Intent(this, ClienteHistorico.class);
                startActivity(caminho);
            }else{
                Intent caminho = new Intent(this, com.dorrotro.passageiro.activities.cadastro.Login.class);
                startActivity(caminho);
            }

        } else if(v.getId() == R.id.frameLayoutNavigationDrawer && navigationDrawerFL.getVisibility() == View.VISIBLE){
            navigationDrawerFL.setVisibility(View.GONE);
        }
    }

    /**
     * Only the GPS provider is checked, so network-only location still counts as off here. Before
     * an address is shown the user gets the dialog; after that, only a toast.
     */
    private void isLocationEnable(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

            if(jaColocouARuaNoTextView == false){
                buildAlertMessageNoGps();
            }else {
                Toast toast = Toast.makeText(this,"GPS desativado", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * "Yes" opens the system location settings. "No" closes this dialog and asks for confirmation
     * in buildAlertMessageNoGps2.
     */
    private void buildAlertMessageNoGps() {
        final android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("Seu GPS parece estar desativado, deseja ativar?")
                .setCancelable(true)
                .setPositiveButton("Sim!", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        buildAlertMessageNoGps2();
                    }
                });
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void buildAlertMessageNoGps2() {
        final android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(this);
        // The button roles are reversed here: the positive button declines and only closes the
        // dialog, while the negative button opens the location settings.
        builder.setMessage("Tem certeza?")
                .setCancelable(true)
                .setPositiveButton("Não ativar =(", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Ativar GPS =)", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the camera center and zoom as strings, then on success redraws the map. Expected
     * answer: "error" equal to "noerror", a "total" count, and pairs "lat1"/"lng1" up to
     * "latN"/"lngN". Example: total "2" reads lat1, lng1, lat2 and lng2 and adds two yellow
     * markers.
     */
    private synchronized void readMototaxiPosition(){

        double latCamera = mMap.getCameraPosition().target.latitude;
        double lngCamera = mMap.getCameraPosition().target.longitude;
        float currentZoom = mMap.getCameraPosition().zoom;

        Map <String,String> param = new HashMap<>();
        param.put("see","all");
        param.put("lat_camera", latCamera+"");
        param.put("lng_camera", lngCamera+"");
        param.put("zoom_camera", currentZoom+"");

        String url = "https://www.rideapp.example/zhfldmvhwbd/passageiro/location_mototaxi_request.php";

        // Network or server errors are ignored, so the markers from the last successful answer
        // stay on the map.
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        Response.Listener<JSONObject> jsonObjectListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.i("Volley", "readStatusOnServer SUCCESS: " + response);

                String error = null;
                try {
                    // getString throws JSONException when "error" is absent; the empty catch below
                    // then leaves the map unchanged.
                    error = response.getString("error");
                    if(error.equals("noerror")){

                        // clear() also removes the user marker, so it is re-added at the stored
                        // lat/log before the mototaxi markers.
                        mMap.clear();
                        mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, log))
                                .title("Você está aqui"));

                        int totalmototaxis = Integer.parseInt(response.getString("total"));

                        // Keys are numbered from 1 to total inclusive; a total of 0 leaves only
                        // the user marker.
                        for(int i=1; i<=totalmototaxis; i++){
                            double mototListLat = Double.parseDouble(response.getString("lat"+i));
                            double mototListLong = Double.parseDouble(response.getString("lng"+i));
                                    mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(mototListLat, mototListLong))
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_yellow))
                                    .title("Mototaxista Disponível"))
                                    .setAnchor(1.0f,1.0f);


                        }
                    }
                } catch (JSONException e) {
                }
            }
        };

        // POST with the parameter map; Volley delivers the listener calls on the main thread, so
        // the map can be changed directly in onResponse.
        CustomJsonObjectRequest jsonObjectRequest =
                new CustomJsonObjectRequest(Request.Method.POST, url, param, jsonObjectListener, error);
        jsonObjectRequest.setTag("tag");
        // The request runs asynchronously, so each timer tick adds a new request without waiting
        // for the previous answer.
        rqLocation.add(jsonObjectRequest);
    }
}
