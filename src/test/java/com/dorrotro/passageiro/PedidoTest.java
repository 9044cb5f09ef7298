/*
 * Robolectric tests of the ride-ordering flow, from address confirmation through the order screen
 * to the driver search and its background service. The helpers chain the screens by rebuilding
 * each activity from the Intent the previous one started, so every screen sees the same extras the
 * real flow passes. endereco() feeds ConfirmaEndereco, pedido() goes on to ConfirmaPedido,
 * buscaMoto() goes on to BuscaMoto, and busca() waits until StubServer holds the ride. Time moves
 * only when the main looper is idled, so waits of 150 seconds run instantly. CorridaService is
 * built by hand from the Intent BuscaMoto started, so each test chooses when it runs.
 */
package com.dorrotro.passageiro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrotro.passageiro.activities.corrida.BuscaMoto;
import com.dorrotro.passageiro.activities.corrida.CancelouCorrida;
import com.dorrotro.passageiro.activities.corrida.CorridaActivity;
import com.dorrotro.passageiro.activities.corrida.CorridaService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ConfirmaEndereco, ConfirmaPedido, BuscaMoto and the CorridaService it starts. */
public class PedidoTest extends AppTestBase {

    /** ConfirmaEndereco as MapsActivity starts it with the address it found. */
    private ConfirmaEndereco endereco() {
        // The keys are the extras ConfirmaEndereco reads; "log" is the longitude key, and it is
        // passed on under the same name to BuscaMoto.
        Bundle b = new Bundle();
        String[] keys = {"rua", "numero", "bairro", "cidade", "estado", "pais", "cep"};
        String[] values = {"Rua Augusta", "1200", "Consolação", "São Paulo", "SP", "BR", "01305-100"};
        // Keys and values are paired by index, so both arrays must keep the same length and order.
        for (int n = 0; n < keys.length; n++) b.putString(keys[n], values[n]);
        b.putDouble("lat", LAT);
        b.putDouble("log", LNG);
        // setup() runs create, start and resume, so the address fields are already filled when the
        // activity is returned.
        return Robolectric.buildActivity(ConfirmaEndereco.class,
                new Intent(app, ConfirmaEndereco.class).putExtras(b)).setup().get();
    }

    /**
     * The unchecked cast requires the id to name an EditText; any other view throws
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** ConfirmaPedido started from ConfirmaEndereco with the given notes and reference. */
    private ConfirmaPedido pedido(String notas, String referencia) {
        ConfirmaEndereco e = endereco();
        type(e, R.id.editTextNotas, notas);
        type(e, R.id.editTextReferencia, referencia);
        click(e, R.id.buttonConfirmaEndereco);
        // The screen is built from the Intent ConfirmaEndereco started, not from a fresh Intent,
        // so notes, reference and coordinates arrive as they would on a device.
        return Robolectric.buildActivity(ConfirmaPedido.class, nextStarted(e, ConfirmaPedido.class)).setup().get();
    }

    /** BuscaMoto as ConfirmaPedido's search button starts it. */
    private static BuscaMoto buscaMoto(ConfirmaPedido p) {
        click(p, R.id.buttonBuscarMoto);
        // Clicking first makes BuscaMoto's Intent carry the payment and change chosen on the order
        // screen.
        return Robolectric.buildActivity(BuscaMoto.class, nextStarted(p, BuscaMoto.class)).setup().get();
    }

    /** BuscaMoto once its ride is created on the server. */
    private BuscaMoto busca() {
        // The manual login is needed before the search: with an id_register StubServer does not
        // know, the ride is refused, as buscaMotoWithoutServerCloses shows.
        logIn("manual");
        BuscaMoto b = buscaMoto(pedido("Portão azul", "Ao lado da padaria"));
        // The cancel button reading CANCELAR is the sign that the ride was created on the server
        // and the search is running.
        waitFor(() -> "CANCELAR".equals(text(b, R.id.buttonCancelarBuscaMoto)));
        return b;
    }

    private static StubServer.Ride ride() {
        // Each test here creates one ride, so the ride under test is taken to be the first one
        // StubServer recorded.
        return StubServer.rides().get(0);
    }

    private static void idle(int seconds) {
        // idleFor advances the shadow clock and runs every main-looper task due within that span,
        // including delayed ones such as the search timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Advances the clock a second at a time, letting Volley's answers in, until the condition holds. */
    private static void advanceUntil(BooleanSupplier condition) {
        // Each check first advances one second. For example, a condition that counts its own calls
        // and stops at 70 advances the clock exactly 70 seconds.
        waitFor(() -> {
            idle(1);
            return condition.getAsBoolean();
        });
    }

    private List<Notification> notifications() {
        // The shadow NotificationManager records every notification posted, so tests can read
        // their titles and texts without a status bar.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * The address fields must come from the extras, and the Intent to ConfirmaPedido must carry
     * the reference and coordinates; no toast means validation passed.
     */
    @Test
    public void enderecoPassesTheAddressOn() {
        ConfirmaEndereco e = endereco();
        assertEquals("Rua Augusta", text(e, R.id.editTextConfirmaRua));
        assertEquals("1200", text(e, R.id.editTextConfirmaNumero));
        assertEquals("Consolação", text(e, R.id.editTextConfirmaBairro));
        type(e, R.id.editTextNotas, "Portão azul");
        type(e, R.id.editTextReferencia, "Ao lado da padaria");
        click(e, R.id.buttonConfirmaEndereco);
        // ConfirmaPedido's test reads the rest of what is passed on.
        Intent i = nextStarted(e, ConfirmaPedido.class);
        // The key here is "referencias"; ConfirmaPedido passes the reference on to BuscaMoto as
        // "referencia".
        assertEquals("Ao lado da padaria", i.getStringExtra("referencias"));
        assertEquals(LAT, i.getDoubleExtra("lat", 0), 1e-9);
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Each row breaks one rule: a padded street name, a padded district, a blank number with a
     * one-letter reference, or a number range. Each must give its own toast and start nothing.
     */
    @Test
    public void enderecoRefusesBadData() {
        ConfirmaEndereco e = endereco();
        String[][] cases = {
                // rua, bairro, numero, referencia, toast
                {" Rua ", "Consolação", "1200", "", "Verifique o nome da rua"},
                {"Rua Augusta", " Sé ", "1200", "", "Verifique o nome do bairro"},
                {"Rua Augusta", "Consolação", " ", " x ", "Digite um Numero ou uma Referencias"},
                {"Rua Augusta", "Consolação", "12-14", "", "O numero da casa não pode ser um intervalo"},
        };
        // The same activity is reused across rows, so each row sets all four fields; otherwise a
        // value left by the previous row would change which rule fails.
        for (String[] c : cases) {
            type(e, R.id.editTextConfirmaRua, c[0]);
            type(e, R.id.editTextConfirmaBairro, c[1]);
            type(e, R.id.editTextConfirmaNumero, c[2]);
            type(e, R.id.editTextReferencia, c[3]);
            click(e, R.id.buttonConfirmaEndereco);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // A null here means the click was refused and no screen was opened.
            assertNull(shadowOf(e).getNextStartedActivity());
        }
        // No number is fine with a reference of 2 characters.
        type(e, R.id.editTextConfirmaNumero, "");
        type(e, R.id.editTextReferencia, "Bar");
        click(e, R.id.buttonConfirmaEndereco);
        // An empty number is passed on as an empty string, not dropped.
        assertEquals("", nextStarted(e, ConfirmaPedido.class).getStringExtra("numero"));
    }

    /**
     * Choosing cash and change of 20 must reach BuscaMoto as the ints 20 and 4. The address line
     * joins street, number and district as shown.
     */
    @Test
    public void pedidoShowsTheOrderAndAsksForADriver() {
        ConfirmaPedido p = pedido("Portão azul", "Ao lado da padaria");
        assertEquals("Rua Augusta, 1200 - Consolação", text(p, R.id.textViewEndereco));
        assertEquals("Notas: Portão azul", text(p, R.id.textViewNotas));
        assertEquals("Referência: Ao lado da padaria", text(p, R.id.textViewReferencia));
        click(p, R.id.buttonEditPayment);
        click(p, R.id.buttonCash);
        assertEquals("Forma de Pagamento Escolhida com Sucesso", ShadowToast.getTextOfLatestToast());
        click(p, R.id.buttonEditTroco);
        click(p, R.id.radioButtonTrocoPra20);
        click(p, R.id.buttonTrocoOk);
        // textView23 is the label showing the chosen change.
        assertEquals("R$ 20", text(p, R.id.textView23));
        click(p, R.id.buttonBuscarMoto);
        Intent i = nextStarted(p, BuscaMoto.class);
        assertEquals(LAT, i.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(LNG, i.getDoubleExtra("log", 0), 1e-9);
        assertEquals(20, i.getIntExtra("troco para", -1));
        assertEquals(4, i.getIntExtra("forma de pagamento", -1));
        assertEquals("Ao lado da padaria", i.getStringExtra("referencia"));
    }

    /**
     * With no reference, the text reads "Sem Referências" in red. Every unreleased payment method
     * shows a toast and closes the payment panel. Each change option updates the label.
     */
    @Test
    public void pedidoPanelsAndBack() {
        ConfirmaPedido p = pedido("", "");
        TextView ref = p.findViewById(R.id.textViewReferencia);
        assertEquals("Sem Referências", ref.getText().toString());
        assertEquals(Color.RED, ref.getCurrentTextColor());
        View payment = p.findViewById(R.id.FrameLayoutPayment);
        // Each pass reopens the payment panel, because the refused choice closed it.
        for (int id : new int[]{R.id.buttonCreditCard, R.id.buttonDebitCard, R.id.buttonPayPal,
                R.id.buttonAppCredit, R.id.buttonBoleto}) {
            click(p, R.id.buttonEditPayment);
            click(p, id);
            assertEquals("Forma de Pagamento Ainda Não Liberada", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, payment.getVisibility());
        }
        int[] radios = {R.id.radioButtonTrocoPra10, R.id.radioButtonTrocoPra20, R.id.radioButtonTrocoPra50,
                R.id.radioButtonTrocoPra100, R.id.radioButtonTrocado};
        String[] labels = {"R$ 10", "R$ 20", "R$ 50", "R$ 100", "Está Trocado"};
        // radios and labels are paired by index; each round opens the change panel, picks an
        // option and confirms it.
        for (int n = 0; n < radios.length; n++) {
            click(p, R.id.buttonEditTroco);
            click(p, radios[n]);
            click(p, R.id.buttonTrocoOk);
            assertEquals(labels[n], text(p, R.id.textView23));
        }
        // A chosen payment closed its panel, so back leaves the screen at once.
        p.onBackPressed();
        assertTrue(p.isFinishing());

        // Back closes the open change panel first, then the payment panel, and only the third
        // press finishes the screen.
        ConfirmaPedido q = pedido("", "Bar");
        View qPayment = q.findViewById(R.id.FrameLayoutPayment);
        View qTroco = q.findViewById(R.id.FrameLayoutTroco);
        click(q, R.id.buttonEditPayment);
        click(q, R.id.buttonEditTroco);
        click(q, R.id.radioButtonTrocoPra50);
        // The change is taken from the radio button alone: back closes the panel without OK and
        // "R$ 50" still shows.
        q.onBackPressed();
        assertEquals(View.GONE, qTroco.getVisibility());
        assertEquals("R$ 50", text(q, R.id.textView23));
        assertEquals(View.VISIBLE, qPayment.getVisibility());
        q.onBackPressed();
        assertEquals(View.GONE, qPayment.getVisibility());
        assertFalse(q.isFinishing());
        q.onBackPressed();
        assertTrue(q.isFinishing());
    }

    /**
     * A found driver ends in a notification and two openings of the ride screen, one from
     * CorridaService and one from BuscaMoto's own status read.
     */
    @Test
    public void buscaMotoFindsADriver() {
        BuscaMoto b = busca();
        // The ride is created where the passenger is.
        assertEquals(LAT, ride().lat, 1e-9);
        assertEquals(LNG, ride().lng, 1e-9);
        assertEquals(Color.RED, ((ColorDrawable)
                b.findViewById(R.id.buttonCancelarBuscaMoto).getBackground()).getColor());
        assertFalse(text(b, R.id.textViewCuriosidades).isEmpty());
        // BuscaMoto starts CorridaService with the ride id; that Intent is reused to build the
        // service by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ride().id, service.getStringExtra("id_corrida"));
        // The passenger looks at another app and comes back: the screen polls again.
        getInstrumentation().callActivityOnStop(b);
        getInstrumentation().callActivityOnRestart(b);

        // Android runs the service; it asks for a driver within the default radius.
        Robolectric.buildService(CorridaService.class, service).create().startCommand(0, 1);
        waitFor(() -> !notifications().isEmpty());
        // With no radius preference set, the request carries 7500;
        // corridaServiceSearchesThreeTimesWithTheRadius sets the preference instead.
        assertEquals("7500", ride().fields.get("max_dis"));
        assertEquals("1", ride().driver.id);
        Bundle n = notifications().get(0).extras;
        assertEquals("Corrida Aceita!", n.getString(Notification.EXTRA_TITLE));
        assertEquals("Placa: FGH-1234, Nome: João Pereira", n.getString(Notification.EXTRA_TEXT));

        // The service and BuscaMoto's next status read each open the ride's screen.
        idle(8);
        int[] opened = {0};
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null) {
                assertEquals(CorridaActivity.class.getName(), i.getComponent().getClassName());
                assertEquals("João Pereira", i.getStringExtra("mototaxiNome"));
                assertEquals("FGH-1234", i.getStringExtra("mototaxiPlaca"));
                assertEquals(ride().id, i.getStringExtra("idCorrida"));
                opened[0]++;
            }
            return opened[0] == 2;
        });
    }

    /**
     * At 149 seconds the not-found panel is still hidden; one more second shows it. The button
     * then turns to SAIR, and pressing it finishes the screen.
     */
    @Test
    public void buscaMotoGivesUpAfter150s() {
        BuscaMoto b = busca();
        View sad = b.findViewById(R.id.frameLayoutCarinhaTriste);
        idle(149);
        assertEquals(View.GONE, sad.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, sad.getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.textViewBuscaMotoTime).getVisibility());
        assertEquals("SAIR", text(b, R.id.buttonCancelarBuscaMoto));
        click(b, R.id.buttonCancelarBuscaMoto);
        assertTrue(b.isFinishing());
    }

    @Test
    public void buscaMotoCancels() {
        BuscaMoto b = busca();
        // A cancel that could not reach the server can be pressed again.
        StubServer.stop();
        click(b, R.id.buttonCancelarBuscaMoto);
        waitForToast("Erro ao cancelar Corrida, verifique sua conexão");
        StubServer.start();
        click(b, R.id.buttonCancelarBuscaMoto);
        waitForToast("Corrida Cancelada");
        assertEquals(StubServer.Ride.CANCELADA, ride().status);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(CorridaService.class.getName(), stopped.getComponent().getClassName());
        // ja_acc defaults to true in the assertion, so a missing extra would fail it as well as a
        // true one.
        Intent i = nextStarted(b, CancelouCorrida.class);
        assertEquals(ride().id, i.getStringExtra("id_corrida"));
        assertFalse(i.getBooleanExtra("ja_acc", true));
        // The wait ended with the cancel: no not-found screen later.
        idle(150);
        assertEquals(View.GONE, b.findViewById(R.id.frameLayoutCarinhaTriste).getVisibility());
    }

    @Test
    public void buscaMotoWithoutServerCloses() {
        // A passenger the server does not know: the ride is refused and the button closes.
        logIn("manual");
        // An id_register StubServer does not know gets the ride refused; the progress bar going
        // away marks the answer, and the cancel button then just closes.
        prefs.edit().putString("id_register", "99").apply();
        ConfirmaPedido p = pedido("", "Bar");
        BuscaMoto refused = buscaMoto(p);
        waitFor(() -> refused.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        click(refused, R.id.buttonCancelarBuscaMoto);
        assertTrue(refused.isFinishing());

        // With no server at all, the search fails before any CorridaService is started.
        StubServer.stop();
        BuscaMoto b = buscaMoto(p);
        waitFor(() -> b.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(shadowOf(app).getNextStartedService());
        click(b, R.id.buttonCancelarBuscaMoto);
        assertTrue(b.isFinishing());
    }

    @Test
    public void corridaServiceSearchesThreeTimesWithTheRadius() {
        // Driver 1 lies outside 500 m, so each round finds nobody. The service must send each
        // round's radius read anew from the preference: 500, then 501, then 502.
        prefs.edit().putInt("preferences_raio_de_procura", 500).apply();
        busca();
        Intent service = shadowOf(app).getNextStartedService();
        CorridaService s = Robolectric.buildService(CorridaService.class, service).create().startCommand(0, 1).get();
        waitFor(() -> "500".equals(ride().fields.get("max_dis")));
        // Driver 1 is about 1 km away: none within 500 m. Each new search reads the radius again.
        for (String radius : new String[]{"501", "502"}) {
            prefs.edit().putInt("preferences_raio_de_procura", Integer.parseInt(radius)).apply();
            advanceUntil(() -> radius.equals(ride().fields.get("max_dis")));
        }
        // Raising the radius after the third round must change nothing: 70 more seconds pass with
        // max_dis still 502, the ride still PROCURANDO, no notification and the service stopped by
        // itself.
        prefs.edit().putInt("preferences_raio_de_procura", 7500).apply();
        int[] seconds = {0};
        // The supplier counts its own calls, so this advances exactly 70 one-second steps.
        advanceUntil(() -> ++seconds[0] == 70);
        assertEquals("502", ride().fields.get("max_dis"));
        assertEquals(StubServer.Ride.PROCURANDO, ride().status);
        assertTrue(notifications().isEmpty());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void corridaServiceWithoutServerGoesOnThenStops() {
        busca();
        Intent service = shadowOf(app).getNextStartedService();
        StubServer.stop();
        // The server is stopped only after busca() created the ride, so the service starts with a
        // valid id but every search request fails.
        CorridaService s = Robolectric.buildService(CorridaService.class, service).create().startCommand(0, 1).get();
        // Each failed search still opens the next round; after the last, the service stops.
        advanceUntil(() -> shadowOf(s).isStoppedBySelf());
    }
}
