/*
 * Lets the passenger edit three on/off options and a search radius, all kept in the default shared
 * preferences. onCreate loads the stored values into the switches and the seek bar. onClick tells
 * the controls apart by view id and writes the current state of a control back under the same key
 * that onCreate read it from. The seek bar reaches onClick through its stop-tracking listener; a
 * switch saves only when its click is delivered to onClick.
 */
package com.dorrotro.passageiro.navigationDrawer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dorrotro.passageiro.R;

public class ClienteSettings extends Activity implements View.OnClickListener {

    private SeekBar seekBar;
    private TextView raioTV;

    private Switch switchMototaxiNoMapa;
    private Switch switchShowMap;
    private Switch switchHistorico;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cliente_settings);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        switchMototaxiNoMapa = (Switch) findViewById(R.id.switchMototaxiNoMapa);
        switchShowMap = (Switch) findViewById(R.id.switchShowMap);
        switchHistorico = (Switch) findViewById(R.id.switchHistorico);

        raioTV = (TextView) findViewById(R.id.textViewRaioDeProcura);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setMax(3000);
        // The second setMax replaces the first, so the bar runs from 0 to 14000.
        seekBar.setMax(14000);
        // Without a saved radius the bar starts at 5000; setProgress clamps a saved value above
        // 14000 to the end of the bar.
        seekBar.setProgress(preferences.getInt("preferences_raio_de_procura", 5000));
        // Dragging never clicks, so letting go of the slider hands the change on to onClick.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {}
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) { onClick(s); }
        });

        // Each switch mirrors its stored flag and starts unchecked when the key was never saved.
        if (preferences.getBoolean("preferences_mostrar_mototaxi_mapsactivity", false)) {
            switchMototaxiNoMapa.setChecked(true);
        } else {
            switchMototaxiNoMapa.setChecked(false);
        }

        if (preferences.getBoolean("preferences_mostrar_mapa_mapsactivity", false)) {
            switchShowMap.setChecked(true);
        } else {
            switchShowMap.setChecked(false);
        }

        if (preferences.getBoolean("preferences_salvar_historico_de_corridas", false)) {
            switchHistorico.setChecked(true);
        } else {
            switchHistorico.setChecked(false);
        }

        preferences.getInt("preferences_raio_de_procura", 5000);

    }

    /**
     * Saves only the control that fired. The value is read from the widget rather than from the
     * event, so it matches what is shown on screen.
     */
    @Override
    public void onClick(View v) {
        //verificacao de check box dos settings
        int viewID = v.getId();

        //na preferencia de mostrar mototaxis
        if (viewID == R.id.switchMototaxiNoMapa) {
            if (switchMototaxiNoMapa.isChecked()) {
                preferences.edit().putBoolean("preferences_mostrar_mototaxi_mapsactivity", true).apply();
            } else {
                preferences.edit().putBoolean("preferences_mostrar_mototaxi_mapsactivity", false).apply();
            }
        } else if (viewID == R.id.switchShowMap) {
            if (switchShowMap.isChecked()) {
                preferences.edit().putBoolean("preferences_mostrar_mapa_mapsactivity", true).apply();
            } else {
                preferences.edit().putBoolean("preferences_mostrar_mapa_mapsactivity", false).apply();
            }
        } else if (viewID == R.id.switchHistorico) {
            if (switchHistorico.isChecked()) {
                preferences.edit().putBoolean("preferences_salvar_historico_de_corridas", true).apply();
            } else {
                preferences.edit().putBoolean("preferences_salvar_historico_de_corridas", false).apply();
            }

            //procura raio de procura
        } else if (viewID == R.id.seekBar) {

            // The raw progress is stored with no scaling, e.g. releasing the bar at 7500 saves
            // 7500, which the next onCreate passes straight to setProgress.
            int raio = seekBar.getProgress();
            preferences.edit().putInt("preferences_raio_de_procura", raio).apply();
        }
    }
}
