/*
 * Creates an empty activity: it runs only the base onCreate and sets no layout.
 */
package com.dorrotro.passageiro.navigationDrawer;

import android.app.Activity;
import android.os.Bundle;

public class Share extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
