/*
 * Entry screen for signing up, with three routes chosen by the clicked view. The Facebook and
 * Google buttons only start their own activities, the Google one with the status extra that
 * CadastroGoogle requires. The manual route reads the form and checks it field by field in
 * verificaViewCadastroManual. Only when every check passes does it call cadastroManual, which
 * shows a wait dialog and posts the form. A "noerror" answer saves the login through
 * saveSharedPreferenceManual and opens MapsActivity, and the dialog field is shared with onDestroy
 * so that a pending wait can close along with the screen.
 */
package com.dorrotro.passageiro.activities.cadastro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.viewAndLayouts.Mask;
import com.dorrotro.passageiro.web.CustomJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks in the single onClick switch, keyed on view ids.
 */
public class Login extends Activity implements View.OnClickListener {

    private RequestQueue rq;
    private SharedPreferences preferences;
    /**
     * Kept in a field because both response callbacks and onDestroy dismiss it; it stays null
     * until the first submission.
     */
    private ProgressDialog dialog;

    /**
     * Rebuilt on every submission, so values from an earlier attempt never carry over.
     */
    private Map<String, String> params; // parametros post para o servidor

    /**
     * Filled from the form on each submit attempt; id_register comes only from a successful
     * answer.
     */
    private String nome, email, senha, celular, confirmaSenha, id_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One queue per screen, used by cadastroManual.
        rq = Volley.newRequestQueue(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.cadastro_new);
    }

    @Override
    protected void onDestroy() {
        // The sign-up's answer may come after this screen is gone (left or rotated): its wait
        // dialog goes with the screen, and the answer's dismiss() then does nothing. The request
        // stays, since the server may already have made the account that the answer saves.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.manual_login:
                verificaViewCadastroManual();
                break;

            case R.id.facebook_login:
                Intent intent = new Intent(this,CadastroFacebook.class);
                startActivity(intent);
                break;

            case R.id.google_login:
                Bundle bundle = new Bundle();
                // CadastroGoogle closes itself unless this extra is 1, so the Google route needs
                // it.
                bundle.putInt("status", 1);
                Intent intent2 = new Intent(this,CadastroGoogle.class).putExtras(bundle);
                startActivity(intent2);
                break;

            // adiciona o celular para cha,ada da callBack
            case R.id.buttonCadastroCelular:
                EditText celularET = (EditText) findViewById(R.id.editTextCadastreseCelularFrameLayout);
                // Kept only in the field; a later manual submit replaces it with the value of the
                // form's own phone field.
                celular = celularET.getText().toString();
                celular = Mask.unmask(celular);

                break;
        }
    }

    // Verificar view cadastro manual
    private void verificaViewCadastroManual(){

        // Every field is read afresh on each attempt and nothing is trimmed, so surrounding spaces
        // count toward the lengths checked below.
        EditText nomeET = (EditText) findViewById(R.id.editTextCadastreseNome);
        nome = nomeET.getText().toString();

        EditText emailET = (EditText) findViewById(R.id.editTextCadastreseEmail);
        email = emailET.getText().toString();

        EditText senhaET = (EditText) findViewById(R.id.editTextCadastreseSenha);
        senha = senhaET.getText().toString();

        EditText celularET = (EditText) findViewById(R.id.editTextCadastreseCelular);
        celular = celularET.getText().toString();
        // Once the mask is stripped only digits remain, so the 11-character check below counts
        // digits: "(11)98765-4321" becomes 11 characters.
        celular = Mask.unmask(celular);

        EditText confirmasenhaET = (EditText) findViewById(R.id.editTextCadastreseConfirmaSenha);
        confirmaSenha = confirmasenhaET.getText().toString();

        // Verificar os dados Enviado
        // Verifica se o email esta em branco

        if(email.length()>0){
            String expressionEmailValidacao = "";
            Pattern pattern;
            Matcher matcher;
            pattern = Pattern.compile(expressionEmailValidacao, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(email);
            //Check Email, verificar se tem @ e . e não tem espaço
            if(!email.contains("@") || !email.contains(".") || email.contains(" ")){
                // alerta de email incorreto
                alertDadosIncorretos("email_invalido");

               // verifica senha
            }else if(senha.length() < 4){
                // The checks run in order and only the first failure is shown: "ana@mail" fails on
                // the missing dot before the password is looked at, and a three-character password
                // with a valid email stops here.
                alertDadosIncorretos("senha_curta");
                // confirma senha se esta correta

                /*
                 * Caso as senhas não batarem
                 */
            }else if(senha.compareTo(confirmaSenha) != 0){
                // compareTo returns 0 only for identical strings, so case and trailing spaces must
                // match as well.
                alertDadosIncorretos("senha_nao_batem");
                // verificar se o nome foi digitado
            }else if(nome.length()<2){
                // A one-letter name such as "A" is refused; two characters pass.
                alertDadosIncorretos("nome");
                // Verificar celular
            }else if(celular.length() < 11){
                // The phone failure toasts directly rather than through alertDadosIncorretos;
                // "(11)9876-5432" unmasks to 10 digits and stops here.
                Toast.makeText(this,"Verifique o numero do seu celular", Toast.LENGTH_SHORT).show();
            }else{
                // Reached only when every check passes; the password is passed in, while the other
                // fields are read from the instance.
                cadastroManual(senha);
            }


            //Caso não coloque o email
        }else if(email.length() == 0){
            // Reached only with an empty email, since any longer one went into the first branch.
            alertDadosIncorretos("email_vazio");
        }
    }

    // Alertas do cadastro
    private void alertDadosIncorretos(String flag) {
        // Flags not listed here show nothing; the callers above pass only these five.
        switch (flag){
            // Alerta caso email em branco
            case "email_vazio":
                Toast.makeText(this,"O Email está em branco!",Toast.LENGTH_SHORT).show();
                break;
            // Alerta caso email esteja incorreto
            case "email_invalido":
                Toast.makeText(this,"Email invalido!",Toast.LENGTH_SHORT).show();
                break;
            case "senha_curta":
                Toast.makeText(this, "A Senha Deve Ter no Mínimo 4 Caracteres", Toast.LENGTH_LONG).show();
                break;
            case "senha_nao_batem":
                Toast.makeText(this, "As Senhas Não Conferem!", Toast.LENGTH_SHORT).show();
                break;
            case "nome":
                Toast.makeText(this, "Digite Seu Nome!", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // Cadastro Manual de Usuario
    private void cadastroManual(String senha) {

        params = new HashMap<>();

        params.put("email", email);
        params.put("nome", nome);
        params.put("celular", celular);
        params.put("pasword", senha);
        params.put("senha", senha);
        params.put("provider", "manual");
        params.put("key", "YOUR_REGISTER_MANUAL_KEY");
        // Falls back to the literal "null" when no push token has been stored.
        String token = preferences.getString("gcmtoken","null");
        params.put("token",token);

        // The last two arguments make the progress determinate and cancelable; cancelling hides
        // the dialog, but the request keeps going and its answer is still handled.
        dialog = ProgressDialog.show(this,"Aguarde um Pouco","Enviando Informações ...", false, true);
        dialog.setIcon(R.mipmap.ic_yellow);
        dialog.setCancelable(true);
        dialog.show();

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST,"https://www.app-server.example/zhfldmvhwbd/passageiro/passageiro_register.php",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first, so the wait closes on every answer, whether it parses or not.
                dialog.dismiss();
                try {
                    String error = response.getString("error");

                    // Values other than "noerror" and "email" only close the wait and leave the
                    // form as it was.
                    if (error.equals("noerror")){
                        id_register = response.getString("id_register");
                        // Saving runs before the map starts, so MapsActivity finds islogado
                        // already true.
                        saveSharedPreferenceManual();

                        // Começar a activity mapa
                        Intent intentMap = new Intent(Login.this, MapsActivity.class);
                        startActivity(intentMap);


                    // Se existir o email
                    }else if(error.equals("email")){
                        Toast toast = Toast.makeText(Login.this, "EMAIL já Cadastrado", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }

                } catch (JSONException e) {
                    // A reply missing the "error" key, or a "noerror" reply without "id_register",
                    // lands here; the form stays open for another try.
                    e.printStackTrace();
                    Toast toast = Toast.makeText(Login.this, "Desculpe, um erro inesperado aconteceu", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast toast = Toast.makeText(Login.this, "Erro, verifique sua conexão", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                // A network failure or a reply that is not JSON closes the whole screen, whereas a
                // duplicate email leaves the form open for correction.
                finish();
            }
        });
        request.setTag("tag");
        rq.add(request);
    }

    // Cadastro manual: salvar as preferencias
    private void saveSharedPreferenceManual(){
        // Six separate editors, each applied; the stored result is the same as one batched write,
        // and unlike the Google path the phone is kept.
        preferences.edit().putString("provider", "manual").apply();
        preferences.edit().putBoolean("islogado",true).apply();
        preferences.edit().putString("nome",nome).apply();
        preferences.edit().putString("email",email).apply();
        preferences.edit().putString("celular",celular).apply();
        preferences.edit().putString("id_register",id_register).apply();

        // The welcome message uses the name exactly as typed.
        Toast toast = Toast.makeText(Login.this,"Bem Vindo " +nome+ " :)", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
