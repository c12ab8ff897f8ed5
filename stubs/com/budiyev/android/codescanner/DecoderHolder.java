/*
 * Stand-in for the code-scanner library's holder of the decoder (not served).
 */
package com.budiyev.android.codescanner;

public final class DecoderHolder {

    public final b_2 decoder;

    public DecoderHolder(b_2 decoder) {
        this.decoder = decoder;
    }
}
