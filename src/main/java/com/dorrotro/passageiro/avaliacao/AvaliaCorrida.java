/*
 * Shows a ride rating screen and posts the rating to the server. onCreate sets up the layout and a
 * request queue. Either send button reads the star ratings, toggle, checkboxes and comment, posts
 * them as text without waiting for an answer, thanks the user, opens the map and closes.
 * buttonAvaliacaoCompleta shows a detail frame, and Back hides that frame before it leaves the
 * screen.
 */
package com.dorrotro.passageiro.avaliacao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.web.CustomJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AvaliaCorrida extends Activity implements View.OnClickListener{
    private RequestQueue rq;
    /**
     * Its visibility decides what Back does: VISIBLE hides it, GONE leaves the screen.
     */
    private FrameLayout avaliacaoCompleta;
   private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 		preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.avaliacao_corrida);
        avaliacaoCompleta = (FrameLayout)findViewById(R.id.FrameLayoutAvaliaCorridaAvaliacaoCompleta);
        rq = Volley.newRequestQueue(this);
    }

    @Override
    public void onBackPressed(){
        if(avaliacaoCompleta.getVisibility()==View.VISIBLE){
           avaliacaoCompleta.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonEnviarAvaliacao || v.getId() == R.id.buttonEnviarAvaliacaoFrameLayout){
            callEnviaAvaliacao();
        }else if((v.getId() == R.id.buttonAvaliacaoCompleta)){
            // A tap while already visible does nothing; only Back hides it again.
            if(avaliacaoCompleta.getVisibility()==View.GONE){
                avaliacaoCompleta.setVisibility(View.VISIBLE);
            }
        }
    }

    private void callEnviaAvaliacao() {
        RatingBar ratingBarMototaxi = (RatingBar)findViewById(R.id.ratingBaraAvaliacaoMototaxista);
        // getRating gives a float, widened here; "" + 4.0 later sends "4.0", and a half star sends
        // "4.5".
        double estrelaMototaxista = ratingBarMototaxi.getRating();
        RatingBar ratingBarMoto = (RatingBar)findViewById(R.id.ratingBarAvaliacaoMoto);
        double estrelaMoto = ratingBarMoto.getRating();
        ToggleButton toggleButtonRecomendaMototaxi = (ToggleButton)findViewById(R.id.toggleButtonRecomendaMototaxi);
        // Booleans go to the server as "true" or "false".
        boolean recomendaMototaxi = toggleButtonRecomendaMototaxi.isChecked();
        CheckBox checkBoxCortaCarro = (CheckBox)findViewById(R.id.checkBox7);
        boolean cortaCarro = checkBoxCortaCarro.isChecked();
        CheckBox checkBoxCorreMuito = (CheckBox)findViewById(R.id.checkBox8);
        boolean correMuito = checkBoxCorreMuito.isChecked();
        CheckBox checkBoxEducado = (CheckBox)findViewById(R.id.checkBox9);
        boolean educado = checkBoxEducado.isChecked();
        CheckBox checkBoxResteitaLeiDeTransito = (CheckBox)findViewById(R.id.checkBox10);
        boolean resteitaLeiDeTransito = checkBoxResteitaLeiDeTransito.isChecked();
        CheckBox checkBoxMotoSujaVelha = (CheckBox)findViewById(R.id.checkBox12);
        boolean motoSujaVelha = checkBoxMotoSujaVelha.isChecked();
        CheckBox checkBoxMotoPotente = (CheckBox)findViewById(R.id.checkBox13);
        boolean motoPotente = checkBoxMotoPotente.isChecked();
        CheckBox checkBoxCapaceteSujo = (CheckBox)findViewById(R.id.checkBox14);
        boolean capaceteSujo = checkBoxCapaceteSujo.isChecked();
        CheckBox checkBoxCapaceteNovo = (CheckBox)findViewById(R.id.checkBox15);
        boolean capaceteNovo = checkBoxCapaceteNovo.isChecked();
        EditText comentarioExtraET = (EditText)findViewById(R.id.editTextComentarioExtra);
        // Empty string when nothing was typed.
        String comentarioExtra = comentarioExtraET.getText().toString();

        //send on server
        Map<String, String> avaliacao = new HashMap<String,String>();

        // Map keys are the field names the server reads; renaming one changes the request.
        avaliacao.put("notaMototaxi",""+estrelaMototaxista);
        avaliacao.put("notaMoto",""+ estrelaMoto);
        avaliacao.put("recomendaMototaxi",""+recomendaMototaxi);
        avaliacao.put("cortaCarro",""+cortaCarro);
        avaliacao.put("correMuito",""+correMuito);
        avaliacao.put("educado",""+educado);
        avaliacao.put("resteitaLeiDeTransito",""+resteitaLeiDeTransito);
        avaliacao.put("motoSujaVelha",""+motoSujaVelha);
        avaliacao.put("motoPotente",""+motoPotente);
        avaliacao.put("capaceteSujo",""+capaceteSujo);
        avaliacao.put("capaceteNovo",""+capaceteNovo);
        avaliacao.put("comentarioExtra",comentarioExtra);

        // The URL comes from a string resource; both listeners only log, so the user sees the
        // thanks toast even when the post fails.
        CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(Request.Method.POST,
                getString(R.string.server_site_avaliacao_send_avaliacao), avaliacao,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Volley",
                                "readStatusOnServer SUCCESS: "
                                        + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley","readStatusOnServer Error: " + error.getMessage());

            }
        });
        jsonObjReq.setTag("tag");
        // No retry policy is set here, so Volley's default timeout and retries apply.
        rq.add(jsonObjReq);
        // With no stored name the text has two spaces before "=)".
        String nome = preferences.getString("nome", "");
        Toast toast = Toast.makeText(this, "Obrigado pela sua opinião "+nome+" =)", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
		// Started right after queuing, so the map opens before the server answers.
		startActivity(new Intent(this, MapsActivity.class));
        // Sent once: the screen closes, so Back on the map does not bring it back.
        finish();

    }
}
