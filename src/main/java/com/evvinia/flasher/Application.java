/*
 * Stores the app-wide context, sets up Timber logging, and records or clears the logged-in user
 * through the generated preferences helper.
 */
package com.evvinia.flasher;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.evvinia.flasher.util.Utils;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

import timber.log.Timber;

@EApplication
public class Application extends MultiDexApplication
{
    /**
     * Set in onCreate, so it is null before the application is created.
     */
    public static Context context;

    @Pref
    public static Preferences_ prefs;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;

        Timber.plant(new Timber.DebugTree());
    }

    public static boolean isSimulatorFlavor()
    {
        return Utils.eq(BuildConfig.FLAVOR, "simulator");
    }

    public static void login(@NonNull String user, int uid, @NonNull String password)
    {
        // All four values are staged on one editor and written together by apply; the timestamp is
        // in milliseconds.
        prefs.edit()
            .user().put(user)
            .uid().put(uid)
            .password().put(password)
            .lastActionTimestamp().put(System.currentTimeMillis())
        .apply();
    }

    public static void logout()
    {
        // user is not removed, so the name survives logout while uid, password and timestamp read
        // back as -1, empty and 0.
        prefs.edit()
            .lastActionTimestamp().remove()
            .uid().remove()
            .password().remove()
        .apply();
    }
}
