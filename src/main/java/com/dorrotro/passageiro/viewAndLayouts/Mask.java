package com.dorrotro.passageiro.viewAndLayouts;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks such as "(##)#####-####": each '#' takes the next character typed, and the other
 * characters of the mask are laid in between while typed characters remain.
 */
public class Mask {

    /**
     * Takes the mask's characters out again: "(11)98765-4321" becomes "11987654321".
     */
    public static String unmask(String s) {
        return s.replaceAll("[()\\-./ ]", "");
    }

    /**
     * Returns the watcher that keeps the text of ediTxt laid into the mask as the user types or
     * deletes.
     */
    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            private boolean isUpdating = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isUpdating) {
                    return;
                }
                String str = unmask(s.toString());
                StringBuilder mascara = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    if (i == str.length()) {
                        break;
                    }
                    mascara.append(m == '#' ? str.charAt(i++) : m);
                }
                isUpdating = true;
                ediTxt.setText(mascara.toString());
                ediTxt.setSelection(mascara.length());
                isUpdating = false;
            }
        };
    }
}
