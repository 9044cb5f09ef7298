/*
 * Runs a started service that takes a ride's address, payment and position from its start intent,
 * asks the server to find a driver, then polls the server until one accepts or the rounds run out.
 * onStart fills a Corrida and calls findMotoMaisProxima. Each search answer, or failed search,
 * calls counter, which opens a 31 s window polling readStatusOnServer every 2 s; at the window's
 * end without a driver a new search starts. A read that reports a driver clears
 * moto_nao_encontrada, stops the timer, posts a notification and opens CorridaActivity with the
 * driver's data.
 */
package com.dorrotro.passageiro.activities.corrida;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.web.CustomJsonObjectRequest;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CorridaService extends Service{
	/**
	 * Socket timeout for both requests; with zero retries each request is sent once and fails
	 * after 150 s with no answer.
	 */
	public final static int BUSCA_MOTO_TIMEOUT_MS = 150000;
	private Corrida corrida;
	private SharedPreferences preferences;
	private Bundle bundle;
	private RequestQueue rq;
	private CountDownTimer countDownTimer;
	/**
	 * Round limit checked by counter: with 3, the first search's answer calls counter(2), the
	 * second counter(3), and the third counter(4) stops the service, so three searches and two
	 * polling windows.
	 */
	private int MAX_NUMBER_OF_FIND_MOTO = 3;
	private int FLAG_MAX_TEMP = MAX_NUMBER_OF_FIND_MOTO*31000;
	/**
	 * Rounds so far; onFinish raises it right after queuing the next search, so that search's
	 * answer already sees the new value.
	 */
	private int number_of_find_moto = 1;
	private String idCorrida;
	/**
	 * Stays true until a status read reports a driver; timer ticks and read answers both check it.
	 */
	private boolean moto_nao_encontrada = true;
	private String idPassageiro;
	
	
	
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		rq = Volley.newRequestQueue(this);   
		corrida = new Corrida();

		// An exception here leaves bundle at its earlier value, null on a first start.
		try {
			bundle = intent.getExtras();
		}catch (Exception e){

		}
		if(bundle!=null){
			corrida.setRua(bundle.getString("rua"));
			corrida.setNumero(bundle.getString("numero"));
			corrida.setBairro(bundle.getString("bairro"));
			corrida.setNotas(bundle.getString("notas"));
			corrida.setReferencia(bundle.getString("referencia"));
			corrida.setUserLatitude(bundle.getDouble("lat"));
			corrida.setUserLongitude(bundle.getDouble("log"));
			corrida.setPaymentMethod(bundle.getInt("forma de pagamento"));
			corrida.setPaymentTroco(bundle.getInt("troco para"));
			corrida.setHasContatoDeSeguranca(bundle.getBoolean("contatoDeSeguranca"));
			corrida.setIdCorridaOnServer(bundle.getString("id_corrida"));

			idCorrida = bundle.getString("id_corrida");
			findMotoMaisProxima();
		}


	}
	 /**
	  * FLAG is the round number asked for; within the limit it starts a fresh timer, replacing the
	  * field, so ticks after a driver is found stop the newest one.
	  */
	 private synchronized void counter( int FLAG ){
        if( FLAG <= MAX_NUMBER_OF_FIND_MOTO) {
            // 31 s window with a tick every 2 s; the first tick comes right at start, so a read is
            // sent at once.
            countDownTimer = new CountDownTimer(31000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (moto_nao_encontrada) {
                        readStatusOnServer();
                    } else {
                        countDownTimer.cancel();
                    }
                }
                @Override
                public void onFinish() {
                    // The new search's answer, or its failure, calls counter again, which opens
                    // the next window or stops the service.
                    if (moto_nao_encontrada) {
                        findMotoMaisProxima();
                        number_of_find_moto++;
                    } else {
                        countDownTimer.cancel();
                    }
                }
            }.start();
        }else{
           
            // countDownTimer is non-null here only because earlier rounds created it, so
            // MAX_NUMBER_OF_FIND_MOTO must stay at least 2. No driver found: the service stops.
            countDownTimer.cancel();
            stopSelf();
        }

    }
	
	@Override
	public void onDestroy() {
		// Stopped (by BuscaMoto's cancel or after the last round): no more rounds, and the
		// queue's threads end.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		rq.stop();
		super.onDestroy();
	}

	/**
	 * rua, numero, bairro, notas and referencia must not be null: removerAcentos hands them to
	 * Normalizer.normalize, which throws on null.
	 */
	private synchronized void findMotoMaisProxima() {
		Log.e("Volley","findMoto");

		String rua = corrida.getRua();
		String numero = corrida.getNumero();
		String bairro = corrida.getBairro();
		String referencia = corrida.getReferencia();
		String notas = corrida.getNotas();
		int formaDePagamento = corrida.getPaymentMethod();
		int troco = corrida.getPaymentTroco();
		double lat = corrida.getUserLatitude();
		double log = corrida.getUserLongitude();

		Map<String, String> params = new HashMap<String, String>();
		params.put("rua", CorridaService.removerAcentos(rua));
		params.put("numero", CorridaService.removerAcentos(numero));
		params.put("bairro", CorridaService.removerAcentos(bairro));
		// Coordinates go out as Java's double text, e.g. -23.5 becomes "-23.5".
		params.put("lat", "" + lat);
		params.put("lng", "" + log);
		params.put("paymentExtras", "" + troco);
		params.put("payment", "" + formaDePagamento);
		params.put("passageiro_token", preferences.getString("gcmtoken", "NULL"));
		// Search radius, 7500 when the preference is unset, sent as "7500".
		params.put("max_dis", "" + (preferences.getInt("preferences_raio_de_procura", 7500)));
		params.put("notas", CorridaService.removerAcentos(notas));
		params.put("referencias", CorridaService.removerAcentos(referencia));
		// Also stored for readStatusOnServer, which only runs after a search has set it.
		idPassageiro = preferences.getString("id_register", "null");
		params.put("id_cliente", idPassageiro);
		params.put("id_corrida", idCorrida);
		params.put("key", "send_request");

		CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(Request.Method.POST,
				"https://www.rideservice.example/zhfldmvhwbd/corrida/procura_moto.php", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
                        try {
                            // Only "noerror" opens the next polling window. Any other value or a
                            // missing key ends the search with no further rounds; a failed request
                            // goes on to the next round, as an answered one does.
                            if(response.getString("error").equals("noerror")){
                                counter(number_of_find_moto + 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						counter(number_of_find_moto + 1);
					}
				});
		jsonObjReq.setTag("tag");
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
				CorridaService.BUSCA_MOTO_TIMEOUT_MS,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		rq.add(jsonObjReq);
	}
	/**
	 * Sends the same ids with key read_status to the same endpoint; each timer tick calls it.
	 */
	private synchronized void readStatusOnServer() {
		Log.e("Volley","readStatusOnServer "  );
		Map<String, String> params = new HashMap<String, String>();
		params.put("id_cliente", idPassageiro);
		params.put("id_corrida", idCorrida);
		params.put("key", "read_status");
		CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(Request.Method.POST,
				"https://www.rideservice.example/zhfldmvhwbd/corrida/procura_moto.php", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						Log.i("CorridaService",
								"readStatusOnServer SUCCESS: "
										+ response);

						try {
							// A read answered after an earlier one found the driver is ignored.
							if(moto_nao_encontrada && response.getString("error").equals("noerror")){
								moto_nao_encontrada = false;
								// Cancelling stops further ticks and the window's onFinish, so no
								// new search starts.
								countDownTimer.cancel();
								// If any key read from here on is missing, the JSONException skips
								// the rest, with the flag already false and the timer stopped, so
								// no activity opens and no round follows.
								String placa = response.getString("mototaxiPlaca");
								String nomemoto = response.getString("mototaxiNome") ;//get mototaxi name

								Intent intent = new Intent(CorridaService.this, CorridaActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("idCorrida", idCorrida);//id corrida
								bundle.putString("idPassageiro", idPassageiro);//id passageiro
								bundle.putString("passageiroNome", preferences.getString("nome","null"));//nome passageiro
								bundle.putString("mototaxiPhone" , response.getString("mototaxiPhone"));
								bundle.putString("mototaxiNome",nomemoto);
								bundle.putString("mototaxiPlaca",placa);
								bundle.putString("mototaxiMoto", response.getString("mototaxiMoto"));
								bundle.putString("mototaxiExperiencia", response.getString("mototaxiExperiencia"));
								bundle.putString("motoAno", response.getString("motoAno"));
								bundle.putString("urlRostoFoto",response.getString("urlRostoFoto"));
								bundle.putString("urlMototaxiFoto",response.getString("urlMototaxiFoto"));
								bundle.putString("notaMototaxi",response.getString("notaMototaxi"));
								bundle.putString("notaMoto",response.getString("notaMoto"));
								bundle.putString("mototaxi_token",response.getString("token_mototaxi"));

								notificar(placa, nomemoto);
								intent.putExtras(bundle);
								// A service is not an activity, so starting an activity from it
								// needs a new task.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
                        // Only logged; the next tick sends another read.
                        Log.e("Volley","CorridaService \n\tMessage: " +error.getMessage()
                                + "\n\tCause:" + error.getCause()
                                + "\n\tClasse:" + error.getClass());
                    }
				});
		jsonObjReq.setTag("tag");
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
				CorridaService.BUSCA_MOTO_TIMEOUT_MS,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		rq.add(jsonObjReq);
	}
	
	/**
	 * NFD splits each accented letter into base letter plus combining mark, then every non-ASCII
	 * char is removed: "São João" becomes "Sao Joao", and letters outside ASCII without a base
	 * form vanish entirely.
	 */
	public static String removerAcentos(String str) {
	    return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	    
	}
	/**
	 * Uses R.mipmap.ic_white_tras as the notification id, so a later notice with that id replaces
	 * this one.
	 */
	private void notificar(String placa, String nome) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.setTicker("Corrida Aceita!");
		builder.setContentTitle("Corrida Aceita!");
		builder.setContentText("Placa: " + placa+", Nome: "+nome);
		builder.setSmallIcon(R.mipmap.ic_white_tras);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_yellow));

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		inboxStyle.addLine("Nome: " + nome);
		inboxStyle.addLine("Placa: " + placa);
		builder.setStyle(inboxStyle);

		Notification ns = builder.build();
		// First value is the delay before vibrating, second the vibration length, both in ms.
		ns.vibrate = new long[] { 100, 150 };
		ns.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(R.mipmap.ic_white_tras, ns);
	}

	
}
