/*
 * Shown after a ride is cancelled. When the extras say the cancel came after acceptance ("ja_acc"
 * true) and the stored cancel count is already 2 or more, it records the block start time and
 * opens the temporary-block screen. Otherwise it shows the feedback layout, whose button thanks
 * the passenger by name and returns to the map.
 */
package com.dorrotro.passageiro.activities.corrida;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.activities.cadastro.bloqueio.ContaTemporariamenteBloqueada;

public class CancelouCorrida extends Activity implements View.OnClickListener {

    private SharedPreferences preferences;
    /**
     * Only read from preferences here; nothing in this class increments or stores it.
     */
    private int QUANTIDADE_DE_CANCELAMENTOS_APOS_O_MOTOTAXI_ESTAR_A_CAMINHO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        QUANTIDADE_DE_CANCELAMENTOS_APOS_O_MOTOTAXI_ESTAR_A_CAMINHO = preferences.getInt("guantidade_de_cancelamentos",0);

        boolean ja_acc = false;

        Intent intent = getIntent();

        if(intent != null) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {

                // getBoolean gives false when the key is missing, so a cancel from BuscaMoto, sent
                // with false, skips the block check.
                ja_acc = bundle.getBoolean("ja_acc");
            }
        }

        if(ja_acc) {

            // With a stored count of 0 or 1 the feedback layout shows; with 2 or more the block
            // starts.
            if(QUANTIDADE_DE_CANCELAMENTOS_APOS_O_MOTOTAXI_ESTAR_A_CAMINHO < 2) {

                setContentView(R.layout.busca_moto_cancelar);
            }
            else{

                // Stored as wall-clock time, which a reboot keeps, because ContaTemporariamenteBloqueada
                // and MapsActivity subtract it from their own. No layout is set on this path.
                preferences.edit().putLong("bloqueio_temporario",System.currentTimeMillis()).apply();

                startActivity(new Intent(this, ContaTemporariamenteBloqueada.class));
            }
        }else {

                setContentView(R.layout.busca_moto_cancelar);

        }
    }

    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.button5){

            // An empty name gives "Obrigado pela sua opinião  =)" with two spaces.
            String nome = preferences.getString("nome", "");

            Toast toast = Toast.makeText(this, "Obrigado pela sua opinião "+nome+" =)", Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();

            Intent intent = new Intent(this, MapsActivity.class);

            startActivity(intent);
        }
    }
}
