/*
 * Shows a passenger the ride a driver has accepted. The screen fills its labels from intent
 * extras, shows the passenger's own location on a Google map, and polls the server on a countdown
 * timer so the driver's latest position is drawn as a single marker. Each poll reply also carries
 * the ride's cancellation state; a cancellation stops the polling and opens a blocking dialog that
 * leads to MapsActivity. From the same screen the passenger can send canned notices, dial or text
 * the driver, cancel the ride after confirming, or report arrival to open the rating screen. Three
 * Volley queues carry the position, cancel and message requests, and onDestroy stops them along
 * with the location client.
 */
package com.dorrotro.passageiro.activities.corrida;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.avaliacao.AvaliaCorrida;
import com.dorrotro.passageiro.web.CustomJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the location client's connection events, for location updates and
 * for clicks, which onClick dispatches by view id.
 */
public class CorridaActivity extends FragmentActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        View.OnClickListener {
    /**
     * Request code passed with both permission requests in this class, from onConnected and from
     * setUpMap.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 230;
    /**
     * The ride fields start empty and onCreate overwrites them from intent extras.
     * Bundle.getString returns null for a missing key, so after that any of them may be null
     * rather than empty.
     */
    private String idCorrida = "";
    private String idPassageiro = "";
    private String passageiroNome = "";
    private String mototaxiPhone = "";
    private String mototaxiNome = "";
    private String mototaxiPlaca = "";
    private String mototaxiMoto = "";
    private String mototaxiExperiencia = "";
    private String motoAno = "";
    private String urlMotoFoto = "";
    private String urlMototaxiFoto = "";
    /**
     * These default ratings contain no comma, so if the extras never replace them setRatingStar
     * leaves both rating bars at their layout value.
     */
    private String notaMototaxi = "5";
    private String notaMoto = "5";
    private String mototaxi_token = "5";

    private Location location;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private FrameLayout frameLayoutMensagemParaMototaxista, frameLayoutMototaxiData;
    private ImageView imageViewMotoFrameLayout, imageViewMototaxiFrameLayout, imageViewMototaxi;
    private Bitmap motoBM, rostoBM;
    /**
     * Countdown that drives position polling. It is null when the activity starts without extras,
     * and that case reaches onStop's try block and onRestart's null check.
     */
    private CountDownTimer attMototaxiLocation;
    private SharedPreferences preferences;
    private GoogleMap mMap;
    /**
     * One queue per request kind: position polls, cancellation and driver messages.
     */
    private RequestQueue rqMessenger, rqLocation, rqCancelar;

    /**
     * Creates the three queues before the timer starts, because the first tick fires right after
     * start() and already posts on rqLocation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.corrida_aceitaram);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        rqMessenger = Volley.newRequestQueue(this);
        rqLocation = Volley.newRequestQueue(this);
        rqCancelar = Volley.newRequestQueue(this);

        // The map is set up before the location client connects, because onConnected moves the
        // camera on mMap.
        setUpMapIfNeeded();
        callConnection();
        // Without extras nothing below runs: the labels keep their layout text and no polling
        // timer exists.
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            idCorrida = intentBundle.getString("idCorrida");
            idPassageiro = intentBundle.getString("idPassageiro");
            passageiroNome = intentBundle.getString("passageiroNome");
            mototaxiPhone = intentBundle.getString("mototaxiPhone");
            mototaxiNome = intentBundle.getString("mototaxiNome");
            mototaxiExperiencia = intentBundle.getString("mototaxiExperiencia");
            motoAno = intentBundle.getString("motoAno");
            mototaxiPlaca = intentBundle.getString("mototaxiPlaca");
            mototaxiMoto = intentBundle.getString("mototaxiMoto");
            // The extra named urlRostoFoto goes to the driver photo field, and the extra named
            // urlMototaxiFoto goes to the motorcycle photo field.
            urlMototaxiFoto = intentBundle.getString("urlRostoFoto");
            urlMotoFoto = intentBundle.getString("urlMototaxiFoto");
            mototaxi_token = intentBundle.getString("mototaxi_token");
            notaMoto = intentBundle.getString("notaMoto");
            notaMototaxi = intentBundle.getString("notaMototaxi");

            // setView must run after the extras are read, because it builds its texts from these
            // fields.
            setView();

            // Polls the driver's position for up to 20 minutes
            attMototaxiLocation = new CountDownTimer(1200000, preferences.getInt("corrida_att_mototaxi_location_one", 5000)) {

                // With the default 5000 ms interval from preferences, the 1,200,000 ms window
                // gives roughly 240 ticks, each a separate POST. A smaller stored interval raises
                // that count.
                @Override
                public void onTick(long millisUntilFinished) {
                    readMototaxiPosition();
                }

                // Nothing happens when the twenty minutes end. The last marker stays on the map,
                // and polling only continues through onRestart or through taps that call
                // readMototaxiPosition.
                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    /**
     * Binds the views that onClick and onBackPressed use later and writes the driver texts. For
     * example, name N and plate P give "N  (P)" with two spaces.
     */
    private void setView() {
        imageViewMotoFrameLayout = (ImageView) findViewById(R.id.imageView17);
        imageViewMototaxiFrameLayout = (ImageView) findViewById(R.id.imageView15);
        imageViewMototaxi = (ImageView) findViewById(R.id.imageView16);
        TextView textViewMototaxiDados = (TextView) findViewById(R.id.textView4MototaxiDescricao);
        TextView textViewMototaxiDadosFrameLayout = (TextView) findViewById(R.id.textView8);
        TextView textViewMotoDadosFrameLayout = (TextView) findViewById(R.id.textView40);
        frameLayoutMensagemParaMototaxista = (FrameLayout) findViewById(R.id.FrameLayoutMensagemParaMototaxi);
        frameLayoutMototaxiData = (FrameLayout) findViewById(R.id.frameLayoutMototaxiData);

        // A null field appears as the word null in these texts, because string concatenation
        // renders null that way.
        String mototaxiDados = mototaxiNome + "  (" + mototaxiPlaca + ")";
        textViewMototaxiDados.setText(mototaxiDados);

        String text1 = mototaxiNome + ", " + mototaxiExperiencia + " ano(s) de experiênca";
        textViewMototaxiDadosFrameLayout.setText(text1);

        String text2 = mototaxiMoto + ", ano " + motoAno + ". Placa  " + mototaxiPlaca;
        textViewMotoDadosFrameLayout.setText(text2);

        // Only the small avatar loads here; the larger photos load when onClick opens the details
        // panel.
        Glide.with(this).load(urlMototaxiFoto).into(imageViewMototaxi);

    }

    /**
     * Converts comma-decimal scores on a 0 to 100 scale into 0 to 5 stars by dividing by 20. For
     * example, "90,0" becomes 90.0, which gives 4.5 stars. The first argument fills R.id.ratingBar
     * and the second fills R.id.ratingBar2.
     */
    private void setRatingStar(String nota1, String nota2) {
        RatingBar ratingBarMoto = (RatingBar) findViewById(R.id.ratingBar);
        RatingBar ratingBarMototaxi = (RatingBar) findViewById(R.id.ratingBar2);

        if (nota1 != null) {
            // Only values written with a comma are parsed; "5" or "4.5" leave the bar unchanged. A
            // comma string that is not a number throws NumberFormatException out to the caller.
            if (nota1.contains(",")) {
                String nota11 = nota1.replace(",", ".");
                Float valorDoubleMoto = Float.parseFloat(nota11);
                ratingBarMoto.setRating(valorDoubleMoto / 20);
            }
        }

        if (nota2 != null) {
            if (nota2.contains(",")) {
                String nota22 = nota2.replace(",", ".");
                Float valorDoubleMototaxi = Float.parseFloat(nota22);
                ratingBarMototaxi.setRating(valorDoubleMototaxi / 20);
            }
        }

    }

    @Override
    protected void onStop() {
        try {
            // Cancelling while the screen is hidden keeps polls from running in the background.
            // The catch also absorbs the null timer left when onCreate had no extras.
            attMototaxiLocation.cancel();
        } catch (Exception ignore) {
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on the ride: the position polling that onStop cancelled starts again.
        if (attMototaxiLocation != null) {
            // CountDownTimer.start resets the end time, so each return gets a fresh twenty-minute
            // window and an immediate first tick.
            attMototaxiLocation.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the location client and stops all three queues before the activity is destroyed.
        // Stopping halts their dispatchers, so requests still waiting in them are not processed.
        mGoogleApiClient.disconnect();
        rqMessenger.stop();
        rqLocation.stop();
        rqCancelar.stop();
        super.onDestroy();
    }

    /**
     * Requested as one set by both onConnected and setUpMap.
     */
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Runs after the connect started in callConnection succeeds. Permission is requested only when
     * both fine and coarse location are denied. With either granted, it centres the map at zoom 14
     * on the last known fix; that fix is null on a device without one, and then the camera stays
     * where it is.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_LOCATION,
                    REQUEST_PERMISSIONS_CODE
            );
        } else {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (location != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        location.getLatitude(), location.getLongitude()), 14));
            }
        }
    }

    /**
     * Only tells the user with a short toast; the map is left uncentred.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Toast toast = Toast.makeText(getApplicationContext(), "Falha na Conexão com GPS", Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * Left empty: the driver's position comes from server polling, not from this device's
     * location.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast toast = Toast.makeText(getApplicationContext(), "Falha na Conexão com GPS", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Back closes the message panel first and then the driver details panel. super.onBackPressed
     * is never called, so Back never leaves this screen and does nothing when both panels are
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (frameLayoutMensagemParaMototaxista.getVisibility() == View.VISIBLE) {
            frameLayoutMensagemParaMototaxista.setVisibility(View.GONE);
        } else if (frameLayoutMototaxiData.getVisibility() == View.VISIBLE) {
            frameLayoutMototaxiData.setVisibility(View.GONE);
            // A garbage collection is requested after hiding the panel that holds the two large
            // photos.
            System.gc();
        }

    }

    /**
     * Dispatches by view id. Any id not matched below falls through to the final branch, which
     * forces a position refresh.
     */
    @Override
    public void onClick(View v) {
        // The eight quick replies send their own visible label as the message text, then hide the
        // message panel.
        if (v.getId() == R.id.textViewMensagemParaMototaxiAguardando ||
                v.getId() == R.id.textViewMensagemParaMototaxiEspere ||
                v.getId() == R.id.textViewMensagemParaMototaxiRetorne ||
                v.getId() == R.id.textViewMensagemParaMototaxiCaminhoErrado ||
                v.getId() == R.id.textViewMensagemParaMototaxiACaminho ||
                v.getId() == R.id.textViewMensagemParaMototaxiSemSinal ||
                v.getId() == R.id.textViewMensagemParaMototaxiNao ||
                v.getId() == R.id.textViewMensagemParaMototaxiSim) {
            // Looking the view up again by its id returns the clicked TextView; its text becomes
            // mensagem1 of the push request.
            TextView textView = (TextView) findViewById(v.getId());
            enviaMensagemParaMototaxi(textView.getText().toString());
            frameLayoutMensagemParaMototaxista.setVisibility(View.GONE);
        } else if (v.getId() == R.id.textViewMensagemParaMototaxiLigar) {
            // "call" and "SMS" are control words that enviaMensagemParaMototaxi turns into dialer
            // and SMS intents instead of a server message. A quick reply whose label matched
            // either word would be routed the same way. Both leave the message panel open.
            enviaMensagemParaMototaxi("call");
        } else if (v.getId() == R.id.textViewMensagemParaMototaxiSMS) {
            enviaMensagemParaMototaxi("SMS");
        } else if (v.getId() == R.id.imageViewMandaMenssagemParaMototaxi) {
            frameLayoutMensagemParaMototaxista.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.imageView16
                || v.getId() == R.id.textView4MototaxiDescricao
                || v.getId() == R.id.linearLayoutMototaxiData) {
            ////////////////////////////////////////////////////////////////////////////////////
            ///Preenche o frameLayoutMototaxiData
            ////////////////////////////////////////////////////////////////////////////////////
            Glide.with(this).load(urlMototaxiFoto).into(imageViewMototaxiFrameLayout);
            // The details panel reloads both large photos every time it opens.
            Glide.with(this).load(urlMotoFoto).into(imageViewMotoFrameLayout);
            // notaMototaxi goes to the first rating bar and notaMoto to the second.
            setRatingStar(notaMototaxi, notaMoto);

            frameLayoutMototaxiData.setVisibility(View.VISIBLE);
            // Opening the details also forces an immediate poll rather than waiting for the next
            // tick.
            readMototaxiPosition();
        } else if (v.getId() == R.id.textViewCancelar) {
            buildAlertMessageCancelarCorrida();
        } else if (v.getId() == R.id.textViewMotoChegou) {
            // Arrival ends polling before the rating screen opens. Only the ids, names, phone,
            // bike model and plate are passed on, not the photos or ratings.
            attMototaxiLocation.cancel();
            Bundle extras = new Bundle();
            extras.putString("idCorrida", idCorrida);
            extras.putString("idPassageiro", idPassageiro);
            extras.putString("passageiroNome", passageiroNome);
            extras.putString("mototaxiPhone", mototaxiPhone);
            extras.putString("mototaxiNome", mototaxiNome);
            extras.putString("mototaxiMoto", mototaxiMoto);
            extras.putString("mototaxiPlaca", mototaxiPlaca);
            startActivity(new Intent(this, AvaliaCorrida.class).putExtras(extras));
        } else if (v.getId() == R.id.button5) {
            // The three image view references are dropped before MapsActivity opens; this activity
            // is not finished here.
            imageViewMotoFrameLayout = null;
            imageViewMototaxiFrameLayout = null;
            imageViewMototaxi = null;
            System.gc();
            startActivity(new Intent(this, MapsActivity.class));
        } else {
            readMototaxiPosition();
        }
    }

    /**
     * getMap returns null when the fragment's map is not ready. In that case setUpMap is skipped
     * and mMap stays null.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Turns on the my-location layer when either location permission is granted. Otherwise it
     * requests both permissions, and this class has no other call that enables the layer.
     */
    private void setUpMap() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_LOCATION,
                    REQUEST_PERMISSIONS_CODE
            );
        } else {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Builds a client for the fused location API with this activity as both the success and the
     * failure listener. connect returns at once, and the result arrives later in onConnected or
     * onConnectionFailed.
     */
    private synchronized void callConnection() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Posts the ride id, passenger id and plate, with see set to one. The reply comes back through
     * Volley's listener, which redraws the driver marker and checks for cancellation. Every timer
     * tick, opening the driver details and any unmatched click all call it.
     */
    private synchronized void readMototaxiPosition() {
        final String URL = "http://ride-app.example/zhfldmvhwbd/passageiro/location_mototaxi_request.php";
        // Post params to be sent to the server
        Map<String, String> params = new HashMap<String, String>();
        params.put("id_corrida", idCorrida);
        params.put("id_cliente", idPassageiro);
        params.put("mototaxi_placa", mototaxiPlaca);
        params.put("see", "one");

        CustomJsonObjectRequest req = new CustomJsonObjectRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Volley", "readStatusOnServer SUCCESS: " + response);
                        try {
                            // getString throws JSONException for a missing key, which skips every
                            // later step in this block. A reply whose error field is not noerror
                            // still has its cancellation fields checked.
                            if (response.getString("error").equals("noerror")) {
                                // lat and lng arrive as strings. A non-numeric value throws
                                // NumberFormatException, which the generic catch below drops
                                // without a log.
                                double lat = Double.parseDouble(response.getString("lat"));
                                double lng = Double.parseDouble(response.getString("lng"));
                                // Clearing first leaves a single marker at the latest position; it
                                // also removes anything else drawn on the map.
                                mMap.clear();
                                // Anchor (1,1) puts the icon's bottom-right corner on the
                                // coordinate.
                                mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_yellow))).setAnchor(1.0f, 1.0f);


                            }

                            // Either a cancelado flag of true or a status of 4 counts as the
                            // driver cancelling, and each poll repeats this check.
                            if (response.getString("cancelado").equals("true") || response.getString("status").equals("4")) {
                                mototaxiCancelouCorrida();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ignore) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "readStatusOnServer Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        req.setTag("tag");
        rqLocation.add(req);
    }

    /**
     * Asks for confirmation in a dialog that Back and outside taps cannot dismiss. Only Sim sends
     * the cancel request; Não just closes the dialog.
     */
    private void buildAlertMessageCancelarCorrida() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("O Motoraxista já está a caminho, deseja cancelar? (O Cancelamento após o mototaxisata estar a caminho é uma atitude indesejada)\n" +
                "Evite o banimento da sua conta!")
                .setCancelable(false)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        cancelarCorrida();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the cancellation with the driver token and ja_acc set to true. A success value of 1
     * shows a toast, increments the stored cancellation count and opens CancelouCorrida. Any other
     * value, a missing field or a network error shows the same connection error toast.
     */
    private void cancelarCorrida() {
        final String URL = "http://www.ride-app.example/zhfldmvhwbd/passageiro/cancela_corrida.php";
        // Post params to be sent to the server
        Map<String, String> params = new HashMap<String, String>();
        params.put("id_corrida", idCorrida);
        params.put("id_passageiro", idPassageiro);
        params.put("mototaxi_token", mototaxi_token);
        params.put("ja_acc", "true");
        params.put("key", "<API_KEY>");

        CustomJsonObjectRequest req = new CustomJsonObjectRequest(Request.Method.POST, URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Volley", "cancelarCorrida SUCCESS: " + response);
                        try {
                            if (response.getString("success").equals("1")) {
                                Toast toast = Toast.makeText(CorridaActivity.this, "Corrida Cancelada", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                Bundle extras = new Bundle();

                                extras.putString("id_passageiro", idPassageiro);
                                extras.putString("mototaxi_placa", mototaxiPlaca);
                                extras.putString("id_corrida", idCorrida);
                                extras.putBoolean("ja_acc", true);

                                int quantidadeDeCancelamentos = preferences.getInt("guantidade_de_cancelamentos", 0);
                                // The pre-increment stores the new total: a stored 2 becomes 3,
                                // and a first cancel writes 1 from the default 0.
                                preferences.edit().putInt("guantidade_de_cancelamentos", ++quantidadeDeCancelamentos).apply();
                                // CancelouCorrida gets snake_case keys and a boolean ja_acc,
                                // unlike the camelCase keys passed to AvaliaCorrida.
                                startActivity(new Intent(CorridaActivity.this, CancelouCorrida.class).putExtras(extras));
                            } else {
                                Toast toast = Toast.makeText(CorridaActivity.this, "Erro ao cancelar Corrida, verifique sua conexão", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast toast = Toast.makeText(CorridaActivity.this, "Erro ao cancelar Corrida, verifique sua conexão", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "cancelarCorrida Error: " + error.getMessage());
                Toast toast = Toast.makeText(CorridaActivity.this, "Erro ao cancelar Corrida, verifique sua conexão", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        // Adding request to request queue
        req.setTag("tag");
        rqCancelar.add(req);
    }

    /**
     * Picks one of three channels from the text. call opens the dialer, SMS opens a messaging app,
     * and any other text is posted to the server as a push message request.
     */
    private void enviaMensagemParaMototaxi(String txtMensageMototaxi) {
        if (txtMensageMototaxi.equals("call")) {
            // ACTION_DIAL only fills in the number and the user still places the call, so no call
            // permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + mototaxiPhone));
            startActivity(callIntent);
        } else if (txtMensageMototaxi.equals("SMS")) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:")).setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("android.intent.extra.TEXT", "Me Leva App - Mensagem do Passageiro:\n");
            // The driver's number goes in the address extra, which messaging apps read as the
            // recipient; the text extra prefills the body.
            smsIntent.putExtra("address", mototaxiPhone);
            startActivity(smsIntent);
        } else {
            final String URL = "http://www.ride-app.example/zhfldmvhwbd/send_messenger.php";
            // Post params to be sent to the server
            Map<String, String> params = new HashMap<String, String>();
            // id_register comes from preferences; if it was never stored, the literal string null
            // is sent.
            params.put("id_cliente", preferences.getString("id_register", "null"));
            params.put("typerequest", "default");
            params.put("to_aplicativo", "mototaxi");
            params.put("ticker", "Me Leva App");
            params.put("ringtone_type", "TYPE_NOTIFICATION");
            params.put("ContentTitle", "Me Leva App");
            params.put("mensagem0", "Passageiro avisa:");
            // mensagem1 is the only field that changes between calls: it is the label of the
            // tapped quick reply.
            params.put("mensagem1", txtMensageMototaxi);
            params.put("mototaxi_token", mototaxi_token);

            CustomJsonObjectRequest req = new CustomJsonObjectRequest(Request.Method.POST, URL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("Volley", "enviaMensagemParaMototaxi SUCCESS: " + response);
                            try {
                                // Success is the string 1, and any other value shows the failure
                                // toast. A reply without a success field is only printed.
                                if (response.getString("success").equals("1")) {
                                    Toast toast = Toast.makeText(CorridaActivity.this, "Mensagem Enviada", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                } else {
                                    Toast toast = Toast.makeText(CorridaActivity.this, "Erro ao Enviar Mensagem", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "enviaMensagemParaMototaxi Error: " + error.getMessage());
                    Toast toast = Toast.makeText(CorridaActivity.this, "Erro ao Enviar Mensagem", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

            // Adding request to request queue
            req.setTag("tag");
            rqMessenger.add(req);
        }

    }

    /**
     * Stops polling, then shows a dialog that only its ok button can close. ok opens MapsActivity,
     * and this activity is not finished.
     */
    private void mototaxiCancelouCorrida() {
        // The ride is over: no more polls, so no second dialog.
        attMototaxiLocation.cancel();
        new AlertDialog.Builder(this)
                .setTitle("Corrida Cancelada")
                .setMessage("Isso é constragedor... Mas o mototaxista cancelou a corrida! Nós sentimos muito, sério, nos perdoe, sabemos que imprevistos podem acontecer")
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(CorridaActivity.this, MapsActivity.class));
                    }
                })
                .create().show();
    }

}
