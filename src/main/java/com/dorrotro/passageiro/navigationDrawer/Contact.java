/*
 * Contact screen with a clickable page link, a prefilled email, and a dialog that either saves the
 * contact number or opens a WhatsApp chat. mandaEmail and mandaWhatsApp take a View, which fits
 * them to be layout click handlers. The dialog buttons call addContato and chamaWhatsapp, and both
 * get the number from the whatsappnumber string resource.
 */
package com.dorrotro.passageiro.navigationDrawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dorrotro.passageiro.R;

public class Contact extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);

        final TextView tv = (TextView) findViewById(R.id.textViewContactFacebookLink);
        tv.setText(Html.fromHtml("<a href=\"https://www.rotafacil.example/pagina\">rotafacil.example/pagina</a> "));
        // Without LinkMovementMethod the anchor in the HTML would not open when tapped.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void mandaEmail(View v) {

        // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the chooser lets
        // the user pick one each time.
        Intent emailIntent =
                new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "contato@rotafacil.example", null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Passageiro - ");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Digite aqui sua relamação, elegio ou dúvida :)");

        startActivity(Intent.createChooser(emailIntent, "Enviar Email Usando:"));


    }

    @Deprecated
    public void mandaWhatsApp(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Para nos contatar pelo WhatsApp é preciso ter nosso número em seus contados.\nCaso não tenha ainda clique em adicionar.\nSe já tem basta is para o WhatsApp")
                .setCancelable(true)
                .setPositiveButton("Adicionar aos contatos", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        addContato(getString(R.string.whatsappnumber));

                    }
                }).setNegativeButton("Ir para o WhatsApp", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                chamaWhatsapp(getString(R.string.whatsappnumber));
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void addContato(String whatsappnumber) {

        // Opens the system insert-contact screen prefilled with the name, a work email and a work
        // phone; the user still confirms the save there.
        Intent i = new Intent(ContactsContract.Intents.Insert.ACTION);
        i.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        i.putExtra(ContactsContract.Intents.Insert.EMAIL, "contato@rotafacil.example")
                .putExtra(ContactsContract.Intents.Insert.NAME, "Rota Facil")
                .putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .putExtra(ContactsContract.Intents.Insert.PHONE, whatsappnumber)
                .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);

        startActivity(i);

    }

    private void chamaWhatsapp(String whatsappnumber) {

        Uri uri = Uri.parse("smsto:" + whatsappnumber);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "test");
        // setPackage restricts the smsto intent to that one package, so if it is not installed,
        // startActivity throws ActivityNotFoundException instead of falling back to SMS.
        i.setPackage("com.whatsapp");
        startActivity(i);

    }

}
