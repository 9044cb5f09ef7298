/*
 * Tests manual, Facebook and Google sign-up from Login against StubServer, checking both what the
 * server stored and what was saved to preferences. StubServer holds two users at the start, so a
 * successful sign-up leaves three, and lastUser() returns the third. fill() types into Login's
 * five fields and submits them. signIn() answers the sign-in request a social screen made, and
 * sendPhone() then types into the phone panel that appears after a good sign-in. Refusals are
 * checked through toasts, finishing screens and an unchanged user count.
 */
package com.dorrotro.passageiro.activities.cadastro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorrotro.passageiro.AppTestBase;
import com.dorrotro.passageiro.MapsActivity;
import com.dorrotro.passageiro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manual, Facebook and Google sign-up from Login, against the server stand-in. */
public class SignUpTest extends AppTestBase {

    /**
     * The actions the sign-in requests must carry; signIn() asserts against them before answering.
     */
    private static final String FACEBOOK = "com.facebook.LOGIN";
    private static final String GOOGLE = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    @Test
    public void manualSignUpRegistersAndOpensTheMap() {
        // The token stored under "gcmtoken" must be the one sent to the server.
        prefs.edit().putString("gcmtoken", "tok-manual").apply();
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        Login login = screen.get();
        fill(login, "Bruno Costa", "bruno@example.com", "abcd", "abcd", "(11)91234-5678");
        // Left before the answer: the wait dialog goes with the screen, and the answer still saves.
        Dialog wait = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());

        waitForToast("Bem Vindo Bruno Costa :)");
        nextStarted(login, MapsActivity.class);
        StubServer.User u = lastUser();
        assertEquals("manual", u.fields.get("provider"));
        // The phone is typed masked but sent and saved as digits only: "(11)91234-5678" becomes
        // "11912345678".
        assertEquals("11912345678", u.fields.get("celular"));
        assertEquals("tok-manual", u.fields.get("token"));
        assertEquals("manual", prefs.getString("provider", null));
        assertEquals("Bruno Costa", prefs.getString("nome", null));
        assertEquals("bruno@example.com", prefs.getString("email", null));
        assertEquals("11912345678", prefs.getString("celular", null));
        assertEquals(u.id, prefs.getString("id_register", null));
        assertTrue(prefs.getBoolean("islogado", false));
    }

    @Test
    public void manualSignUpRefusesBadFieldsTakenEmailAndNoServer() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        String p = "11912345678";
        // Each row breaks exactly one rule, so each gives exactly one message; the email in c[1]
        // labels a failing row.
        String[][] cases = {
                {"Bo", "", "abcd", "abcd", p, "O Email está em branco!"},
                {"Bo", "bo@ex", "abcd", "abcd", p, "Email invalido!"},
                {"Bo", "b o@ex.com", "abcd", "abcd", p, "Email invalido!"},
                {"Bo", "bo@ex.com", "abc", "abc", p, "A Senha Deve Ter no Mínimo 4 Caracteres"},
                {"Bo", "bo@ex.com", "abcd", "abce", p, "As Senhas Não Conferem!"},
                {"B", "bo@ex.com", "abcd", "abcd", p, "Digite Seu Nome!"},
                {"Bo", "bo@ex.com", "abcd", "abcd", "(11)9123-4567", "Verifique o numero do seu celular"},
        };
        for (String[] c : cases) {
            fill(login, c);
            assertEquals(c[1], c[5], ShadowToast.getTextOfLatestToast());
        }
        // The toast count equals the row count, so no bad submission showed a second toast.
        assertEquals(cases.length, ShadowToast.shownToastCount());

        // This email already belongs to one of StubServer's two starting users: the sign-up is
        // refused, no user is added and Login stays open.
        fill(login, "Ana Souza", "ana.souza@example.com", "abcd", "abcd", p);
        waitForToast("EMAIL já Cadastrado");
        assertEquals(2, StubServer.users().size());
        assertFalse(login.isFinishing());

        StubServer.stop();
        fill(login, "Bo", "bo@ex.com", "abcd", "abcd", p);
        // A connection error finishes Login without opening any screen.
        waitForToast("Erro, verifique sua conexão");
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void facebookSignUpMasksThePhoneAndRegisters() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.facebook_login);
        CadastroFacebook fb = Robolectric.buildActivity(CadastroFacebook.class,
                nextStarted(login, CadastroFacebook.class)).setup().get();
        signIn(fb, FACEBOOK, Activity.RESULT_OK, facebookProfile("100000000000077", "José", "José Araújo"));
        // Typing plain digits must show the masked number.
        assertEquals("(11)91234-5678", sendPhone(fb, "11912345678"));

        waitForToast("Bem Vindo José =)");
        nextStarted(fb, MapsActivity.class);
        StubServer.User u = lastUser();
        assertEquals("facebook", u.fields.get("provider"));
        assertEquals("100000000000077", u.fields.get("id_social"));
        // The server gets the name without accents, while preferences keep it as the profile gave
        // it.
        assertEquals("Jose Araujo", u.fields.get("nome"));
        assertEquals("11912345678", u.fields.get("celular"));
        assertEquals("facebook", prefs.getString("provider", null));
        assertEquals("José Araújo", prefs.getString("nome", null));
        assertEquals("http://graph.facebook.com/100000000000077/picture?type=large", prefs.getString("imageUrl", null));
        assertEquals(u.id, prefs.getString("id_register", null));
        assertTrue(prefs.getBoolean("islogado", false));
    }

    @Test
    public void facebookSignUpBannedCancelledAndNoServer() {
        CadastroFacebook banned = Robolectric.buildActivity(CadastroFacebook.class).setup().get();
        // StubServer treats this profile id as banned: the screen closes and the user is not
        // marked as logged in.
        signIn(banned, FACEBOOK, Activity.RESULT_OK, facebookProfile("100000000000002", "Carlos", "Carlos Banido"));
        sendPhone(banned, "11976543210");
        waitForToast("Usuário Banido");
        assertTrue(banned.isFinishing());
        assertFalse(prefs.getBoolean("islogado", false));

        // A failed login is asked for again, twice, then given up; a cancelled one closes at once.
        CadastroFacebook failed = Robolectric.buildActivity(CadastroFacebook.class).setup().get();
        // A success result with an empty Intent counts as a failed login. The first two failures
        // ask again; after the third, no request follows, an error toast shows and the screen
        // finishes.
        for (int i = 0; i < 3; i++) {
            assertFalse(failed.isFinishing());
            signIn(failed, FACEBOOK, Activity.RESULT_OK, new Intent());
        }
        assertNull(shadowOf(failed).getNextStartedActivityForResult());
        assertEquals("Erro ao Conectar com o Facebook, tente novamente ou cadastro Manual",
                ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());
        CadastroFacebook cancelled = Robolectric.buildActivity(CadastroFacebook.class).setup().get();
        // A cancelled sign-in closes the screen at once, with no retry.
        signIn(cancelled, FACEBOOK, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(cancelled).getNextStartedActivityForResult());
        assertTrue(cancelled.isFinishing());

        StubServer.stop();
        CadastroFacebook offline = Robolectric.buildActivity(CadastroFacebook.class).setup().get();
        signIn(offline, FACEBOOK, Activity.RESULT_OK, facebookProfile("100000000000077", "José", "José Araújo"));
        sendPhone(offline, "11912345678");
        waitForToast("Erro ao se conectar, verifique sua conexão de internet");
        assertTrue(offline.isFinishing());
    }

    @Test
    public void googleSignUpKeepsTheEmailAndRegisters() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.google_login);
        CadastroGoogle google = Robolectric.buildActivity(CadastroGoogle.class,
                nextStarted(login, CadastroGoogle.class)).setup().get();
        signIn(google, GOOGLE, Activity.RESULT_OK, new Intent().putExtra("id", "g-4242")
                .putExtra("displayName", "Maria Clara").putExtra("email", "maria@example.com")
                .putExtra("photoUrl", "https://photos.example/maria.jpg"));
        // The Google flow uses the same phone panel and mask as the Facebook one.
        assertEquals("(21)99876-5432", sendPhone(google, "21998765432"));

        waitForToast("Bem Vindo Maria =)");
        nextStarted(google, MapsActivity.class);
        StubServer.User u = lastUser();
        assertEquals("google", u.fields.get("provider"));
        assertEquals("g-4242", u.fields.get("id_social"));
        assertEquals("maria@example.com", u.fields.get("email"));
        assertEquals("21998765432", u.fields.get("celular"));
        assertEquals("google", prefs.getString("provider", null));
        assertEquals("Maria Clara", prefs.getString("nome", null));
        assertEquals("maria@example.com", prefs.getString("email", null));
        // profileUrl is built from the Google id; imageUrl is the photo URL the result carried.
        assertEquals("https://plus.google.com/g-4242", prefs.getString("profileUrl", null));
        assertEquals("https://photos.example/maria.jpg", prefs.getString("imageUrl", null));
        assertEquals("g-4242", prefs.getString("id_social", null));
        assertEquals(u.id, prefs.getString("id_register", null));
        assertTrue(prefs.getBoolean("islogado", false));
    }

    @Test
    public void googleSignUpClosesWithoutStatusOnCancelAndOnServerError() {
        // Without a "status" extra, the screen finishes without ever asking for sign-in; with
        // status 1 it asks.
        CadastroGoogle noStatus = Robolectric.buildActivity(CadastroGoogle.class).setup().get();
        assertNull(shadowOf(noStatus).getNextStartedActivityForResult());
        assertTrue(noStatus.isFinishing());

        Intent status = new Intent().putExtra("status", 1);
        CadastroGoogle cancelled = Robolectric.buildActivity(CadastroGoogle.class, status).setup().get();
        signIn(cancelled, GOOGLE, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        // No phone typed: the server refuses the sign-up.
        CadastroGoogle noPhone = Robolectric.buildActivity(CadastroGoogle.class, status).setup().get();
        signIn(noPhone, GOOGLE, Activity.RESULT_OK, new Intent().putExtra("id", "g-4242")
                .putExtra("displayName", "Maria Clara").putExtra("email", "maria@example.com"));
        // An empty phone passes the screen but is refused by the server, so no third user appears.
        sendPhone(noPhone, "");
        waitForToast("Erro ao se conectar");
        assertTrue(noPhone.isFinishing());
        assertEquals(2, StubServer.users().size());
    }

    /** Types nome, email, senha, confirmation and celular into Login and clicks manual_login. */
    private static void fill(Login login, String... values) {
        // values are matched to ids by index; fewer than five values throws
        // ArrayIndexOutOfBoundsException, and extra ones are ignored.
        int[] ids = {R.id.editTextCadastreseNome, R.id.editTextCadastreseEmail, R.id.editTextCadastreseSenha,
                R.id.editTextCadastreseConfirmaSenha, R.id.editTextCadastreseCelular};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) login.findViewById(ids[i])).setText(values[i]);
        }
        click(login, R.id.manual_login);
    }

    /** The sign-in screen the activity started answers. */
    private static void signIn(Activity activity, String action, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the recorded request, so each call answers a new
        // one; if none was made, asked is null and the next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        // receiveResult delivers the answer to onActivityResult with the request code of the
        // original call.
        shadowOf(activity).receiveResult(asked.intent, resultCode, data);
    }

    private static Intent facebookProfile(String id, String firstName, String name) {
        // The extras a Facebook profile result carries; the link is derived from the id.
        return new Intent().putExtra("id", id).putExtra("first_name", firstName).putExtra("name", name)
                .putExtra("link", "https://www.facebook.com/" + id);
    }

    /** Types the digits one by one into the phone panel and sends them; returns what it showed. */
    private static String sendPhone(Activity activity, String digits) {
        // The panel being visible shows the sign-in step was accepted before a phone is asked for.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayoutCadastroCelular).getVisibility());
        EditText phone = activity.findViewById(R.id.editTextCadastreseCelularFrameLayout);
        for (char c : digits.toCharArray()) {
            // Appending one character at a time lets the mask reformat after each digit, as typing
            // would.
            phone.append(String.valueOf(c));
        }
        String shown = phone.getText().toString();
        click(activity, R.id.buttonCadastroCelular);
        return shown;
    }

    private static StubServer.User lastUser() {
        // Two starting users plus the new one make three; index 2 is the one just registered.
        assertEquals(3, StubServer.users().size());
        return StubServer.users().get(2);
    }
}
