/*
 * Runs the passenger's wait for a driver. On creation, if extras arrived, it posts a new ride to
 * the server. On success it keeps the returned ride id, turns the button into a red cancel button,
 * starts CorridaService with the extras plus the ids, and starts a countdown that polls the ride
 * status on each tick. A status answer of "noerror" stops the countdown and opens CorridaActivity
 * with the driver details, while running out of time shows the not-found state. The progress bar's
 * visibility doubles as state: once it is hidden, the button only closes the screen.
 */
package com.dorrotro.passageiro.activities.corrida;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.viewAndLayouts.Curiosidades;
import com.dorrotro.passageiro.web.CustomJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscaMoto extends Activity implements View.OnClickListener {

    private Button cancelarButton;
    /**
     * One Volley queue serves the create, cancel and status requests, all tagged "tag".
     */
    private RequestQueue rq;
    private SharedPreferences preferences;
    /**
     * Null until the create request answers "noerror". The cancel branch in onClick depends on
     * this to know a ride exists.
     */
    private String idCorrida;
    private String idPassageiro;
    private ProgressBar progressBar;
    /**
     * The intent extras themselves, later extended with the ids and handed to CorridaService.
     */
    private Bundle bundle;
    private TextView curiosidade;
    /**
     * Assigned by counter() in the same step that sets idCorrida, so it is non-null wherever
     * idCorrida is.
     */
    private CountDownTimer countDownTimer;
    private TextView textViewTime;

    /**
     * Shows the elapsed waiting time and is stopped only by naoAchouMoto.
     */
    private Chronometer chrono;
    /**
     * Once true, ticks stop polling. It is set when a driver accepts or when the screen stops, and
     * set back to false when the screen returns.
     */
    private boolean moto_ja_acc = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busca_moto);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        rq = Volley.newRequestQueue(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        cancelarButton = (Button) findViewById(R.id.buttonCancelarBuscaMoto);

        curiosidade = (TextView) findViewById(R.id.textViewCuriosidades);

        textViewTime = (TextView) findViewById(R.id.textViewBuscaMotoTime);

        bundle = getIntent().getExtras();

        // Without extras no ride is created. The bar stays visible and idCorrida stays null, so
        // the button does nothing.
        if (bundle != null)
            criaCorridaOnServer();


        chrono = (Chronometer) findViewById(R.id.chronometer);
        // Setting the base to the current elapsed realtime makes the display start at zero.
        chrono.setBase(SystemClock.elapsedRealtime());
        chrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                chrono.getBase();
            }
        });

        chrono.start();

    }

    @Override
    protected void onStop() {
        // Only polling pauses while the screen is not visible. The countdown keeps ticking, and
        // onFinish can still fire in the background.
        moto_ja_acc = true;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Polling resumes on return, unless a driver was already found; in that case the timer was
        // cancelled, so no ticks come anyway.
        moto_ja_acc = false;
    }

    @Override
    protected void onDestroy() {
        // Stops further onTick and onFinish calls from reaching this screen's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The empty override swallows the back key, so the cancel button is the only way out.
     */
    @Override
    public void onBackPressed() {
        // nao sai a nao ser que confirme no botao do cancelar
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.buttonCancelarBuscaMoto){
            // A hidden progress bar means the search ended (timeout, a failed or refused create,
            // or a cancel sent), so the button just closes the screen.
            if(progressBar.getVisibility() == View.GONE) {
                // botao vira SAIR nesse caso
                finish();
            }else if(idCorrida != null){
                // The bar is hidden before the request goes out. A second press while the cancel
                // is pending therefore closes the screen instead of sending another cancel.
                progressBar.setVisibility(View.GONE);
                cancelarCorrida("user");

            }
        }
    }
    /**
     * Only called after a successful create, which needs non-null extras, so bundle is set here.
     * The service gets the location fields from the create step plus both ids.
     */
    private void startCorridaService(){

        bundle.putString("id_corrida",idCorrida);
        bundle.putString("id_cliente",idPassageiro);

        // Extras are copied into the intent at this call, so later changes to bundle do not reach
        // the service.
        startService(new Intent(this,CorridaService.class).putExtras(bundle));

    }

    private void stopCorridaService(){

        stopService(new Intent(this,CorridaService.class));
    }

    /**
     * Only text and colour change; the click handling in onClick stays the same.
     */
    private void ativarButaoCancelar(){

        cancelarButton.setText("CANCELAR");
        cancelarButton.setBackgroundColor(Color.RED);
    }

    // a cada tick mostra uma curiosidade e consulta o status da corrida no servidor
    private synchronized void counter(){

        // The total is Corrida.MAX_TIME_WAITING, 150000 ms, split into ticks of Curiosidades.TIME.
        // On start, CountDownTimer fires its first tick right away, so the first poll is
        // immediate.
        countDownTimer = new CountDownTimer(Corrida.MAX_TIME_WAITING,Curiosidades.TIME) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A new curiosity is shown on every tick, even while polling is paused.
                curiosidade.setText(Curiosidades.getCuriosidade());

                // Each tick sends a fresh request without waiting for the last one to answer.
                if(!moto_ja_acc)
                    readStatusOnServer();

            }

            @Override
            public void onFinish() {

                // Reached only if no poll reported a driver within the 150000 ms.
                naoAchouMoto();
            }
        }.start();

    }

    private void naoAchouMoto(){

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutCarinhaTriste);
        TextView textView = (TextView) findViewById(R.id.textView14);
        TextView textViewCuri = (TextView) findViewById(R.id.textViewCuriosidades);

        textViewTime.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        textViewCuri.setVisibility(View.GONE);
        // With the bar hidden, the next press of the button finishes the screen, matching the
        // "SAIR" label.
        progressBar.setVisibility(View.GONE);
        chrono.setVisibility(View.GONE);
        chrono.stop();

        cancelarButton.setText("SAIR");

    }

    /**
     * Missing preferences are sent as the literal text "null", and a missing location as "0.0" and a missing place
     * name as "". The position arrives as doubles under "lat" and "log".
     * The passenger id read here is reused by the cancel and status requests.
     */
    private synchronized void criaCorridaOnServer(){
        Log.e("Volley", "criaCorrida ");

        Map<String, String> params = new HashMap<>();

        idPassageiro = preferences.getString("id_register", "null");
        String passageiro_token = preferences.getString("gcmtoken", "null");
        params.put("id_cliente", idPassageiro);
        params.put("passageiro_token", passageiro_token);

        // bundle.getDouble returns 0.0 for a missing key, so an absent position is sent as "0.0".
        params.put("lat", "" + bundle.getDouble("lat"));
        params.put("lng", "" + bundle.getDouble("log"));
        params.put("cidade", bundle.getString("cidade", ""));
        params.put("estado", bundle.getString("estado", ""));
        params.put("bairro", bundle.getString("bairro", ""));

        params.put("key", "corridas");


        CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest(Request.Method.POST,
                "https://www.app-passageiro.example/zhfldmvhwbd/corrida/criar_corrida.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("Script", "buscaamoto SUCCESS: " + response);
                        try {
                            // idCorrida must be set before the service starts and polling begins,
                            // because both send it. Any other "error" value hides the bar, as a
                            // failed request does, so the button closes the screen.
                            if (response.getString("error").equals("noerror")) {
                                idCorrida = response.getString("id_corrida");
                                ativarButaoCancelar();
                                startCorridaService();
                                counter();
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

        jsObjRequest.setTag("tag");

        // A 5000 ms timeout with zero retries: a create that takes longer than 5 seconds fails
        // once and goes to the error listener, which hides the bar.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        rq.add(jsObjRequest);
    }

    /**
     * Only the "user" type does anything after a successful answer; any other type just logs the
     * response. On "noerror" for a user cancel, it stops the service and the countdown and opens
     * CancelouCorrida with ja_acc false.
     */
    private synchronized void cancelarCorrida(final String type){

        Map<String, String> param = new HashMap<>();
        param.put("id_corrida",idCorrida);
        param.put("id_user",idPassageiro);
        // Always "false" here, because this screen cancels only while it is still searching.
        param.put("ja_acc","false");

        param.put("key","verificarstatusdacorridafromandroid");

        CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest(Request.Method.POST,
                "https://www.app-passageiro.example/zhfldmvhwbd/passageiro/cancela_corrida.php", param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("Volley", "cancelarCorrida SUCCESS: " + response);

                        try {
                            if (response.getString("error").equals("noerror")){

                                // This local bundle shadows the field, so the extras sent to the
                                // service are left unchanged.
                                Bundle bundle = new Bundle();

                                bundle.putString("id_passageiro",idPassageiro);
                                bundle.putString("id_corrida",idCorrida);

                                if(type.equals("user")){

                                    Toast toast = Toast.makeText(BuscaMoto.this, "Corrida Cancelada", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    stopCorridaService();
                                    // Cannot be null: onClick sends a cancel only when idCorrida
                                    // is set, and counter() runs in the same step that sets it.
                                    countDownTimer.cancel();

                                    bundle.putBoolean("ja_acc",false);
                                    // ja_acc false sends CancelouCorrida straight to its feedback
                                    // layout, with no block check.
                                    startActivity(new Intent(BuscaMoto.this, CancelouCorrida.class).putExtras(bundle));

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("Volley", "cancelarCorrida Error: " + error.getMessage());
                        // The ride is still on: the bar comes back, so the next press cancels again.
                        progressBar.setVisibility(View.VISIBLE);
                        Toast toast = Toast.makeText(BuscaMoto.this, "Erro ao cancelar Corrida, verifique sua conexão", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                });
        // No retry policy is set, so Volley's default timeout and retry count apply to the cancel.
        jsObjRequest.setTag("tag");
        rq.add(jsObjRequest);
    }

    /**
     * "noerror" means a driver has taken the ride. Any other value is ignored, and the next tick
     * asks again.
     */
    private synchronized void readStatusOnServer(){

        Log.e("Volley", "readStatusOnServer ");

        Map<String, String> params = new HashMap<>();
        params.put("id_cliente", idPassageiro);
        params.put("id_corrida", idCorrida);
        params.put("key","read_status");



        CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest(Request.Method.POST,
                "https://www.app-passageiro.example/zhfldmvhwbd/corrida/procura_moto.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("CorridaService", "readStatusOnServer SUCCESS: " + response);

                        try {
                            if (response.getString("error").equals("noerror")){

                                // The flag and the timer cancel come before any field is read. A
                                // JSONException on a missing field therefore leaves the search
                                // stopped and no ride screen opened.
                                moto_ja_acc = true;
                                countDownTimer.cancel();

                                String nome = response.getString("mototaxiNome");
                                String placa = response.getString("mototaxiPlaca");

                                Intent intent = new Intent(BuscaMoto.this,CorridaActivity.class);

                                Bundle bundle = new Bundle();

                                bundle.putString("idCorrida",idCorrida);
                                bundle.putString("idPassageiro",idPassageiro);
                                // Falls back to the text "null" when no name is stored.
                                bundle.putString("passageiroNome",preferences.getString("nome","null"));
                                bundle.putString("mototaxiPhone",response.getString("mototaxiPhone"));
                                bundle.putString("mototaxiNome",nome);
                                bundle.putString("mototaxiPlaca",placa);
                                bundle.putString("mototaxiMoto",response.getString("mototaxiMoto"));
                                bundle.putString("mototaxiExperiencia",response.getString("mototaxiExperiencia"));
                                bundle.putString("motoAno",response.getString("motoAno"));
                                bundle.putString("urlRostoFoto",response.getString("urlRostoFoto"));
                                bundle.putString("urlMototaxiFoto",response.getString("urlMototaxiFoto"));
                                bundle.putString("notaMototaxi",response.getString("notaMototaxi"));
                                bundle.putString("notaMoto",response.getString("notaMoto"));
                                // The server field "token_mototaxi" is passed on under the key
                                // "mototaxi_token".
                                bundle.putString("mototaxi_token",response.getString("token_mototaxi"));

                                intent.putExtras(bundle);
                                // The ride screen is started as a new task; this screen is not
                                // finished here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Failures are only logged; the next tick, if polling is still on, sends
                        // the request again.
                        Log.e("Volley", "CorridaService "+
                                "\n\tMessage: "+error.getMessage()+
                                "\n\tCause:"+error.getCause()+
                                "\n\tClasse:"+error.getClass());

                    }
                });
        jsObjRequest.setTag("tag");
        rq.add(jsObjRequest);
    }

}
