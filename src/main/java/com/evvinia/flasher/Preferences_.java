/*
 * Reads and writes the app settings in a private SharedPreferences file. Each getter returns a
 * field bound to one key and its default, and edit returns a chained editor whose setters use the
 * same keys. The keys and defaults here must match those declared in Preferences, or reads would
 * hit a different entry or fallback.
 */
package com.evvinia.flasher;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_
    extends SharedPreferencesHelper {

  public Preferences_(Context context) {
    // The file name comes from the Context's class, so helpers built from different Context
    // classes read separate files.
    super(context.getSharedPreferences((getLocalClassName(context) + "_Preferences"), Context.MODE_PRIVATE));
  }

  public  Preferences_.PreferencesEditor_ edit() {
    // Each call gives a new editor; its changes are written only when the chain ends in apply.
    return new Preferences_.PreferencesEditor_(getSharedPreferences());
  }

  /**
   * Strips the package prefix from the Context class name, e.g. package com.evvinia.flasher with
   * class com.evvinia.flasher.ui.Main gives ui.Main.
   */
  private static String getLocalClassName(Context context) {
    String packageName = context.getPackageName();
    String className = context.getClass().getName();
    int packageLen = packageName.length();
    // Keeps the full name when the class is outside the package, equals the package name, or only
    // shares a prefix, e.g. com.evvinia.flasherX.Main.
    if ((!className.startsWith(packageName)||(className.length() <= packageLen))||(className.charAt(packageLen) != '.')) {
      return className;
    }
    return className.substring((packageLen + 1));
  }

  public IntPrefField sessionTimeout() {
    // Returns 1800 until a value is stored under sessionTimeout.
    return intField("sessionTimeout", 1800);
  }

  public IntPrefField httpTimeout() {
    return intField("httpTimeout", 20);
  }

  public LongPrefField lastActionTimestamp() {
    return longField("lastActionTimestamp", 0);
  }

  public BooleanPrefField authScanAuthorised() {
    return booleanField("authScanAuthorised", true);
  }

  public StringPrefField user() {
    return stringField("user", "");
  }

  public IntPrefField uid() {
    // Reads -1 when no uid is stored, including after logout removes it.
    return intField("uid", -1);
  }

  public StringPrefField password() {
    return stringField("password", "");
  }

  public StringPrefField server() {
    return stringField("server", "http://203.0.113.10:8070");
  }

  public StringPrefField database() {
    return stringField("database", "TEST0306");
  }

  public BooleanPrefField autoValidationEnabled() {
    return booleanField("autoValidationEnabled", false);
  }

  /**
   * Each setter returns a typed field whose put or remove hands back this editor, which lets calls
   * chain before apply.
   */
  public static final class PreferencesEditor_
      extends EditorHelper<Preferences_.PreferencesEditor_> {

    PreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public IntPrefEditorField<Preferences_.PreferencesEditor_> sessionTimeout() {
      return intField("sessionTimeout");
    }

    public IntPrefEditorField<Preferences_.PreferencesEditor_> httpTimeout() {
      return intField("httpTimeout");
    }

    public LongPrefEditorField<Preferences_.PreferencesEditor_> lastActionTimestamp() {
      return longField("lastActionTimestamp");
    }

    public BooleanPrefEditorField<Preferences_.PreferencesEditor_> authScanAuthorised() {
      return booleanField("authScanAuthorised");
    }

    public StringPrefEditorField<Preferences_.PreferencesEditor_> user() {
      return stringField("user");
    }

    public IntPrefEditorField<Preferences_.PreferencesEditor_> uid() {
      return intField("uid");
    }

    public StringPrefEditorField<Preferences_.PreferencesEditor_> password() {
      return stringField("password");
    }

    public StringPrefEditorField<Preferences_.PreferencesEditor_> server() {
      return stringField("server");
    }

    public StringPrefEditorField<Preferences_.PreferencesEditor_> database() {
      return stringField("database");
    }

    public BooleanPrefEditorField<Preferences_.PreferencesEditor_> autoValidationEnabled() {
      return booleanField("autoValidationEnabled");
    }

  }

}
