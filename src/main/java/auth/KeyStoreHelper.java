/*
 * Makes sure an RSA key pair for PKCS#1 encryption and decryption exists under a fixed alias in
 * the Android KeyStore, generating it only when the alias is absent. The entry and a support flag
 * are then published in static fields. init is synchronized so concurrent callers cannot both
 * generate a pair. Any exception resets both fields, so callers see the unsupported state rather
 * than a half-set one.
 */
package auth;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.KeyStore;

import timber.log.Timber;

/**
 * Keeps the app's RSA key pair in the Android KeyStore; MPMApp wraps the database key with it.
 * Where the Android KeyStore is missing, the key pair is reported as unsupported.
 */
public final class KeyStoreHelper {

    public static final String KEY_ALIAS = "MPM_REALM_KEY";

    public static boolean isAndroidKeyStoreAsymmetricKeyPairSupported = false;

    public static KeyStore.Entry keyEntry = null;

    public static synchronized void init(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider must be loaded before use, and takes no stream or
            // password.
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyPairGenerator generator =
                        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                generator.initialize(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build());
                generator.generateKeyPair();
            }
            keyEntry = keyStore.getEntry(KEY_ALIAS, null);
            // The flag is true only when the entry holds a private key, which decryption needs.
            isAndroidKeyStoreAsymmetricKeyPairSupported = keyEntry instanceof KeyStore.PrivateKeyEntry;
        } catch (Exception e) {
            Timber.w("Android KeyStore key pair is not supported - %s", e.getLocalizedMessage());
            keyEntry = null;
            // Both fields are cleared together, so a failure never leaves a stale entry beside a
            // false flag.
            isAndroidKeyStoreAsymmetricKeyPairSupported = false;
        }
    }
}
