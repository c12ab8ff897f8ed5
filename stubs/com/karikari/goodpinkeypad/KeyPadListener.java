/*
 * Stand-in for GoodPinKeyPad's listener (not served): told of each delete, clear and entered PIN.
 */
package com.karikari.goodpinkeypad;

public interface KeyPadListener {
    void onKeyPadDeleted();

    void onKeyPadCleared();

    void onPinEntered(String pin);
}
