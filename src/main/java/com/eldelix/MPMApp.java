/*
 * Prepares app-wide state at process start: forces light mode, obtains a 64-byte database
 * encryption key and installs it in the default Realm configuration. The key is created once,
 * Base64-encoded and stored under the "RealmKey" preference. When KeyStoreHelper reports support,
 * the stored value is also wrapped with its RSA key pair. Later launches read and unwrap that
 * value instead. KeyStoreHelper.init must run before either branch, since both read its support
 * flag and key entry.
 */
package com.eldelix;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.appcompat.app.AppCompatDelegate;

import auth.KeyStoreHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;

import kotlin.text.Charsets;

public class MPMApp extends Application {
    public boolean initialized = false;
    @Override
    public final void onCreate() {
        try {
            super.onCreate();
            // Switch the default mode to 1 (no night mode) and re-apply it to every live delegate
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            byte[] key = null;

            KeyStoreHelper.init(getApplicationContext());
            if(preferences.contains("RealmKey")){
                String realmKey = preferences.getString("RealmKey", "");
                // An empty stored value leaves key null, so the Realm setup below is skipped and
                // no default configuration is set.
                if(realmKey.isEmpty()){
                }else{
                    // Reverses the write path: Base64 text becomes RSA ciphertext, which the
                    // private key decrypts to the Base64 text of the raw key; the line after this
                    // branch decodes that text.
                    if(KeyStoreHelper.isAndroidKeyStoreAsymmetricKeyPairSupported) {
                        Cipher pfCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
                        pfCipher.init(Cipher.DECRYPT_MODE,((KeyStore.PrivateKeyEntry) KeyStoreHelper.keyEntry).getPrivateKey());
                        byte[] encryptedKeyB64 = realmKey.getBytes(Charsets.UTF_8);
                        byte[] encryptedKey = Base64.decode(encryptedKeyB64, Base64.DEFAULT);
                        byte[] decryptedKey = pfCipher.doFinal(encryptedKey);
                        realmKey = new String(decryptedKey,Charsets.UTF_8);
                    }
                    byte[] key2 = Base64.decode(realmKey,Base64.DEFAULT);

                    key = key2;
                }
            }else{
                // First launch: 64 random bytes, the length the check below enforces; as Base64
                // that is 88 characters, since 64 bytes make 22 groups of 4.
                byte[] key1 = new byte[64];
                new SecureRandom().nextBytes(key1);
                key = key1;
                String base64Key = Base64.encodeToString(key, Base64.DEFAULT);
                String realmKey = base64Key;
                if(KeyStoreHelper.isAndroidKeyStoreAsymmetricKeyPairSupported) {
                    Cipher pfCipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
                    pfCipher.init(Cipher.ENCRYPT_MODE, ((KeyStore.PrivateKeyEntry) KeyStoreHelper.keyEntry).getCertificate().getPublicKey());
                    byte[] decryptedKey = base64Key.getBytes(Charsets.UTF_8);
                    byte[] encryptedKey = pfCipher.doFinal(decryptedKey);
                    byte[] encryptedKeyB64 = Base64.encode(encryptedKey, Base64.DEFAULT);
                    realmKey = new String(encryptedKeyB64, Charsets.UTF_8);
                }
                // commit() writes synchronously, so the key is persisted before the configuration
                // that depends on it is installed.
                preferences.edit().putString("RealmKey", realmKey).commit();
            }
            if(key != null) {
                synchronized (Realm.class) {
                    Realm.init(this.getApplicationContext());
                }
                RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
                builder.name("tasky.realm");

                // Only reachable when a stored key decodes to another length; the exception leaves
                // through sneakyThrow and ends onCreate.
                if(key.length != 64){
                    throw new IllegalArgumentException(String.format(Locale.US, "The provided key must be %s bytes. Yours was: %s", 64, key.length));
                }else{
                    builder.encryptionKey(Arrays.copyOf(key, key.length));
                    builder.schemaVersion(0L);
                    builder.allowWritesOnUiThread(true);
                    RealmConfiguration config = builder.build();
                    Realm.setDefaultConfiguration(config);
                }
            }
        } catch (Throwable throwable) {
            // Checked exceptions from the cipher calls escape unwrapped, since onCreate cannot
            // declare them.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
