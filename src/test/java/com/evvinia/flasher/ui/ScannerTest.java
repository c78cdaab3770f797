/*
 * Checks on the login screen that every scan reaches the screen and that the scanner is armed
 * again after each read. A badge fills the user and password either as plain user/password or as
 * usr: followed by Base64 of the same. When scan login is off, nothing is filled.
 */
package com.evvinia.flasher.ui;

import static org.junit.Assert.assertEquals;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/**
 * The scanner and the badge login, through the trigger on the login screen.
 */
public class ScannerTest extends AppHarness {

    @Test
    public void eachReadReachesTheScreenAndTheScannerIsArmedAgain() throws Exception {
        launch();
        // scan asserts exactly one armed scanner each time, so the second scan passing shows the
        // scanner was re-armed after the first read.
        scan("bob/pw");
        assertEquals("bob", text(R.id.user));
        scan("carol/secret");
        assertEquals("carol", text(R.id.user));
        assertEquals("secret", text(R.id.password));
    }

    @Test
    public void badgeFillsUserAndPassword() throws Exception {
        launch();
        scan("bob/pw");
        assertEquals("bob", text(R.id.user));
        assertEquals("pw", text(R.id.password));

        scan("usr:" + Base64.getEncoder().encodeToString("alice/secret".getBytes(StandardCharsets.UTF_8)));
        assertEquals("alice", text(R.id.user));
        assertEquals("secret", text(R.id.password));

        // "bob/pw" in Base64 with a stray last character.
        scan("usr:Ym9iL3B3a");
        // A badge that does not decode leaves both fields as the previous scan set them.
        assertEquals("alice", text(R.id.user));
    }

    @Test
    public void badgeChangesNothingWhenScanLoginIsOff() throws Exception {
        // The preference is set before launch so the login screen reads it from the start.
        Application.prefs.authScanAuthorised().put(false);
        launch();
        scan("bob/pw");
        assertEquals("", text(R.id.user));
        assertEquals("", text(R.id.password));
    }
}
