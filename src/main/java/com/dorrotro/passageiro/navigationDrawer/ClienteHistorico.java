/*
 * Shows the ride history screen by inflating its layout when the activity is created, and does
 * nothing else.
 */
package com.dorrotro.passageiro.navigationDrawer;

import android.app.Activity;
import android.os.Bundle;

import com.dorrotro.passageiro.R;

public class ClienteHistorico extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_historico);
    }
}
