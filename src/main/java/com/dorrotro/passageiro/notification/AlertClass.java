/*
 * Shows a message either as a centered toast or as a modal alert dialog with a single OK button,
 * chosen by the boolean tipe flag. Callers set the text, context and flags through a constructor
 * or the setters, then call show(). show() reads those fields only at that moment, so a context
 * and text must be in place before it is called.
 */
package com.dorrotro.passageiro.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.Toast;

public class AlertClass {

    private String text;
    private Context context;
    private int ToastDuration;
    private boolean tipe;
    private boolean isCancelable;

    public boolean isCancelable() {
        return isCancelable;
    }

    public void setIsCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    public static final boolean TOAST = true;
    public static final boolean DIALOG = false;

    public AlertClass() {
        this.ToastDuration = Toast.LENGTH_SHORT;
    }

    /**
     * Any duration other than Toast.LENGTH_LONG falls back to LENGTH_SHORT, so passing 5 still
     * yields a short toast.
     */
    public AlertClass(String text, Context context, boolean tipe, int ToastDuration) {
        this.text = text;
        this.context = context;
        this.tipe = tipe;
        if (ToastDuration == Toast.LENGTH_LONG) {
            this.ToastDuration = ToastDuration;
        } else {
            this.ToastDuration = Toast.LENGTH_SHORT;
        }
    }

    /**
     * ToastDuration keeps its int default of 0, which equals Toast.LENGTH_SHORT, so a toast built
     * this way is short; isCancelable is used only on the dialog path.
     */
    public AlertClass(String text, Context context, boolean tipe,boolean isCancelable) {

        this.text = text;
        this.context = context;
        this.tipe = tipe;
        this.isCancelable = isCancelable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getToastDuration() {
        return ToastDuration;
    }

    public void setToastDuration(int toastDuration) {
        ToastDuration = toastDuration;
    }

    public boolean getTipe() {
        return tipe;
    }

    public void setTipe(boolean tipo){
        this.tipe = tipo;
    }

    public void show() {
        // false (DIALOG) picks the dialog and true (TOAST) the toast.
        if (!this.tipe) {
            this.showBuilder();
        } else {
            this.showToast();
        }

    }

    private void showToast() {

        Toast toast = Toast.makeText(this.context, this.text, this.ToastDuration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showBuilder() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // With isCancelable false, back presses and outside taps do not close the dialog, so the
        // OK button is the only way to dismiss it.
        builder.setMessage(this.text)
                .setCancelable(isCancelable)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

}
