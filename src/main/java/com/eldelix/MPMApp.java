package com.eldelix;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import appcompat.CompatDelegate;

import auth.KeyStoreHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Cipher;

import text.TextCharsets;

public class MPMApp extends Application {
    public static final int DEFAULT_CODE = 0;
    public boolean initialized = false;
    @Override
    public final void onCreate() {
        try {
            super.onCreate();
            // Switch the default mode to 1 and re-apply it to every live delegate
            if (CompatDelegate.nightMode != 1) {
                CompatDelegate.nightMode = 1;
                synchronized (CompatDelegate.delegatesLock) {
                    Iterator<WeakReference<CompatDelegate>> iterator = CompatDelegate.activeDelegates.iterator();
                    while (iterator.hasNext()) {
                        CompatDelegate delegate = iterator.next().get();
                        if (delegate != null) {
                            delegate.applyNightMode();
                        }
                    }
                }
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            byte[] key = null;

            KeyStoreHelper.init(getApplicationContext());
            if(preferences.contains("RealmKey")){
                String realmKey = preferences.getString("RealmKey", "");
                if(realmKey.isEmpty()){
                }else{
                    if(KeyStoreHelper.isAndroidKeyStoreAsymmetricKeyPairSupported) {
                        Cipher pfCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
                        pfCipher.init(Cipher.DECRYPT_MODE,((KeyStore.PrivateKeyEntry) KeyStoreHelper.keyEntry).getPrivateKey());
                        byte[] encryptedKeyB64 = realmKey.getBytes(TextCharsets.defaultCharset);
                        byte[] encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT);
                        byte[] decryptedKey = pfCipher.doFinal(encryptedKey);
                        realmKey = new String(decryptedKey,TextCharsets.defaultCharset);
                    }
                    byte[] key2 = Base64.decode(realmKey,Base64.DEFAULT);

                    key = key2;
                }
            }else{
                byte[] key1 = new byte[64];
                new SecureRandom().nextBytes(key1);
                key = key1;
                String base64Key = Base64.encodeToString(key, Base64.DEFAULT);
                String realmKey = base64Key;
                if(KeyStoreHelper.isAndroidKeyStoreAsymmetricKeyPairSupported) {
                    Cipher pfCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
                    pfCipher.init(Cipher.ENCRYPT_MODE, ((KeyStore.PrivateKeyEntry) KeyStoreHelper.keyEntry).getCertificate().getPublicKey());
                    byte[] decryptedKey = base64Key.getBytes(TextCharsets.defaultCharset);
                    byte[] encryptedKey = pfCipher.doFinal(decryptedKey);
                    byte[] encryptedKeyB64 = Base64.encode(encryptedKey, Base64.DEFAULT);
                    realmKey = new String(encryptedKeyB64, TextCharsets.defaultCharset);
                }
                preferences.edit().putString("RealmKey", realmKey).commit();
            }
            if(key != null) {
                synchronized (Realm.class) {
                    Realm.o(this.getApplicationContext());
                }
                RealmConfiguration.Builder builder = new RealmConfiguration.Builder(io.realm.a_2.i);
                builder.b = "tasky.realm";

                if(key.length != 64){
                    throw new IllegalArgumentException(String.format(Locale.US, "The provided key must be %s bytes. Yours was: %s", 64, key.length));
                }else{
                    builder.c = Arrays.copyOf(key, key.length);
                    builder.d = 0L;
                    builder.k = true;
                    RealmConfiguration config = builder.a();
                    synchronized (Realm.m) {
                        Realm.n = config;
                    }
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
