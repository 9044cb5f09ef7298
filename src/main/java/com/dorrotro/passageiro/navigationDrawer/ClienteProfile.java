/*
 * Shows the signed-in passenger's profile, read from the default shared preferences, or sends the
 * user to Login when the logged-in flag is not set. onCreate reads each stored field, using one
 * sentinel string as the default, and hands them to setTextView. setTextView uses the stored
 * provider to choose which of four text views and the photo to fill. An unknown provider clears
 * the logged-in flag and opens the same sign-out dialog that callCadastro shows for its button.
 * Signing out works by clearing the "islogado" flag that onCreate checks.
 */
package com.dorrotro.passageiro.navigationDrawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.activities.cadastro.Login;

public class ClienteProfile extends Activity {


    private SharedPreferences preferences;
    /**
     * Default for each getString in onCreate. A field counts as missing only when it equals this
     * text, so a stored value that is literally "Error" is hidden as well.
     */
    private String getPreferencesErrorString = "Error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cliente_profile);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Only a stored true shows the profile; an absent flag counts as signed out.
        if (preferences.getBoolean("islogado", false) == true) {

            String nome = preferences.getString("nome", getPreferencesErrorString);
            String provider = preferences.getString("provider", getPreferencesErrorString);
            String imageURL = preferences.getString("imageUrl", getPreferencesErrorString);
            String email = preferences.getString("email", getPreferencesErrorString);
            String profileURL = preferences.getString("profileUrl", getPreferencesErrorString);
            String id_social = preferences.getString("id_social", getPreferencesErrorString);
            String id_register = preferences.getString("id_register", getPreferencesErrorString);

            setTextView(nome, provider, imageURL, email, profileURL, id_register, id_social);

        } else {
            startActivity(new Intent(this, Login.class));
            // finish removes this screen, so going back from Login does not return to an unfilled
            // profile.
            finish();
        }


    }

    /**
     * Fills the views by provider. facebook shows the photo, name, profile link and ID. google
     * puts the email before the link, which moves the link and the ID down one view. manual shows
     * name, email and ID with no photo. Each text is set only when its value differs from the
     * sentinel, so missing fields keep the layout's own text.
     */
    private void setTextView(String nome, String provider, String imageURL, String email, String profileURL, String id_register, String id_social) {

        TextView primeiroTV = (TextView) findViewById(R.id.textViewPrimeiro);
        TextView segundoTV = (TextView) findViewById(R.id.textViewSegundo);
        TextView terceiroTV = (TextView) findViewById(R.id.textViewTerceiro);
        TextView quartoTV = (TextView) findViewById(R.id.textViewQuarto);
        ImageView imageView = (ImageView) findViewById(R.id.imageViewUserPhoto);

        // A missing provider reads as the sentinel and lands in default, like any other
        // unrecognised value.
        switch (provider) {
            case "facebook":
                //foto
                Glide.with(this).load(imageURL).into(imageView);
                //nome
                if (!nome.equals(getPreferencesErrorString)) {
                    primeiroTV.setText("Nome: " + nome);
                }
                //profileURL
                if (!profileURL.equals(getPreferencesErrorString)) {
                    // The link is built as HTML; without LinkMovementMethod the anchor is shown
                    // but tapping it does nothing.
                    segundoTV.setText(Html.fromHtml("<a href=\"" + profileURL + "\">Link Para o Perfil</a> "));
                    segundoTV.setMovementMethod(LinkMovementMethod.getInstance());
                }
                //id img
                if (!id_register.equals(getPreferencesErrorString)) {
                    // A register ID stored as the text "null" or "NULL" falls back to the social
                    // ID after a fixed prefix, e.g. id_register "null" and id_social "42" give
                    // "Rota Facil ID: 19242".
                    if (id_register.equals("null") || id_register.equals("NULL")) {
                        terceiroTV.setText("Rota Facil ID: 192" + id_social);
                    } else {
                        terceiroTV.setText("Rota Facil ID: 192" + id_register);
                    }

                }
                break;
            case "google":
                //foto
                Glide.with(this).load(imageURL).into(imageView);
                //nome
                if (!nome.equals(getPreferencesErrorString)) {
                    primeiroTV.setText("Nome: " + nome);
                }
                //email
                if (!email.equals(getPreferencesErrorString)) {
                    segundoTV.setText("Email: " + email);
                }
                //profileURL
                if (!profileURL.equals(getPreferencesErrorString)) {
                    terceiroTV.setText(Html.fromHtml("<a href=\"" + profileURL + "\">Link Para o Perfil</a> "));
                    terceiroTV.setMovementMethod(LinkMovementMethod.getInstance());
                }
                //id img
                if (!id_register.equals(getPreferencesErrorString)) {

                    // Same fallback as the facebook branch with a different prefix, e.g.
                    // id_register "7" gives "Rota Facil ID: 2367".
                    if (id_register.equals("null") || id_register.equals("NULL")) {
                        quartoTV.setText("Rota Facil ID: 236" + id_social);
                    } else {
                        quartoTV.setText("Rota Facil ID: 236" + id_register);
                    }

                }
                break;
            case "manual":

                //nome
                if (!nome.equals(getPreferencesErrorString)) {
                    primeiroTV.setText("Nome: " + nome);
                }
                //email
                if (!email.equals(getPreferencesErrorString)) {
                    segundoTV.setText("Email: " + email);
                }
                //id img
                if (!id_register.equals(getPreferencesErrorString)) {

                    // This branch has no social-ID fallback, so the register ID is shown as
                    // stored, even when it is the text null.
                    terceiroTV.setText("Rota Facil ID: 301" + id_register);
                }

                break;
            default:
                Log.e("Preference", "Unknown Provider: " + provider);

                // The flag is cleared before the dialog appears, so the next onCreate sends the
                // user to Login whichever dialog button is pressed.
                preferences.edit().putBoolean("islogado", false).apply();
                Toast toast = Toast.makeText(this, "Erro no login, por favor, entre novamente", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // callCadastro never reads its view argument; the button lookup only fills the
                // parameter.
                callCadastro(findViewById(R.id.buttonCallCadastro));

                break;
        }
    }

    /**
     * Asks for confirmation before signing out. Only Sair clears the flag and starts Login; the
     * other button just closes the dialog.
     */
    public void callCadastro(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Deseja realmente Sair?" +
                " Ao sair você não poderá chamar mototaxistas até fazer login novamente")
                .setCancelable(true)
                .setPositiveButton("Sair", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        preferences.edit().putBoolean("islogado", false).apply();
                        startActivity(new Intent(ClienteProfile.this, Login.class));
                    }
                }).setNegativeButton("continuar logado ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }


}
