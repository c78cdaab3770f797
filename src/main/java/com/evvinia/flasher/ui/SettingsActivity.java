/*
 * Lets the user edit the app's connection and behaviour settings. After the views are bound,
 * init() fills the text fields and check boxes from the static Application.prefs store. The save
 * handler validates the input, rewrites the whole store and opens the main screen. The
 * AndroidAnnotations subclass SettingsActivity_ does the view binding and click wiring and is the
 * class that actually gets launched.
 */
package com.evvinia.flasher.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.Preferences_;
import com.evvinia.flasher.R;
import com.evvinia.flasher.async.Task;
import com.evvinia.flasher.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EActivity(R.layout.settings_activity)
public class SettingsActivity extends AbstractActivity {

    @ViewById(R.id.server) protected EditText mServerView;
    @ViewById(R.id.database) protected EditText mDatabaseView;
    @ViewById(R.id.session_timeout) protected EditText mSessionTimeoutView;
    @ViewById(R.id.http_timeout) protected EditText mHttpTimeoutView;
    @ViewById(R.id.authscan) protected CheckBox mAuthScanView;
    @ViewById(R.id.autovalidation) protected CheckBox mAutoValidationView;

    /**
     * Targets the generated SettingsActivity_ class, because only that subclass binds the
     * annotated views and the save click handler.
     */
    @NonNull public static Intent getIntent(@NonNull final Context context) {
        return SettingsActivity_.intent(context).get();
    }

    @AfterViews
    protected void init() {
        // When isRestored() is true the fields are left alone, so text the user typed before a
        // restore is not overwritten by the stored values.
        if (!isRestored()) {
            mServerView.setText(Application.prefs.server().get());
            mDatabaseView.setText(Application.prefs.database().get());
            // The integer preferences are shown as plain text and parsed back with
            // Integer.parseInt when saving.
            mSessionTimeoutView.setText(String.valueOf(Application.prefs.sessionTimeout().get()));
            mHttpTimeoutView.setText(String.valueOf(Application.prefs.httpTimeout().get()));
            mAuthScanView.setChecked(Application.prefs.authScanAuthorised().get());
            mAutoValidationView.setChecked(Application.prefs.autoValidationEnabled().get());
        }
    }

    @Click(R.id.save)
    protected void onClickOnSave() {
        final Editable server = mServerView.getText();
        final Editable database = mDatabaseView.getText();
        final Editable session_timeout = mSessionTimeoutView.getText();
        final Editable http_timeout = mHttpTimeoutView.getText();
        final boolean authscan = mAuthScanView.isChecked();
        final boolean autovalidation = mAutoValidationView.isChecked();

        // Only server and database are checked here. A blank or non-numeric timeout is caught
        // later, when Integer.parseInt throws and the catch block runs.
        if (Utils.isBlank(server) || Utils.isBlank(database) ) {
            displayError("Champs requis manquant");
            return;
        }

        try {
            // clear() drops every key in the store, including any not rewritten below.
            // Integer.parseInt runs while the chain is built, so a bad timeout such as "30s", ""
            // or " 30" throws before apply(). In that case nothing is written and the old values
            // stay; "30" stores 30. Server and database are trimmed; the timeouts are not.
            Application.prefs.edit()
                .clear()
                .server().put(server.toString().trim())
                .database().put(database.toString().trim())
                .sessionTimeout().put(Integer.parseInt(session_timeout.toString()))
                .httpTimeout().put(Integer.parseInt(http_timeout.toString()))
                .authScanAuthorised().put(authscan)
                .autoValidationEnabled().put(autovalidation)
                .apply();
        }
        catch (final Exception e) {
            // Every failure, parse errors included, shows the same generic message to the user and
            // the full exception goes to the log.
            displayError("Une erreur est survenue");
            Timber.e(e, "Error saving config");
            return;
        }

        // Runs only once the save above succeeded.
        Task.reset();
        // The main screen opens on top of this one; this activity is not finished here.
        startActivity(MainActivity.getIntent(this));
    }
}
