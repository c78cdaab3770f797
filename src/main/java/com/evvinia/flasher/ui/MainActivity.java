/*
 * Hosts one scanning fragment at a time in the fragments container and switches between the login
 * and main screens. Each resume checks the stored uid and the session timeout to pick the screen.
 * Login and logout update Application state before swapping fragments, and every scanned string is
 * passed to whichever fragment is shown.
 */
package com.evvinia.flasher.ui;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.R;
import com.symbol.emdk.barcode.Scanner;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.main_activity)
public class MainActivity extends AbstractScanningActivity implements Scanner.StatusListener, Scanner.DataListener {

	public static Intent getIntent(@NonNull Context context) {
		// The new-task and clear-task flags make this activity the only one in a fresh task.
		return MainActivity_.intent(context).
                flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.get();
	}


	@Override
	protected void onResume() {
		super.onResume();

		long sessionTimeout = Application.prefs.sessionTimeout().get();
		long lastActionTimestamp = Application.prefs.lastActionTimestamp().get();
		long now = System.currentTimeMillis();

		// Session timeout is in seconds; zero or less disables it
		if(Application.prefs.uid().getOr(-1) < 0 || (sessionTimeout > 0 && (now - lastActionTimestamp) > sessionTimeout * 1000)) {
			displayFragment(LoginFragment.create(this));
		} else {
			// An existing MainFragment is kept, so its state survives a plain resume.
			if(!(getCurrentFragment() instanceof MainFragment)) {
				displayFragment(MainFragment.create(this));
			}
		}
	}

	protected AbstractScanningFragment getCurrentFragment() {
		return (AbstractScanningFragment)
				getSupportFragmentManager().findFragmentById(R.id.fragments);
	}

	protected void displayFragment(@NonNull AbstractScanningFragment fragment) {
		// Swaps are skipped while the activity is finishing or after the manager is destroyed.
		if(isFinishing()) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		if(manager.isDestroyed()) {
			return;
		}
		manager
				.beginTransaction()
				.replace(R.id.fragments, fragment)
				.commit();
	}

	@Override
	protected void onStringRead(@NonNull String value) {
		if(isFinishing()) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		if(manager.isDestroyed()) {
			return;
		}

		Fragment fragment = manager.findFragmentById(R.id.fragments);
		// When there is no fragment, or the fragment is of another type, the scan is dropped.
		if(fragment instanceof AbstractScanningFragment) {
			((AbstractScanningFragment) fragment).onStringScanned(value);
		}
	}

	protected void logout() {
		Application.logout();
		displayFragment(LoginFragment.create(this));
	}

	protected void login(@NonNull String user, int uid, @NonNull String password) {
		Application.login(user, uid, password);
		displayFragment(MainFragment.create(this));
	}
}
