/*
 * Stand-in for the code-scanner library's holder of the decoder (not served).
 */
package com.budiyev.android.codescanner;

public final class DecoderHolder {

    public final Decoder decoder;

    public DecoderHolder(Decoder decoder) {
        this.decoder = decoder;
    }
}
