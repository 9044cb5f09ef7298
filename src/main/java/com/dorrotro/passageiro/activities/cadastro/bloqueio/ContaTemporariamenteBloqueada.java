/*
 * Shows the temporary-block screen. It marks the account as blocked in the default preferences,
 * then works out how many whole minutes remain of a 10-minute block counted from the stored start
 * time, and puts that number between two resource strings.
 */
package com.dorrotro.passageiro.activities.cadastro.bloqueio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;

public class ContaTemporariamenteBloqueada extends Activity implements View.OnClickListener{

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conta_bloqueada);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The flag is written on every creation, before the remaining time is worked out.
        preferences.edit().putBoolean("is_bloqueado",true).apply();

        // With no stored start, the start is now and the full 10 minutes show. Both values are
        // wall-clock times, so they compare across a reboot.
        long time_start = preferences.getLong("bloqueio_temporario",System.currentTimeMillis());

        long MAX_TIME = 10*1000*60; // 10 min
        // Integer division drops the fraction. A block started 4.5 minutes ago gives 330000 /
        // 60000 = 5, and once the 10 minutes have passed the result is zero or negative.
        String minutos = ""+(MAX_TIME+time_start-System.currentTimeMillis())/(1000*60);

        TextView textView = (TextView) findViewById(R.id.textViewContaTemporariamenteBloqueada);

        // Joining the Spanned results into a String keeps only their text, so any HTML styling is
        // lost.
        String text = Html.fromHtml(getResources().getString(R.string.conta_temporariamente_bloqueada_start))+" "
                        +minutos+" "+
                        Html.fromHtml(getResources().getString(R.string.conta_temporariamente_bloqueada_end));

        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonContaTemporariamenteBloqueada){
            startActivity(new Intent(this, MapsActivity.class));
        }
    }
}
