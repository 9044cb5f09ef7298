/*
 * Registers a passenger through a Google account in three steps. onCreate checks that the starting
 * intent carries the extra "status" equal to 1 and, if so, launches the Google sign-in screen for
 * a result; any other value closes the activity at once. onActivityResult copies the account's id,
 * name, email and photo into fields and reveals the phone panel, while a failed or cancelled
 * sign-in closes it. The panel's button reaches onClick, which unmasks the phone and posts every
 * field to the register script. The answer either saves the login to the default preferences and
 * opens MapsActivity, or shows a toast and closes.
 */
package com.dorrotro.passageiro.activities.cadastro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.viewAndLayouts.Mask;
import com.dorrotro.passageiro.web.CustomJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-up. With the "status" extra 1 it asks for the Google sign-in, then for the phone in
 * the masked panel, and registers the account on the server as provider google.
 */
public class CadastroGoogle extends Activity {

    /**
     * Request code that ties the sign-in result back to onActivityResult; results that arrive
     * under any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    private RequestQueue rq;
    private SharedPreferences preferences;
    /**
     * Phone panel, shown after a successful sign-in and hidden again once the number is submitted.
     */
    private FrameLayout celularFL;

    private String url = "https://www.app-server.example/zhfldmvhwbd/passageiro/passageiro_register.php";

    /**
     * The account fields start empty and are filled in onActivityResult before the panel appears;
     * googleLoginRequest and googleSaveSharedPreference read them later.
     */
    private String firstName = "";
    private String name = "";
    private String email = "";
    private String link = "";
    private String id_social = "";
    private String image_url = "";
    /**
     * Stays null until the panel's button is pressed, which sets it just before the request is
     * built.
     */
    private String celular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_facebook);
        rq          = Volley.newRequestQueue(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        EditText celularETFrame = (EditText) findViewById(R.id.editTextCadastreseCelularFrameLayout);
        // The watcher lays typed digits into "(##)#####-####", so the field holds at most 11
        // digits, which onClick strips back to bare digits.
        celularETFrame.addTextChangedListener(Mask.insert("(##)#####-####", celularETFrame));
        celularFL   = (FrameLayout) findViewById(R.id.frameLayoutCadastroCelular);

        // Login starts this screen with status 1; opened any other way, with the extra missing and
        // so read as 0, the screen ends without signing in.
        if (getIntent().getIntExtra("status", 0) == 1) {
            // requestEmail makes the account carry the email that the register call and the saved
            // preferences need.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            // The client only serves to build the sign-in intent; the outcome comes back through
            // onActivityResult under RC_SIGN_IN.
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                id_social = account.getId();
                name = account.getDisplayName();
                // The first word of the display name: "Ana Maria Souza" gives "Ana", which is used
                // in the welcome toast and sent as first_name.
                firstName = name.split(" ")[0];
                email = account.getEmail();
                link = "https://plus.google.com/" + id_social;
                Uri photo = account.getPhotoUrl();
                // An account without a photo sends and saves an empty image_url instead of null.
                image_url = photo != null ? photo.toString() : "";
                // Only a successful sign-in reaches the phone step; registration waits for the
                // panel's button.
                celularFL.setVisibility(View.VISIBLE);
            } else {
                // sign-in cancelado ou falhou
                finish();
            }
        }
    }

    // depois que o usuario coloca celular efetua o cadastro
    private void googleLoginRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("provider", "google");
        params.put("id_social", id_social);
        // Names pass through CadastroFacebook.removerAcentos before they are sent, while the saved
        // preferences keep the name as received.
        params.put("nome", CadastroFacebook.removerAcentos(name));
        params.put("email", email);
        params.put("profile_url", link);
        params.put("image_url", image_url);
        params.put("first_name", CadastroFacebook.removerAcentos(firstName));
        params.put("celular", celular);
        params.put("key", "YOUR_GOOGLE_LOGIN_KEY");
        // The push token stored under "gcmtoken"; if none is stored yet, the literal text "null"
        // is sent.
        params.put("token", preferences.getString("gcmtoken", "null"));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Script", "Login Google SUCCESS: " + response);

                try {
                    String error = response.getString("error");

                    // Only these three values are handled; any other value leaves the screen open
                    // with the panel already hidden.
                    if (error.equals("noerror")) {
                        toast("Bem Vindo " + firstName + " =)");
                        // The preferences are written before MapsActivity starts, so the map opens
                        // with islogado already true.
                        googleSaveSharedPreference(response.getString("id_register"));
                        startActivity(new Intent(CadastroGoogle.this, MapsActivity.class));
                    } else if (error.equals("banido")) {
                        toast("Usuário Banido");
                        finish();
                    } else if (error.equals("error")) {
                        toast("Erro ao se conectar");
                        finish();
                    }
                } catch (JSONException e) {
                    toast("Erro, verifique sua conexão");
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure, or an answer that CustomJsonObjectRequest cannot parse as
                // JSON, lands here and closes the screen; the Google sign-up must then be started
                // again.
                toast("Erro ao se conectar, verifique sua conexão de internet");
                finish();
            }
        });
        // The tag lets the queue cancel this request as a group through cancelAll.
        request.setTag("tag");
        rq.add(request);
    }

    private void toast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        // Centres the toast instead of leaving it at the platform's default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Login google: salvar o que o perfil le
    private void googleSaveSharedPreference(String id_register) {
        // One editor and one apply write all the keys together; unlike the manual sign-up, the
        // phone number is not stored.
        preferences.edit()
                .putString("provider", "google")
                .putString("nome", name)
                .putString("email", email)
                .putString("profileUrl", link)
                .putString("imageUrl", image_url)
                .putString("id_social", id_social)
                .putString("id_register", id_register)
                .putBoolean("islogado", true)
                .apply();
    }

    // button da FrameLayout celular
    public void onClick(View v) {
        // Only the phone button's id is acted on; clicks from other views do nothing.
        if (v.getId() == R.id.buttonCadastroCelular) {
            EditText editText = (EditText) findViewById(R.id.editTextCadastreseCelularFrameLayout);
            // Unmasking turns "(21)91234-5678" into "21912345678"; no length check is made here,
            // unlike on the manual form.
            celular = Mask.unmask(editText.getText().toString());
            // Hiding the panel before posting means its button cannot be pressed again while the
            // request is pending.
            celularFL.setVisibility(View.GONE);
            googleLoginRequest();
        }
    }
}
