/*
 * Robolectric tests of the ride screen, run against StubServer. startRide creates a ride by
 * posting forms to the ride URLs, reads the ride's status and opens CorridaActivity with extras
 * copied from that answer; each test then acts on the screen and checks what the server or the
 * preferences hold afterwards. The tests cover following the driver on the map, messaging, calling
 * and texting him, cancelling through the cancel helper, a cancel by the driver, a stopped server,
 * the back key across panels, and posting ratings. StubServer keeps the rides, messages and
 * ratings the tests read back, and the preferences carry the cancel count and the block start from
 * one screen to the next.
 */
package com.dorrotro.passageiro.activities.corrida;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrotro.passageiro.AppTestBase;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.activities.cadastro.bloqueio.ContaTemporariamenteBloqueada;
import com.dorrotro.passageiro.avaliacao.AvaliaCorrida;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import stubs.StubServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride under way, the cancel feedback and block, and the rating. */
public class CorridaTest extends AppTestBase {

    /**
     * Endpoint for the send_request and read_status forms posted in startRide.
     */
    private static final String CORRIDA = "https://www.rideservice.example/zhfldmvhwbd/corrida/procura_moto.php";

    @Test
    public void rideUnderWayShowsTheDriverFollowsHimAndReachesHim() throws Exception {
        CorridaActivity a = startRide();
        assertEquals("João Pereira  (FGH-1234)", text(a, R.id.textView4MototaxiDescricao));
        GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The marker appears only after the screen's first poll of the driver's position, so the
        // test waits for it instead of asserting right away.
        waitFor(() -> map.getMarkers().size() == 1);
        // The delta is tiny, so the marker must sit at the expected stub longitude with no
        // rounding.
        assertEquals(-46.6400, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        // The passenger looks at another app and comes back: the driver is still followed.
        getInstrumentation().callActivityOnStop(a);
        // Stop then restart is how a trip to another app looks to the activity, and the position
        // polling has to carry on through it.
        getInstrumentation().callActivityOnRestart(a);
        StubServer.moveDriver("1", -23.5550, -46.6350);
        // The driver moves on the server, and advancing the main looper by five seconds lets the
        // next poll run; the wait then lasts until that answer has moved the marker to the new
        // longitude.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> map.getMarkers().get(0).getPosition().longitude == -46.6350);

        // Opens the driver panel, which is filled from the intent extras set in startRide.
        click(a, R.id.imageView16);
        assertEquals("João Pereira, 5 ano(s) de experiênca", text(a, R.id.textView8));
        assertEquals("Honda CG 160, ano 2015. Placa  FGH-1234", text(a, R.id.textView40));
        // The driver's notes 5,4,5,4 and the motorcycle's 5,5,4, from the server's "90,0" and "93,3".
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals(4.7f, ((RatingBar) a.findViewById(R.id.ratingBar2)).getRating(), 0.01f);

        // The message panel opens, and the "aguardando" line sends that text at once; the panel
        // closes before the server answers, so the toast is awaited.
        click(a, R.id.imageViewMandaMenssagemParaMototaxi);
        click(a, R.id.textViewMensagemParaMototaxiAguardando);
        assertEquals(View.GONE, a.findViewById(R.id.FrameLayoutMensagemParaMototaxi).getVisibility());
        waitForToast("Mensagem Enviada");
        // The first message the server received carries the text under mensagem1 and the passenger
        // id 1.
        Map<String, String> sent = StubServer.messages().get(0);
        assertEquals("Estou aguardando", sent.get("mensagem1"));
        assertEquals("1", sent.get("id_cliente"));

        // Calling uses the dial screen with a tel: URI, while the SMS option starts the messaging
        // app by MIME type, with the number in the "address" extra.
        click(a, R.id.textViewMensagemParaMototaxiLigar);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:11991234567", dial.getDataString());
        click(a, R.id.textViewMensagemParaMototaxiSMS);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("11991234567", sms.getStringExtra("address"));

        // "Moto chegou" passes the ride id on to the rating screen, and button5 on this screen
        // leads back to the map.
        click(a, R.id.textViewMotoChegou);
        assertEquals("1", nextStarted(a, AvaliaCorrida.class).getStringExtra("idCorrida"));
        click(a, R.id.button5);
        nextStarted(a, MapsActivity.class);
    }

    @Test
    public void passengerCancelsThenGivesFeedbackAndTheSecondCancelBlocks() throws Exception {
        CorridaActivity a = startRide();
        // Answering "Não" in the cancel dialog sends nothing, so the ride stays accepted on the
        // server.
        click(a, R.id.textViewCancelar);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(StubServer.Ride.ACEITA, StubServer.rides().get(0).status);
        Intent cancelled = cancel(a);
        assertEquals("Corrida Cancelada", ShadowToast.getTextOfLatestToast());
        assertEquals(StubServer.Ride.CANCELADA, StubServer.rides().get(0).status);
        // One confirmed cancel raises the stored count to 1, and ja_acc tells the feedback screen
        // that a driver had already taken the ride.
        assertEquals(1, prefs.getInt("guantidade_de_cancelamentos", 0));
        assertTrue(cancelled.getBooleanExtra("ja_acc", false));

        // The feedback screen's button thanks the passenger by the name passed in passageiroNome,
        // then opens the map.
        CancelouCorrida feedback = Robolectric.buildActivity(CancelouCorrida.class, cancelled).setup().get();
        click(feedback, R.id.button5);
        assertEquals("Obrigado pela sua opinião Ana Souza =)", ShadowToast.getTextOfLatestToast());
        nextStarted(feedback, MapsActivity.class);

        CorridaActivity b = startRide();
        // On the second cancel the feedback screen opens the block screen as it starts, without
        // any button being pressed.
        CancelouCorrida second = Robolectric.buildActivity(CancelouCorrida.class, cancel(b)).setup().get();
        Intent blocked = nextStarted(second, ContaTemporariamenteBloqueada.class);
        Activity block = Robolectric.buildActivity(ContaTemporariamenteBloqueada.class, blocked).setup().get();
        // Whole minutes left: the screens took some ms since the stored start, so 9 (as on a device).
        assertEquals("Sua conta foi temporariamente bloqueada por cancelar corridas. Tente novamente em 9 minutos.",
                text(block, R.id.textViewContaTemporariamenteBloqueada));
        click(block, R.id.buttonContaTemporariamenteBloqueada);
        nextStarted(block, MapsActivity.class);
        // Four minutes on: the block's start, a wall-clock time, lies four minutes further back.
        prefs.edit().putLong("bloqueio_temporario", prefs.getLong("bloqueio_temporario", 0) - 240000).apply();
        Activity later = Robolectric.buildActivity(ContaTemporariamenteBloqueada.class, blocked).setup().get();
        assertTrue(text(later, R.id.textViewContaTemporariamenteBloqueada).contains(" em 5 minutos"));
    }

    @Test
    public void driverCancelsAndTheDialogLeadsToTheMap() throws Exception {
        CorridaActivity a = startRide();
        // The driver cancels on the server side, and the next poll (five seconds of looper time
        // later) has to show the dialog.
        StubServer.driverCancels(StubServer.rides().get(0).id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Corrida Cancelada", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle))
                .getText().toString());
        // The polling stopped with the ride: later ticks show no second dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Waiting for a real second gives any background poll answer time to post a second dialog,
        // if one were coming.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The dialog's positive button leaves the ride for the map.
        press(AlertDialog.BUTTON_POSITIVE);
        nextStarted(a, MapsActivity.class);
    }

    @Test
    public void withoutTheServerMessageAndCancelFail() throws Exception {
        CorridaActivity a = startRide();
        // With the server down, every request fails; finally restarts the server so the tests that
        // follow find it up.
        StubServer.stop();
        try {
            click(a, R.id.imageViewMandaMenssagemParaMototaxi);
            click(a, R.id.textViewMensagemParaMototaxiSemSinal);
            waitForToast("Erro ao Enviar Mensagem");
            click(a, R.id.textViewCancelar);
            press(AlertDialog.BUTTON_POSITIVE);
            waitForToast("Erro ao cancelar Corrida, verifique sua conexão");
            // A failed cancel starts no screen and leaves the cancel count at 0, so it cannot
            // count toward a block.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(0, prefs.getInt("guantidade_de_cancelamentos", 0));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void backClosesTheMessagesThenTheDriverPanel() throws Exception {
        CorridaActivity a = startRide();
        // Opens the driver panel and then the message panel on top of it, so each back press peels
        // off one layer.
        click(a, R.id.textView4MototaxiDescricao);
        click(a, R.id.imageViewMandaMenssagemParaMototaxi);
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.FrameLayoutMensagemParaMototaxi).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.frameLayoutMototaxiData).getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.frameLayoutMototaxiData).getVisibility());
        // With both panels closed, back does not finish the ride screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }

    @Test
    public void ratingIsPostedFromEitherButtonThenThanksAndMap() {
        // The rating screen is opened with no extras and posts whatever the widgets hold.
        logIn("manual");
        AvaliaCorrida r = Robolectric.buildActivity(AvaliaCorrida.class).setup().get();
        ((RatingBar) r.findViewById(R.id.ratingBaraAvaliacaoMototaxista)).setRating(4);
        ((RatingBar) r.findViewById(R.id.ratingBarAvaliacaoMoto)).setRating(3);
        // Recommending the driver is a toggle outside the full panel, yet it is still sent as
        // recomendaMototaxi.
        click(r, R.id.toggleButtonRecomendaMototaxi);
        click(r, R.id.buttonAvaliacaoCompleta);
        View panel = r.findViewById(R.id.FrameLayoutAvaliaCorridaAvaliacaoCompleta);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(r, R.id.checkBox9);
        click(r, R.id.checkBox14);
        ((EditText) r.findViewById(R.id.editTextComentarioExtra)).setText("Muito bom");
        // Back only hides the full panel; the checked boxes and the comment are kept and sent
        // after the panel is opened again.
        r.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(r.isFinishing());
        click(r, R.id.buttonAvaliacaoCompleta);
        click(r, R.id.buttonEnviarAvaliacaoFrameLayout);
        assertEquals("Obrigado pela sua opinião Ana Souza =)", ShadowToast.getTextOfLatestToast());
        nextStarted(r, MapsActivity.class);
        // The send shows the thanks and starts the map right away, while the post finishes in the
        // background, hence the wait for the server's count.
        assertTrue(r.isFinishing());
        waitFor(() -> StubServer.ratings().size() == 1);
        Map<String, String> sent = StubServer.ratings().get(0);
        // Ratings go to the server as float strings, so setRating(4) arrives as "4.0".
        assertEquals("4.0", sent.get("notaMototaxi"));
        assertEquals("3.0", sent.get("notaMoto"));
        assertEquals("Muito bom", sent.get("comentarioExtra"));
        // Every box is sent as "true" or "false" under its own key; the two clicked checkboxes
        // come out as educado and capaceteSujo, and the toggle as recomendaMototaxi.
        String[] boxes = {"recomendaMototaxi", "cortaCarro", "correMuito", "educado", "resteitaLeiDeTransito",
                "motoSujaVelha", "motoPotente", "capaceteSujo", "capaceteNovo"};
        String[] checked = {"true", "false", "false", "true", "false", "false", "false", "true", "false"};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(boxes[i], checked[i], sent.get(boxes[i]));
        }

        AvaliaCorrida plain = Robolectric.buildActivity(AvaliaCorrida.class).setup().get();
        // The plain send button, with untouched bars, posts a rating of "0.0".
        click(plain, R.id.buttonEnviarAvaliacao);
        nextStarted(plain, MapsActivity.class);
        waitFor(() -> StubServer.ratings().size() == 2);
        assertEquals("0.0", StubServer.ratings().get(1).get("notaMototaxi"));
        // With no panel open, back finishes the rating screen.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }

    /** User 1's ride that driver 1 took, made through the URLs BuscaMoto and CorridaService post to. */
    private CorridaActivity startRide() throws Exception {
        // The three posts mirror the ride's steps: create the ride for client 1 to get its id,
        // send the request with a 7500 search radius, then read the status, which carries the
        // driver's data once a driver has taken the ride.
        logIn("manual");
        giveDevice(app, LAT, LNG);
        String lat = String.valueOf(LAT), lng = String.valueOf(LNG);
        String id = post("https://www.app-passageiro.example/zhfldmvhwbd/corrida/criar_corrida.php",
                "id_cliente", "1", "lat", lat, "lng", lng, "key", "corridas").getString("id_corrida");
        post(CORRIDA, "id_cliente", "1", "id_corrida", id, "lat", lat, "lng", lng, "max_dis", "7500",
                "key", "send_request");
        JSONObject status = post(CORRIDA, "id_cliente", "1", "id_corrida", id, "key", "read_status");
        // The extras CorridaService puts from that answer.
        Intent intent = new Intent(app, CorridaActivity.class).putExtra("idCorrida", id)
                .putExtra("idPassageiro", "1").putExtra("passageiroNome", "Ana Souza")
                .putExtra("mototaxi_token", status.getString("token_mototaxi"));
        // getString throws JSONException if the status answer lacks any of these keys, so a status
        // without a driver fails here instead of opening an empty screen.
        for (String key : new String[]{"mototaxiPhone", "mototaxiNome", "mototaxiPlaca", "mototaxiMoto",
                "mototaxiExperiencia", "motoAno", "urlRostoFoto", "urlMototaxiFoto", "notaMototaxi", "notaMoto"}) {
            intent.putExtra(key, status.getString(key));
        }
        // setup takes the activity through create, start and resume, so the screen is showing and
        // polling when the test begins.
        return Robolectric.buildActivity(CorridaActivity.class, intent).setup().get();
    }

    /** Cancelar, "Sim", and the CancelouCorrida intent once the server has answered. */
    private static Intent cancel(CorridaActivity a) {
        // The server answers the cancel asynchronously, so the helper waits until any screen has
        // been started and then requires that screen to be CancelouCorrida.
        click(a, R.id.textViewCancelar);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return nextStarted(a, CancelouCorrida.class);
    }

    /**
     * form holds alternating names and values, and an odd length throws
     * ArrayIndexOutOfBoundsException; only values are URL-encoded, so ("a","1","b","x y") becomes
     * "a=1&b=x+y". Writing to the output stream turns the request into a POST. getInputStream
     * throws IOException for an error status, and a body that is not JSON throws JSONException.
     */
    private static JSONObject post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
