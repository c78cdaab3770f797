/*
 * Serves as the base for the UI tests. Before each test it starts a Python server script, reads
 * the server URL from the script's first line of output, stores that URL as the server preference
 * and resets the task pool. After each test it takes down every activity it built and stops the
 * process. Tests open screens with launch or start, drive them with scan, type and click, and read
 * them with text and screen. settle runs the main looper until no RPC work is queued, running or
 * pending, so each assertion sees the screen after all the calls it set off.
 */
package com.evvinia.flasher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.R;
import com.evvinia.flasher.async.Task;
import com.symbol.emdk.barcode.Scanner;

import de.timroes.axmlrpc.XMLRPCClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as the host does, against the Odoo stand-in started afresh for each test on
 * 127.0.0.1, with scans pulled through the scanner stand-in's trigger.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * storeSession writes these credentials as the logged-in session, and the direct calls below
     * send the same uid and password.
     */
    static final String USER = "bob";
    static final int UID = 7;
    static final String PASSWORD = "pw";

    private Process server;
    protected String serverUrl;
    protected ActivityController<? extends MainActivity> controller;
    /**
     * Every activity built during a test goes in here, so that stop can tear down the ones the
     * test left alive.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Merging stderr into stdout leaves a single stream to read, and the URL is taken from the
        // script's output rather than fixed here.
        server = new ProcessBuilder("python3", "stubs/odoo/server.py", "0").redirectErrorStream(true).start();
        // readLine blocks until the script prints its first line; a null result means the process
        // ended first, which the next assertion reports.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertNotNull("Odoo stand-in did not start", line);
        serverUrl = line.substring(line.indexOf("http://"));
        Application.prefs.server().put(serverUrl);
        // Tests call Task.reset again whenever they change the server preference, so here too the
        // reset follows the put.
        Task.reset();
    }

    @After
    public void stop() {
        // Only activities not yet destroyed are taken down, since a test may already have ended
        // some; settle then lets their last tasks finish before the server stops.
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        settle();
        server.destroy();
    }

    /** Opens the launcher activity that the manifest names, as the host does. */
    protected MainActivity launch() throws Exception {
        // The class comes from the launcher intent the manifest gives, so the test opens the same
        // class the device would, for example MainActivity_.
        Intent intent = Application.context.getPackageManager().getLaunchIntentForPackage(Application.context.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), intent).setup();
        controllers.add(controller);
        settle();
        return controller.get();
    }

    protected <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controllers.add(started);
        settle();
        return started;
    }

    protected static void storeSession() {
        Application.login(USER, UID, PASSWORD);
    }

    /** Runs the main thread until no task is left running or posted. */
    protected static void settle() {
        // The loop gives up after 20 seconds and fails the test, so a task that never ends fails
        // instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Finished means the pool has nothing running or queued, the looper has nothing due,
            // and each RPC thread sits waiting for work.
            if (Task.executor.getActiveCount() == 0 && Task.executor.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle() && rpcThreadsWaitForWork()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("tasks still running");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A pool thread that has just taken a task is not counted as active yet, but it runs. */
    private static boolean rpcThreadsWaitForWork() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Pool threads are found by their RPC# name prefix; a thread in any state but WAITING
            // counts as busy, including one blocked on network input.
            if (thread.getName().startsWith("RPC#") && thread.getState() != Thread.State.WAITING) {
                return false;
            }
        }
        return true;
    }

    /** Pulls the trigger over a barcode: exactly one armed scanner reads it. */
    protected static void scan(String data) {
        // The count returned must be exactly 1, so a scan that no screen received, or that two
        // screens received, fails the test.
        assertEquals("armed scanners", 1, Scanner.pullTrigger(data));
        settle();
    }

    protected Fragment screen() {
        // The current screen is whichever fragment sits in the R.id.fragments container.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragments);
    }

    protected String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /**
     * Sets the text without settling; any work it starts is finished by the next click or settle.
     */
    protected void type(int id, String value) {
        ((EditText) controller.get().findViewById(id)).setText(value);
    }

    protected void click(int id) {
        controller.get().findViewById(id).performClick();
        // The settle after the click lets any lookup, move or login the click started finish
        // before the test asserts.
        settle();
    }

    /** Calls the stand-in directly, as another handheld would. */
    protected Object callStandIn(String method, Map<String, Object> kwargs) throws Exception {
        XMLRPCClient client = new XMLRPCClient(new URL(serverUrl + "/xmlrpc/2/object"));
        // Calls execute_kw on the stock.scan model with an empty id list plus the keyword
        // arguments, using the fixed database name and the session's uid and password.
        return client.call("execute_kw", "TEST0306", UID, PASSWORD, "stock.scan", method, Arrays.asList(Arrays.asList()), kwargs);
    }
}
