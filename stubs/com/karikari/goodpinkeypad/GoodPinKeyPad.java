/*
 * Stand-in for GoodPinKeyPad (not served): a view of digit keys 0-9, delete and clear that
 * reports a PIN to its listener once 4 digits are in.
 */
package com.karikari.goodpinkeypad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;

public final class GoodPinKeyPad extends GridLayout {

    public static final int PIN_LENGTH = 4;

    private final StringBuilder pin = new StringBuilder();
    private KeyPadListener listener;

    public GoodPinKeyPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "DEL"};
        for (String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setTag(key);
            button.setOnClickListener(v -> press((String) v.getTag()));
            addView(button);
        }
    }

    public void setKeyPadListener(KeyPadListener listener) {
        this.listener = listener;
    }

    /** Handles one key: a digit, "DEL" or "C". */
    public void press(String key) {
        if ("DEL".equals(key)) {
            if (pin.length() > 0) {
                pin.deleteCharAt(pin.length() - 1);
            }
            if (listener != null) {
                listener.onKeyPadDeleted();
            }
        } else if ("C".equals(key)) {
            pin.setLength(0);
            if (listener != null) {
                listener.onKeyPadCleared();
            }
        } else if (pin.length() < PIN_LENGTH) {
            pin.append(key);
            if (pin.length() == PIN_LENGTH) {
                String entered = pin.toString();
                pin.setLength(0);
                if (listener != null) {
                    listener.onPinEntered(entered);
                }
            }
        }
    }
}
