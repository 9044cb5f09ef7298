/*
 * Registers a passenger through a Facebook login, then a phone number, then a POST to the app
 * server. onCreate registers a callback and starts the login. onActivityResult hands the login
 * result to that callback. A successful callback fills the profile fields and shows the phone
 * frame. The frame's button triggers facebookLoginRequest. Login failures go through
 * facebookIntent, which relaunches the login up to twice. Network failures retry the POST up to
 * three attempts. On a "noerror" reply the profile is stored in the default SharedPreferences and
 * MapsActivity is started.
 */
package com.dorrotro.passageiro.activities.cadastro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.viewAndLayouts.Mask;
import com.dorrotro.passageiro.web.CustomJsonObjectRequest;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CadastroFacebook extends Activity{

    /**
     * Receives the login result from onActivityResult and passes it to the callback registered in
     * onCreate, so it must exist before any result arrives.
     */
    public CallbackManager callbackManager;
    private RequestQueue rq;
    private SharedPreferences preferences;
    private EditText celularETFrame;
    private FrameLayout celularFL;

    /**
     * Rebuilt on every facebookLoginRequest call, so each retry sends the current field values.
     */
    private Map<String, String> params; // parametros post para o servidor
    private String url = "https://www.app-server.example/zhfldmvhwbd/passageiro/passageiro_register.php";
    /**
     * Counts calls to facebookIntent: calls made at 0 and 1 relaunch the login, and the call made
     * at 2 gives up.
     */
    private int facebookFlag = 0;

    private String firstName = "";
    private String name = "";
    private String link = "";
    private String id_social = "";
    private String image_url = "";
    /**
     * Set only by onClick, just before the first request, after Mask.unmask has been applied.
     */
    private String celular;

    @Override
    public void onBackPressed() {
        // Back only has an effect while the phone frame is shown; super is not called, so in any
        // other state the key is ignored.
        if(celularFL.getVisibility() == View.VISIBLE){
            celularFL.setVisibility(View.GONE);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cadastro_facebook);
        rq                       = Volley.newRequestQueue(this);
        preferences              = PreferenceManager.getDefaultSharedPreferences(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager          = CallbackManager.Factory.create();
        celularETFrame           = (EditText) findViewById(R.id.editTextCadastreseCelularFrameLayout);
        // Attaches a watcher built from the pattern so the typed number follows the
        // "(##)#####-####" layout.
        celularETFrame.addTextChangedListener(Mask.insert("(##)#####-####",celularETFrame));
        celularFL                = (FrameLayout) findViewById(R.id.frameLayoutCadastroCelular);

        // The callback must be registered before the login starts on the next line, or the first
        // result would have no handler.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Profile profile = Profile.getCurrentProfile();
                        // Right after a first login the profile may not be loaded yet: ask again.
                        if (profile == null) {
                            facebookIntent();
                            return;
                        }
                        firstName = profile.getFirstName();
                        name = profile.getName();
                        // The link and id are captured here because both facebookLoginRequest and
                        // facebookSaveSharedPreferenceAndCallMain read them later.
                        link = profile.getLinkUri().toString();
                        id_social = profile.getId();
                        // The registration POST does not start here; it waits for the user to
                        // confirm a phone number in this frame.
                        celularFL.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        facebookIntent();

                    }
                }
        );
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * The counter is incremented after the check, so the sequence is: first failure retries (0→1),
     * second retries (1→2), third shows the toast and finishes.
     */
    private void facebookIntent() {
        if(facebookFlag < 2){
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }else{
            Toast toast = Toast.makeText(this, "Erro ao Conectar com o Facebook, tente novamente ou cadastro Manual", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }
        facebookFlag++;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data is forwarded inside try; if the callback manager throws, the
        // failure counts as one login failure.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Log.e("FacebookLogin","resultCode == RESULT_OK && data != null)");
            try{
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }catch(Exception error){
                facebookIntent();
            }
        }else if (resultCode == Activity.RESULT_CANCELED){
            // The user closed the login: the callback's onCancel closes this screen.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }else{
            // Any result code other than OK or CANCELED, or OK without data, is treated as a
            // failed login and goes to the retry counter.
            facebookIntent();
        }
    }

    // depois que o usuario coloca celular efetua o cadastro
    private void facebookLoginRequest(final int FLAG) {
        // FLAG is the attempt number. onClick passes 1, and the error listener recurses with
        // FLAG+1 while FLAG<=2, so at most three POSTs are sent (FLAG 1, 2, 3).
        params = new HashMap<>();
        params.put("provider", "facebook");
        params.put("id_social", id_social);
        params.put("nome", removerAcentos(name));
        params.put("profile_url", link);
        // The image_url parameter carries only the Facebook id. The full picture URL is built
        // later, in facebookSaveSharedPreferenceAndCallMain.
        params.put("image_url", "" +id_social);
        params.put("first_name", removerAcentos(firstName));
        params.put("celular",celular);
        params.put("key", "YOUR_FACEBOOK_LOGIN_KEY");
        // If no token was saved, the literal text "null" is sent, not an empty value.
        String token = preferences.getString("gcmtoken","null");
        params.put("token",token);


        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST,url,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Script", "Login Manual SUCCESS: " + response);

                try {
                    // A reply without an "error" key throws JSONException and lands in the catch
                    // below, which shows the connection toast. Any value other than the three
                    // checked strings does nothing, and the screen stays open.
                    String error = response.getString("error");

                    if (error.equals("noerror")) {
                        Toast toast = Toast.makeText(CadastroFacebook.this, "Bem Vindo " + firstName + " =)", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // If "id_register" is missing, the welcome toast has already shown, but
                        // the catch still fires and closes the screen without starting the map.
                        facebookSaveSharedPreferenceAndCallMain(response.getString("id_register"));

                        // Começar a activity mapa
                        Intent intentMap = new Intent(CadastroFacebook.this, MapsActivity.class);
                        // The activity does not finish here, so it stays in the back stack behind
                        // MapsActivity.
                        startActivity(intentMap);

                    } else if (error.equals("banido")) {
                        Toast toast = Toast.makeText(CadastroFacebook.this, "Usuário Banido", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        finish();
                    } else if (error.equals("error")) {
                        Toast toast = Toast.makeText(CadastroFacebook.this, "Erro ao se conectar", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        finish();
                    }
                } catch (JSONException e) {
                    Toast toast = Toast.makeText(CadastroFacebook.this, "Erro, verifique sua conexão", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(FLAG<=2){
                    facebookLoginRequest(FLAG + 1);
                }else{
                    Toast toast = Toast.makeText(CadastroFacebook.this, "Erro ao se conectar, verifique sua conexão de internet", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    finish();
                }
            }
        });
        // Volley's own retries are set to zero, so every retry comes from the FLAG recursion. Each
        // attempt waits up to MY_SOCKET_TIMEOUT_MS.
        request.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1f));
        request.setTag("tag");
        rq.add(request);
    }

    /**
     * 4000 ms per attempt, so three failed attempts take at least about 12 seconds before the
     * error toast appears.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 4000;

    // Login facebook Salvar as preferencias
    private void facebookSaveSharedPreferenceAndCallMain(String id_register){
        // Each value uses its own edit/apply. islogado is written last, after the id_register it
        // depends on.
        preferences.edit().putString("provider", "facebook").apply();
        preferences.edit().putString("nome",name).apply();
        preferences.edit().putString("id_social",id_social).apply();
        preferences.edit().putString("profileUrl",link).apply();
        // Built from id_social with the large picture type; this is the value other screens read
        // as "imageUrl".
        String imageUrl = "http://graph.facebook.com/" + id_social + "/picture?type=large";
        preferences.edit().putString("imageUrl",imageUrl).apply();
        preferences.edit().putString("id_register",id_register).apply();
        preferences.edit().putBoolean("islogado",true).apply();
    }

    public static String removerAcentos(String str) {
        // NFD splits each accented letter into a base letter plus a combining mark, and the regex
        // then drops every non-ASCII char. For example, "João" becomes "J","o","a","~","o" and
        // then "Joao".
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }


    // button da FrameLayout celular
    public void onClick(View v){
        // adiciona o celular para cha,ada da callbak para cadastrar
        if(v.getId() == R.id.buttonCadastroCelular){
            // Looks up the same view held in celularETFrame, so the text typed into the masked
            // field is the one read.
            EditText editText = (EditText) findViewById(R.id.editTextCadastreseCelularFrameLayout);
            celular = editText.getText().toString();
            celular = Mask.unmask(celular);
            celularFL.setVisibility(View.GONE);
            // Hiding the frame first means the button cannot be pressed again while the request is
            // in flight.
            facebookLoginRequest(1); // faz o request com flag 1 contando 1a tentativa
        }
    }
}
