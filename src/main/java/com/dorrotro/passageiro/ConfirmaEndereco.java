/*
 * Lets the user check and complete a delivery address before an order is confirmed. onCreate
 * copies the address fields and coordinates from the launching Intent into public fields. When
 * street, number and neighbourhood all arrived, it pre-fills the three editable boxes. The
 * islogado click handler then checks the boxes in a fixed order. It either shows the first failure
 * as a centred long Toast, or packs the edited text with the stored city, state, country, postcode
 * and coordinates into a Bundle and starts ConfirmaPedido.
 */
package com.dorrotro.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ConfirmaEndereco extends Activity {

    private final int IS_LOGADO_CADASTRO_INTENT_KEY = 1;
    public String rua = null;
    public String numero= null;
    public String bairro = null;
    public String cidade;
    public String pais;
    public String estado;
    public String cep;
    /**
     * Latitude and longitude; Bundle.getDouble yields 0.0 for a missing key, so absent extras
     * leave both at zero.
     */
    public double lat;
    public double log;

    public String nome;
    public String nomeId;
    public String dispositivoId;
    public long hora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirma_endereco);

        Intent i = getIntent();
        if (i != null) {

            Bundle b = i.getExtras();
            if (b != null) {

                rua = b.getString("rua");
                numero = b.getString("numero");
                bairro = b.getString("bairro");
                cidade = b.getString("cidade");
                pais = b.getString("pais");
                estado = b.getString("estado");
                cep = b.getString("cep");
                lat = b.getDouble("lat");
                log = b.getDouble("log");
            }
        }

        // Pre-fill happens only when all three strings arrived; if any is missing, the boxes keep
        // their layout content and the user types the address.
        if (rua != null && numero != null && bairro != null) {

            EditText variableEditTextNumero;
            EditText variableEditTextRua;
            EditText variableEditTextBairro;

            variableEditTextNumero = (EditText) findViewById(R.id.editTextConfirmaNumero);
            variableEditTextRua = (EditText) findViewById(R.id.editTextConfirmaRua);
            variableEditTextBairro = (EditText) findViewById(R.id.editTextConfirmaBairro);

            variableEditTextNumero.setText(numero);
            variableEditTextRua.setText(rua);
            variableEditTextBairro.setText(bairro);
        }
    }

    /**
     * Click handler wired from the layout; its View argument is not read. Each click ends in
     * exactly one outcome: an error Toast or navigation.
     */
    public void islogado(View view) {

        EditText variableEditTextNumero;
        EditText variableEditTextRua;
        EditText variableEditTextBairro;
        EditText variableEditTextNotas;
        EditText variableEditTextReferencia;

        variableEditTextNumero = (EditText) findViewById(R.id.editTextConfirmaNumero);
        variableEditTextRua = (EditText) findViewById(R.id.editTextConfirmaRua);
        variableEditTextBairro = (EditText) findViewById(R.id.editTextConfirmaBairro);

        variableEditTextNotas = (EditText) findViewById(R.id.editTextNotas);
        variableEditTextReferencia = (EditText) findViewById(R.id.editTextReferencia);

        int tempo = Toast.LENGTH_LONG;
        String comando = null;

        // The checks form an else-if chain, so only the first failure is reported, and they
        // measure trimmed text: "Av 1" (4 chars) fails here, while "Rua A" passes.
        if (variableEditTextRua.getText().toString().trim().length() < 5) {

            comando = "Verifique o nome da rua";
        } else if (variableEditTextBairro.getText().toString().trim().length() <= 2) {

            // The neighbourhood needs at least three non-blank characters: "Sé" fails, "Sul"
            // passes.
            comando = "Verifique o nome do bairro";

        } else if (variableEditTextNumero.getText().toString().trim().length() == 0 && variableEditTextReferencia.getText().toString().trim().length() < 2) {
            // The number may be blank only when a reference of two or more trimmed characters is
            // given; a blank number with reference "A" lands here.
            comando = "Digite um Numero ou uma Referencias";

        } else if (variableEditTextNumero.getText().toString().contains("-")) {

            // This tests the untrimmed number, so "10-20" is rejected. It is reached only after
            // the number-or-reference check passed.
            comando = "O numero da casa não pode ser um intervalo";

        } else {

            Intent vaparaALoja = new Intent(this, ConfirmaPedido.class);

            // build the message
            Bundle b = new Bundle();
            // Values are sent as typed, untrimmed, even though validation trimmed them.
            b.putString("rua", variableEditTextRua.getText().toString());
            b.putString("numero", variableEditTextNumero.getText().toString());
            b.putString("bairro", variableEditTextBairro.getText().toString());

            b.putString("notas", variableEditTextNotas.getText().toString());
            b.putString("referencias", variableEditTextReferencia.getText().toString());

            // City, state, country, postcode and coordinates cannot be edited on this screen, so
            // the values read in onCreate are passed through unchanged.
            b.putString("cidade", this.cidade);
            b.putString("estado", this.estado);
            b.putString("pais", this.pais);
            b.putString("cep", this.cep);
            b.putDouble("lat", this.lat);
            b.putDouble("log", this.log);
            // Longitude goes out under both "log" and "lng" with the same value.
            b.putDouble("lng", this.log);
            b.putLong("hora", this.hora);
            b.putString("dispositivoId", dispositivoId);
            b.putString("nome", nome);
            b.putString("nomeId", nomeId);

            vaparaALoja.putExtras(b);
            startActivity(vaparaALoja);
        }

        // comando stays null only on the success branch, so a Toast appears exactly when
        // validation failed.
        if (comando != null) {
            Toast toast = Toast.makeText(getApplicationContext(), comando, tempo);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
