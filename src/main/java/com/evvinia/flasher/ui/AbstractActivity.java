/*
 * Gives the activities a shared base that records whether the activity was rebuilt from saved
 * state, shows errors as long toasts and hides the soft keyboard.
 */
package com.evvinia.flasher.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public abstract class AbstractActivity extends AppCompatActivity {

	private boolean mRestored;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set during onCreate, so isRestored answers correctly only once a subclass has called
		// super.onCreate.
		mRestored = savedInstanceState != null;
	}

	/**
	 * True when the activity was recreated from a saved state.
	 */
	protected boolean isRestored() {
		return mRestored;
	}

	public void displayError(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void hideSoftKeyboard() {
		View view = getCurrentFocus();
		if(view == null) {
			// When no view has focus, the decor view still supplies a window token, so the
			// keyboard can be hidden anyway.
			view = getWindow().getDecorView();
		}
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
