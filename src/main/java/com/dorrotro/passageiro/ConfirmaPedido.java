/*
 * Shows the confirmed address, lets the user pick change and a payment method in two overlay
 * panels, and starts the motorcycle search. onCreate reads the address extras sent by
 * ConfirmaEndereco into fields and copies them into a Corrida object. It then fills the address,
 * notes and reference TextViews. The payment and change panels are FrameLayouts shown and hidden
 * by click handlers, and two boolean flags mirror their visibility so onBackPressed can close an
 * open panel before leaving. mudaTroco turns the checked radio button into TROCO_PARA, and
 * buscarMoto packs address, coordinates, change and notes into a Bundle for BuscaMoto.
 */
package com.dorrotro.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrotro.passageiro.activities.corrida.BuscaMoto;
import com.dorrotro.passageiro.activities.corrida.Corrida;

public class ConfirmaPedido extends Activity {

    /**
     * Each flag is set in the same step that shows or hides its panel; onBackPressed relies on
     * these flags rather than querying the views.
     */
    private boolean isFrameLayoutPaymentVisible = false;
    private boolean isFrameLayoutTrocoVisible = false;

    public String rua;
    public String numero;
    public String bairro;
    public String cidade;
    public String pais;
    public String estado;
    public String cep;
    public double lat;
    public double log;
    public String notas = "";
    public String referencias = "";
    /**
     * Amount in whole reais the customer needs change for, where 0 means exact money; only
     * mudaTroco updates it.
     */
    public int TROCO_PARA = 0;
    /**
     * Built in onCreate and filled from the same extras as the fields.
     */
    private Corrida corrida;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirma_pedido);

        corrida = new Corrida();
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
                // getString returns null for an absent key, which replaces the "" defaults, so
                // later code tests notas and referencias for null as well as empty.
                notas = b.getString("notas");
                referencias = b.getString("referencias");

                corrida.setRua(rua);
                corrida.setNumero(numero);
                corrida.setBairro(bairro);
                corrida.setCidade(cidade);
                corrida.setPais(pais);
                corrida.setEstadoFederativo(estado);
                corrida.setCep(cep);
                corrida.setNotas(notas);
                corrida.setReferencia(referencias);
                corrida.setUserLatitude(lat);
                corrida.setUserLongitude(log);

            }
        }

        // The address, notes and reference lines are filled only when street and neighbourhood are
        // present.
        if (rua != null && bairro != null) {

            TextView variableTextViewConfirmaPedido = (TextView) findViewById(R.id.textViewEndereco);

            // From ConfirmaEndereco the number always arrives as a string, possibly empty, so "Rua
            // A", "" and "Centro" render as "Rua A,  - Centro". The reference branch runs only
            // when the number key is absent.
            if (numero != null) {
                variableTextViewConfirmaPedido.setText(rua + ", " + numero + " - " + bairro);
            } else if (referencias != null) {
                variableTextViewConfirmaPedido.setText(rua + ",  - " + bairro);
            }
            if (notas != null && !notas.isEmpty()) {

                TextView variableTextViewConfirmaNotas = (TextView) findViewById(R.id.textViewNotas);
                variableTextViewConfirmaNotas.setText("Notas: " + notas);
            }
            if (referencias != null && !referencias.isEmpty()) {

                TextView variableTextViewConfirmaReferencia = (TextView) findViewById(R.id.textViewReferencia);
                variableTextViewConfirmaReferencia.setText("Referência: " + referencias);
            } else {

                // With no reference, the label turns red and reads "Sem Referências".
                TextView variableTextViewConfirmaReferencia = (TextView) findViewById(R.id.textViewReferencia);
                variableTextViewConfirmaReferencia.setTextColor(Color.RED);
                variableTextViewConfirmaReferencia.setText("Sem Referências");
            }
        }
    }

    /**
     * Back closes the change panel first, then the payment panel, and finishes the activity only
     * when neither is open; with both flags true, one press closes only the change panel.
     */
    @Override
    public void onBackPressed() {

        FrameLayout variableFrameLayoutPayment = (FrameLayout) findViewById(R.id.FrameLayoutPayment);
        FrameLayout variableFrameLayoutTorco = (FrameLayout) findViewById(R.id.FrameLayoutTroco);
        if (isFrameLayoutTrocoVisible == true) {

            // Closing the change panel with Back commits the selected radio button, just as
            // tapping the panel does.
            mudaTroco();
            variableFrameLayoutTorco.setVisibility(View.GONE);
            isFrameLayoutTrocoVisible = false;

        } else if (isFrameLayoutPaymentVisible == true) {

            variableFrameLayoutPayment.setVisibility(View.GONE);
            isFrameLayoutPaymentVisible = false;
        } else {
            this.finish();
        }
    }

    /**
     * Tapping the payment overlay dismisses it without choosing a method.
     */
    public void onCLiqueFrameLayoutPayment(View view) {

        FrameLayout variableFrameLayoutPayment = (FrameLayout) findViewById(R.id.FrameLayoutPayment);
        isFrameLayoutPaymentVisible = false;
        variableFrameLayoutPayment.setVisibility(View.GONE);
    }

    public void onCLiqueFrameLayoutTroco(View view) {

        FrameLayout variableFrameLayoutTorco = (FrameLayout) findViewById(R.id.FrameLayoutTroco);
        mudaTroco();
        variableFrameLayoutTorco.setVisibility(View.GONE);
        isFrameLayoutTrocoVisible = false;
    }

    /**
     * Maps the checked radio button to a label in textView23 and a TROCO_PARA amount; for example,
     * radioButtonTrocoPra50 gives "R$ 50" and 50.
     */
    private void mudaTroco() {

        RadioGroup variableRadioGroupTroco = (RadioGroup) findViewById(R.id.radioGroupTroco);
        TextView variableTextView = (TextView) findViewById(R.id.textView23);
        switch (variableRadioGroupTroco.getCheckedRadioButtonId()) {

            case R.id.radioButtonTrocado:

                variableTextView.setText("Está Trocado");
                TROCO_PARA = 0;
                break;

            case R.id.radioButtonTrocoPra10:

                variableTextView.setText("R$ 10");
                TROCO_PARA = 10;
                break;

            case R.id.radioButtonTrocoPra20:

                variableTextView.setText("R$ 20");
                TROCO_PARA = 20;
                break;

            case R.id.radioButtonTrocoPra50:

                variableTextView.setText("R$ 50");
                TROCO_PARA = 50;
                break;

            case R.id.radioButtonTrocoPra100:

                variableTextView.setText("R$ 100");
                TROCO_PARA = 100;
                break;

            // getCheckedRadioButtonId returns -1 when nothing is checked, which lands here and
            // keeps the previous label and amount.
            default:
                break;
        }
    }

    public void onCLiqueEditPayment(View view) {

        FrameLayout variableFrameLayoutPayment = (FrameLayout) findViewById(R.id.FrameLayoutPayment);
        isFrameLayoutPaymentVisible = true;
        variableFrameLayoutPayment.setVisibility(View.VISIBLE);
    }

    public void onCLiqueEditTroco(View view) {

        FrameLayout variableFrameLayoutTroco = (FrameLayout) findViewById(R.id.FrameLayoutTroco);
        isFrameLayoutTrocoVisible = true;
        variableFrameLayoutTroco.setVisibility(View.VISIBLE);
    }

    public void onCLiqueCreditCard(View view) {

        formaDePagamentoEscolhida(Corrida.PAYMENT_METHOD_CREDIT_CARD);
    }

    public void onCLiqueDebitCard(View view) {

        formaDePagamentoEscolhida(Corrida.PAYMENT_METHOD_DEBIT_CARD);
    }

    public void onCLiquePayPal(View view) {

        formaDePagamentoEscolhida(Corrida.PAYMENT_METHOD_PAYPAL);

    }

    public void onCLiqueCreditAppCredit(View view) {

        formaDePagamentoEscolhida(Corrida.PAYMENT_METHOD_APP);
    }

    public void onCLiqueCach(View view) {

        formaDePagamentoEscolhida(Corrida.PAYMENT_METHOD_CASH);
    }

    public void onCLiqueBoleto(View view) {

        formaDePagamentoEscolhida(Corrida.PAYMENT_METHOD_BOLETO);
    }


    /**
     * Hides the payment panel and shows a short centred Toast. Only PAYMENT_METHOD_CASH replaces
     * the default "Ainda Não Liberada" text with the success message.
     */
    public void formaDePagamentoEscolhida(int formaDePagamento) {

        String comando = "Forma de Pagamento Ainda Não Liberada";
        // One Toast is built up front and each case only shows it, so the cash case must call
        // setText before show to change the message.
        Toast toast = Toast.makeText(getApplicationContext(), comando, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        FrameLayout variableFrameLayoutPayment = (FrameLayout) findViewById(R.id.FrameLayoutPayment);
        variableFrameLayoutPayment.setVisibility(View.GONE);
        switch (formaDePagamento) {

            case Corrida.PAYMENT_METHOD_CREDIT_CARD:

                // CREDIT CARD
                variableFrameLayoutPayment.setVisibility(View.GONE);
                isFrameLayoutPaymentVisible = false;
                toast.show();
                break;

            case Corrida.PAYMENT_METHOD_DEBIT_CARD:

                // DEBIT CARD
                variableFrameLayoutPayment.setVisibility(View.GONE);
                isFrameLayoutPaymentVisible = false;
                toast.show();
                break;

            case Corrida.PAYMENT_METHOD_PAYPAL:

                // PAYPAL
                variableFrameLayoutPayment.setVisibility(View.GONE);
                isFrameLayoutPaymentVisible = false;
                toast.show();
                break;

            case Corrida.PAYMENT_METHOD_CASH:

                // Cach
                variableFrameLayoutPayment.setVisibility(View.GONE);
                isFrameLayoutPaymentVisible = false;
                toast.setText("Forma de Pagamento Escolhida com Sucesso");
                toast.show();
                break;

            case Corrida.PAYMENT_METHOD_APP:

                // Crédito
                variableFrameLayoutPayment.setVisibility(View.GONE);
                isFrameLayoutPaymentVisible = false;
                toast.show();
                break;

            case Corrida.PAYMENT_METHOD_BOLETO:

                // boleto
                variableFrameLayoutPayment.setVisibility(View.GONE);
                isFrameLayoutPaymentVisible = false;
                toast.show();
                break;

            // Unknown codes show no Toast; the panel was already hidden before the switch.
            default:
                break;
        }
    } // formaDePagamentoEscolhida

    /**
     * Click handler that starts BuscaMoto with the address, coordinates, change amount, a payment
     * method code, notes and reference.
     */
    public void buscarMoto(View view) {

        Intent moto = new Intent(this, BuscaMoto.class);

        Bundle b = new Bundle();
        b.putString("rua", rua);
        b.putString("numero", numero);
        b.putString("bairro", bairro);
        b.putString("cidade", cidade);
        b.putString("estado", estado);
        b.putString("pais", pais);
        b.putString("cep", cep);
        b.putDouble("lat", lat);
        b.putDouble("log", log);
        // These keys contain spaces, and the reference travels under "referencia", not the
        // "referencias" key read in onCreate; a receiver must use these exact strings.
        b.putInt("troco para", TROCO_PARA);
        // The payment code sent is fixed to PAYMENT_METHOD_CASH.
        b.putInt("forma de pagamento", Corrida.PAYMENT_METHOD_CASH);
        b.putString("notas", notas);
        b.putString("referencia", referencias);

        // System.gc() is only a request to the runtime to run garbage collection.
        System.gc();

        // No finish() follows, so this activity stays on the back stack and returning from
        // BuscaMoto shows this screen again.
        startActivity(new Intent(this, BuscaMoto.class).putExtras(b));

    }
}
