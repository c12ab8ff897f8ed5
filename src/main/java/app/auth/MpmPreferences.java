package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class MpmPreferences {

  public static MpmPreferences instance = null;

  // Hold access the shared preferences.
  public final SharedPreferences prefs;

  public MpmPreferences(final Context context) {
    this.prefs = context.getSharedPreferences("MPM_PREFS", Context.MODE_PRIVATE);
  }

  /**
   * Creates one shared instance on first use. The first context passed is kept, and later ones are
   * ignored.
   */
  public static MpmPreferences getInstance(final Context context) {
    if (MpmPreferences.instance == null) {
      MpmPreferences.instance = new MpmPreferences(context);
    }

    return MpmPreferences.instance;
  }

  public final void setUseBioAuth(final boolean use) {
    final SharedPreferences.Editor editor = this.prefs.edit();
    editor.putBoolean("PREFS_USE_BIO_AUTH", use);
    // apply() writes to disk asynchronously. isUseBioAuth still sees the new value at once.
    editor.apply();
  }

  public final boolean isUseBioAuth() {
    // Returns false until a value has been stored.
    return this.prefs.getBoolean("PREFS_USE_BIO_AUTH", false);
  }

  /**
   * The stored form of a PIN: its salted PBKDF2 hash in Base64, so the preferences never hold the
   * PIN itself. The salt is made once, with the first PIN.
   */
  public final String hashPin(final String pin) {
    String salt = this.prefs.getString("PREFS_PIN_SALT", null);
    if (salt == null) {
      final byte[] bytes = new byte[16];
      new SecureRandom().nextBytes(bytes);
      salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
      this.prefs.edit().putString("PREFS_PIN_SALT", salt).commit();
    }
    try {
      final PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
      return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
    } catch (final GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Saves the PIN in its stored form (hashPin). */
  public final void savePinCode(final String pin) {
    this.prefs.edit().putString("PREFS_PIN_CODE_DATA", hashPin(pin)).commit();
  }

  /** True for the saved PIN. A PIN that an earlier version saved in plain text is saved hashed now. */
  public final boolean isPinCode(final String pin) {
    final String saved = this.prefs.getString("PREFS_PIN_CODE_DATA", "");
    if (pin.equals(saved)) {
      savePinCode(pin);
      return true;
    }
    return hashPin(pin).equals(saved);
  }
}
