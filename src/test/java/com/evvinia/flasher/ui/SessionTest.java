/*
 * Checks the session life cycle against the local server. It covers which screen launch opens with
 * and without a stored session, and login through the keyboard's Done action. It also covers the
 * toasts for missing fields, bad credentials, an unreachable server and a silent one. Finally it
 * covers the return to login after inactivity, a timeout of zero that never expires, and logout
 * after the confirm dialog.
 */
package com.evvinia.flasher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.R;
import com.evvinia.flasher.async.Task;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, log in, session timeout and log out.
 */
public class SessionTest extends AppHarness {

    @Test
    public void startShowsLoginWithoutSessionAndMainWithOne() throws Exception {
        launch();
        assertTrue(screen() instanceof LoginFragment);
        // The first activity is destroyed before the second launch, so the two never run side by
        // side.
        controller.pause().stop().destroy();

        storeSession();
        launch();
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void loginWithGoodCredentialsStoresTheSessionAndShowsMain() throws Exception {
        launch();
        // The user is typed with spaces around it and stored without them, so login trims the
        // name.
        type(R.id.user, " bob ");
        EditText password = controller.get().findViewById(R.id.password);
        password.setText("pw");
        // The Done action on the password field logs in just as the login button does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();

        assertTrue(screen() instanceof MainFragment);
        assertEquals("bob", Application.prefs.user().get());
        assertEquals(7, (int) Application.prefs.uid().get());
        assertEquals("pw", Application.prefs.password().get());
    }

    @Test
    public void loginErrorsGiveTheirMessage() throws Exception {
        launch();
        type(R.id.user, "bob");
        click(R.id.login);
        // With the password empty, no call is made: the toast asks for both fields and the
        // progress indicator stays hidden.
        assertEquals("Merci de renseigner l'utilisateur et le mot de passe", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.login_progress).getVisibility());

        type(R.id.password, "wrong");
        click(R.id.login);
        assertEquals("Utilisateur ou mot de passe invalide", ShadowToast.getTextOfLatestToast());
        // Bad credentials keep the login screen and give their own toast, different from the
        // network one.
        assertTrue(screen() instanceof LoginFragment);

        Application.prefs.server().put("http://127.0.0.1:1");
        Task.reset();
        click(R.id.login);
        assertEquals("Une erreur de réseau est survenue", ShadowToast.getTextOfLatestToast());
        // A uid of -1 means no session was stored, the same value logout leaves behind.
        assertEquals(-1, (int) Application.prefs.uid().get());
    }

    @Test
    public void callsGiveUpAfterTheHttpTimeoutSetting() throws Exception {
        // The socket accepts connections on the loopback but never answers, so the login can only
        // end by timing out. The httpTimeout of 1 keeps that wait short, and the resulting toast
        // differs from the refused-connection one.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Application.prefs.server().put("http://127.0.0.1:" + silent.getLocalPort());
            Application.prefs.httpTimeout().put(1);
            launch();
            type(R.id.user, USER);
            type(R.id.password, PASSWORD);
            click(R.id.login);
            assertEquals("Impossible de se connecter", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sessionTimeoutBringsTheLoginScreenBack() throws Exception {
        storeSession();
        launch();
        assertTrue(screen() instanceof MainFragment);

        // The last action is set 1,801,000 ms, that is 30 min 1 s, in the past, so the test needs
        // the session timeout to be shorter than that.
        Application.prefs.lastActionTimestamp().put(System.currentTimeMillis() - 1801_000L);
        // Pausing and resuming runs the timeout check that brings back the login screen.
        controller.pause().resume();
        settle();
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void zeroSessionTimeoutNeverExpires() throws Exception {
        storeSession();
        Application.prefs.sessionTimeout().put(0);
        // A timeout of 0 turns expiry off, even with a last action stamped 1 ms after the epoch.
        Application.prefs.lastActionTimestamp().put(1L);
        launch();
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void logoutAfterConfirmRemovesTheSession() throws Exception {
        storeSession();
        launch();
        click(R.id.logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout waits for the confirm dialog, and only its positive button ends the session.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(screen() instanceof LoginFragment);
        assertEquals(-1, (int) Application.prefs.uid().get());
        // Logout clears the password and sets the uid to -1 but keeps the user name, which the
        // login screen shows prefilled.
        assertEquals("", Application.prefs.password().get());
        assertEquals("bob", text(R.id.user));
    }
}
