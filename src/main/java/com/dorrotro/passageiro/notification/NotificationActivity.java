/*
 * Displays a message screen built from intent extras and sends the user elsewhere when its button
 * is pressed. onCreate fills the title, the HTML-rendered body and the button label from the
 * extras "titulo", "texto" and "textoButton", and keeps "intent" as a routing key. onClick maps
 * that key to Login, MapsActivity or ClienteProfile, or closes the screen; an unknown key goes to
 * Login.
 */
package com.dorrotro.passageiro.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.activities.cadastro.Login;
import com.dorrotro.passageiro.navigationDrawer.ClienteProfile;

public class NotificationActivity extends Activity implements View.OnClickListener {

    /**
     * Stays null when the activity starts with no extras or with no "intent" extra.
     */
    String intentString;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        Bundle mensagem = getIntent().getExtras();

        if (mensagem != null) {

            TextView tituloTV = (TextView) findViewById(R.id.textViewTitleNotificationActivity);
            TextView textoTV = (TextView) findViewById(R.id.textViewNotificationText);
            Button textoBT = (Button) findViewById(R.id.buttonNotificationActivity);
            tituloTV.setText(mensagem.getString("titulo"));
            textoTV.setText(Html.fromHtml(mensagem.getString("texto")));
            textoBT.setText(mensagem.getString("textoButton"));
            intentString = mensagem.getString("intent");

        }

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // A null intentString makes the string switch throw NullPointerException, which this
        // handler catches to send the user to Login, the same as an unknown key.
        try {

            if (id == R.id.buttonNotificationActivity) {

                switch (intentString) {

                    case "login":
                        startActivity(new Intent(NotificationActivity.this, Login.class));
                        break;

                    case "main":
                        startActivity(new Intent(NotificationActivity.this, MapsActivity.class));
                        break;

                    case "close":
                        finish();
                        break;

                    case "profile":
                        startActivity(new Intent(NotificationActivity.this, ClienteProfile.class));
                        break;

                    default:
                        startActivity(new Intent(NotificationActivity.this, Login.class));
                        break;
                }

            }

        } catch (NullPointerException e) {

            startActivity(new Intent(NotificationActivity.this, Login.class));
        }

    }
}
