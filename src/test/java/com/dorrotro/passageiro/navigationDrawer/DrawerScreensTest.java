/*
 * Robolectric tests of the screens reached from the navigation drawer, each started with a plain
 * intent through open. The profile tests log in with different providers by preset preference
 * values and check which fields fill which lines, and the Sair dialog's buttons. The settings
 * tests check that the slider and the switches show the stored preferences and write them back,
 * and the contact test checks the intents built for e-mail, saving the contact and WhatsApp.
 * assertLink and firstText read the views these screens fill.
 */
package com.dorrotro.passageiro.navigationDrawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dorrotro.passageiro.AppTestBase;
import com.dorrotro.passageiro.R;
import com.dorrotro.passageiro.activities.cadastro.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the drawer opens (each with the plain intent the drawer starts). */
public class DrawerScreensTest extends AppTestBase {

    /**
     * setup runs the screen through create, start and resume with an empty intent, as the drawer
     * starts these screens.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Presses a button of the dialog on screen; returns the dialog. */
    @Test
    public void profileShowsTheAccountAndSairLogsOut() {
        // A manual login shows the name, the e-mail and the account ID on the first three lines.
        logIn("manual");
        ClienteProfile profile = open(ClienteProfile.class);
        assertEquals("Nome: Ana Souza", text(profile, R.id.textViewPrimeiro));
        assertEquals("Email: ana.souza@example.com", text(profile, R.id.textViewSegundo));
        assertEquals("Rota Facil ID: 3011", text(profile, R.id.textViewTerceiro));

        click(profile, R.id.buttonCallCadastro);
        // "Não" only closes the dialog: the user stays logged in and no screen starts.
        assertFalse(press(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertTrue(prefs.getBoolean("islogado", false));
        assertNull(shadowOf(profile).getNextStartedActivity());

        click(profile, R.id.buttonCallCadastro);
        // "Sim" clears islogado and sends the user to Login.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("islogado", true));
        nextStarted(profile, Login.class);
    }

    @Test
    public void profileFieldsFollowTheProvider() {
        // facebook: photo, name, profile link, and the social id when id_register is "null"
        logIn("facebook");
        // id_register holds the text "null" here, which makes the ID line use id_social; the
        // profile URL becomes a link and the photo is fetched from imageUrl.
        prefs.edit().putString("id_register", "null").putString("id_social", "12345")
                .putString("profileUrl", "https://social.example/ana")
                .putString("imageUrl", "https://www.rideapp.example/fotos/rosto1.png").apply();
        ClienteProfile profile = open(ClienteProfile.class);
        assertEquals("Nome: Ana Souza", text(profile, R.id.textViewPrimeiro));
        assertLink(profile, R.id.textViewSegundo, "https://social.example/ana");
        assertEquals("Rota Facil ID: 19212345", text(profile, R.id.textViewTerceiro));
        ImageView photo = (ImageView) profile.findViewById(R.id.imageViewUserPhoto);
        // The photo loads in the background, so the test waits until the ImageView has a drawable.
        waitFor(() -> photo.getDrawable() != null);

        // google: the e-mail pushes link and id one line down
        logIn("google");
        // With an id_register set, the ID line shows 2367 rather than one built from the social
        // id.
        prefs.edit().putString("id_register", "7").apply();
        profile = open(ClienteProfile.class);
        assertEquals("Email: ana.souza@example.com", text(profile, R.id.textViewSegundo));
        assertLink(profile, R.id.textViewTerceiro, "https://social.example/ana");
        assertEquals("Rota Facil ID: 2367", text(profile, R.id.textViewQuarto));

        // another provider: logged out, told so, and asked to leave
        logIn("twitter");
        // An unknown provider counts as a broken login: the screen logs out, shows a toast and a
        // dialog, and stays open until the user answers.
        profile = open(ClienteProfile.class);
        assertFalse(prefs.getBoolean("islogado", true));
        assertEquals("Erro no login, por favor, entre novamente", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(profile.isFinishing());

        // logged out: Login, and the profile closes
        profile = open(ClienteProfile.class);
        nextStarted(profile, Login.class);
        assertTrue(profile.isFinishing());
    }

    private static void assertLink(Activity a, int id, String url) {
        TextView tv = (TextView) a.findViewById(id);
        // Exactly one URLSpan must cover the text, and LinkMovementMethod must be set, because
        // without it the span is drawn but does not respond to taps.
        URLSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals(url, spans[0].getURL());
        assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void settingsSliderShowsAndSavesTheRadiusOnRelease() {
        SeekBar slider = (SeekBar) open(ClienteSettings.class).findViewById(R.id.seekBar);
        // The slider reaches 14000, and it starts at 5000 when no radius is stored.
        assertEquals(14000, slider.getMax());
        assertEquals(5000, slider.getProgress());

        prefs.edit().putInt("preferences_raio_de_procura", 9000).apply();
        slider = (SeekBar) open(ClienteSettings.class).findViewById(R.id.seekBar);
        assertEquals(9000, slider.getProgress());

        // the user drags the slider to its start and lets go
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down, move and up at x = 0 drags the thumb to the left end, so the progress is 0; the
        // preference read after the up event must also be 0.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals(0, slider.getProgress());
        assertEquals(0, prefs.getInt("preferences_raio_de_procura", -1));
    }

    @Test
    public void settingsSwitchesShowAndSaveTheirPreferences() {
        // Only the first switch's preference is stored as true, so the loop expects true for it
        // and false for the other two.
        prefs.edit().putBoolean("preferences_mostrar_mototaxi_mapsactivity", true).apply();
        ClienteSettings settings = open(ClienteSettings.class);
        int[] ids = {R.id.switchMototaxiNoMapa, R.id.switchShowMap, R.id.switchHistorico};
        String[] keys = {"preferences_mostrar_mototaxi_mapsactivity",
                "preferences_mostrar_mapa_mapsactivity", "preferences_salvar_historico_de_corridas"};
        for (int i = 0; i < ids.length; i++) {
            boolean was = i == 0;
            assertEquals(keys[i], was, ((Switch) settings.findViewById(ids[i])).isChecked());
            // Each click flips the switch and must store the opposite value under its key.
            click(settings, ids[i]);
            assertEquals(keys[i], !was, prefs.getBoolean(keys[i], was));
        }
        // A new screen reads the stored values back: the map switch, once true, is now off, and
        // the history switch, once false, is now on.
        settings = open(ClienteSettings.class);
        assertFalse(((Switch) settings.findViewById(R.id.switchMototaxiNoMapa)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.switchHistorico)).isChecked());
    }

    @Test
    public void contactOffersTheSiteMailAndWhatsApp() {
        Contact contact = open(Contact.class);
        // The site text holds a single tappable link.
        assertLink(contact, R.id.textViewContactFacebookLink, "https://www.rotafacil.example/pagina");

        click(contact, R.id.buttonEmail);
        // The e-mail button wraps a SENDTO mailto intent in a chooser, so the mail intent is read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contato@rotafacil.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Passageiro - ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Digite aqui sua relamação, elegio ou dúvida :)", mail.getStringExtra(Intent.EXTRA_TEXT));

        String number = contact.getString(R.string.whatsappnumber);
        click(contact, R.id.buttonWhatsApp);
        // "Sim" in the WhatsApp dialog opens the contacts app to save the service's name, e-mail
        // and WhatsApp number.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent add = shadowOf(contact).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Rota Facil", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("contato@rotafacil.example", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals(number, add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        click(contact, R.id.buttonWhatsApp);
        // "Não" sends straight to that number through WhatsApp, restricted to the com.whatsapp
        // package by setPackage.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent whatsApp = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, whatsApp.getAction());
        assertEquals("smsto:" + number, whatsApp.getData().toString());
        assertEquals("com.whatsapp", whatsApp.getPackage());
    }

    @Test
    public void historyPaymentAndShareOpen() {
        assertEquals("Histórico de corridas", firstText(open(ClienteHistorico.class)));
        assertEquals("Pagamento", firstText(open(ClientePagamento.class)));
        Share share = open(Share.class);
        // The share screen sets no layout, so its content frame has no children.
        assertEquals(0, ((ViewGroup) share.findViewById(android.R.id.content)).getChildCount());
    }

    private static String firstText(Activity a) {
        // Takes the layout's root inside the content frame and returns the text of its first
        // child; that child must be a TextView, or the cast throws ClassCastException.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }
}
