package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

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
}
