/*
 * Checks that the right admin code opens the settings screen from the main screen, and that saving
 * there writes the preferences only when every field is valid. openSettings drives the code dialog
 * and returns the started settings activity, or null when none was started. The tests read the
 * shared Application.prefs to see what was stored. The first test then returns to the main screen
 * to check that a login uses the new server.
 */
package com.evvinia.flasher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The admin code opens the settings screen, which saves the preferences.
 */
public class SettingsTest extends AppHarness {

    /**
     * Launches the main screen only when no earlier step already did. The code goes into the
     * dialog's text field, and the dialog must close whatever the code is. A null result means no
     * activity was started, which is how a rejected code shows.
     */
    private SettingsActivity_ openSettings(String code) throws Exception {
        if (controller == null) {
            launch();
        }
        click(R.id.settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(SettingsActivity_.class.getName(), intent.getComponent().getClassName());
        return start(SettingsActivity_.class, intent).get();
    }

    /**
     * Searches the view tree depth-first and returns the first EditText in child order, or null.
     * This lets the test fill the dialog's field without knowing its id.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void set(SettingsActivity_ settings, int id, String value) {
        ((EditText) settings.findViewById(id)).setText(value);
    }

    private static String field(SettingsActivity_ settings, int id) {
        return ((EditText) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void adminCodeOpensSettingsThatSaveResetTheClientsAndGoBackToMain() throws Exception {
        // The clients are first built for a server that does not answer.
        Application.prefs.server().put("http://127.0.0.1:1");
        launch();
        type(R.id.user, USER);
        type(R.id.password, PASSWORD);
        click(R.id.login);
        // Port 1 on the local host does not answer, so this login fails with the network error
        // toast.
        assertEquals("Une erreur de réseau est survenue", ShadowToast.getTextOfLatestToast());

        SettingsActivity_ settings = openSettings("0440");
        // The screen shows the values stored before it was opened, including the unreachable
        // server from above.
        assertEquals("http://127.0.0.1:1", field(settings, R.id.server));
        assertEquals("TEST0306", field(settings, R.id.database));
        assertEquals("1800", field(settings, R.id.session_timeout));
        assertEquals("20", field(settings, R.id.http_timeout));
        assertTrue(((CheckBox) settings.findViewById(R.id.authscan)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.autovalidation)).isChecked());

        set(settings, R.id.server, serverUrl);
        set(settings, R.id.session_timeout, "600");
        set(settings, R.id.http_timeout, "5");
        ((CheckBox) settings.findViewById(R.id.authscan)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.autovalidation)).setChecked(true);
        settings.findViewById(R.id.save).performClick();

        assertEquals(serverUrl, Application.prefs.server().get());
        assertEquals(600, (int) Application.prefs.sessionTimeout().get());
        assertEquals(5, (int) Application.prefs.httpTimeout().get());
        assertFalse(Application.prefs.authScanAuthorised().get());
        assertTrue(Application.prefs.autoValidationEnabled().get());
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), back.getComponent().getClassName());
        // The main screen is started with the task cleared, so the settings screen does not stay
        // behind it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The controller is replaced so the helpers below act on the new main screen. The login
        // succeeds only if the clients now use serverUrl.
        controller = start(MainActivity_.class, back);
        type(R.id.user, USER);
        type(R.id.password, PASSWORD);
        click(R.id.login);
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void blankServerStoresNothing() throws Exception {
        // A server of a single space counts as missing. The valid session timeout typed with it is
        // not stored either, so nothing is written when one field fails.
        SettingsActivity_ settings = openSettings("0440");
        set(settings, R.id.server, " ");
        set(settings, R.id.session_timeout, "600");
        settings.findViewById(R.id.save).performClick();

        assertEquals("Champs requis manquant", ShadowToast.getTextOfLatestToast());
        // The server and the 1800 session timeout are still the values that were stored before the
        // save.
        assertEquals(serverUrl, Application.prefs.server().get());
        assertEquals(1800, (int) Application.prefs.sessionTimeout().get());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void nonNumericTimeoutStoresNothingAndStays() throws Exception {
        // The database change is not stored because the http timeout "abc" is not a number. The
        // screen also stays open.
        SettingsActivity_ settings = openSettings("0440");
        set(settings, R.id.database, "PROD");
        set(settings, R.id.http_timeout, "abc");
        settings.findViewById(R.id.save).performClick();

        assertEquals("Une erreur est survenue", ShadowToast.getTextOfLatestToast());
        assertEquals("TEST0306", Application.prefs.database().get());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void wrongAdminCodeOpensNothing() throws Exception {
        // The dialog still closes, as openSettings checks, but no settings screen starts.
        assertNull(openSettings("1234"));
    }
}
