/*
 * Subclass of MainActivity that sets its layout, builds launch intents and keeps UI work on the
 * main thread. onCreate sets main_activity after the superclass onCreate, and every setContentView
 * variant notifies view listeners. The toast, scanner status, scan data and string-read callbacks
 * run inline when already on the main thread and are otherwise posted to it, while
 * initializeScanner is always posted. IntentBuilder_ starts the activity from a context, a
 * platform fragment or an AndroidX fragment.
 */
package com.evvinia.flasher.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evvinia.flasher.R;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.StatusData;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity implements HasViews {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier swap wraps init_ and super.onCreate, so listeners registered in between
		// attach to this activity's notifier; the previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout is set only after the superclass onCreate has returned.
		setContentView(R.layout.main_activity);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Searches the whole activity window, so it returns null until a content view is set.
		return (T) findViewById(id);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each content-view change notifies listeners again, so their bindings are refreshed.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	private void init_(Bundle savedInstanceState) {
	}

	/**
	 * Entry points for IntentBuilder_; MainActivity.getIntent uses this context version.
	 */
	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	@Override
	protected void toast(final String message) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.toast(message);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MainActivity_.super.toast(message);
				}
			}, 0L);
		}
	}

	@Override
	protected void initializeScanner(final EMDKManager emdkManager) {
		// Posted even when already on the main thread, so the superclass call always runs later
		// rather than inside the caller.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				MainActivity_.super.initializeScanner(emdkManager);
			}
		}, 0L);
	}

	@Override
	public void onStatus(final StatusData statusData) {
		// When called off the main thread, the status is posted so that the superclass handler
		// always runs on the UI thread, as with toast.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onStatus(statusData);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MainActivity_.super.onStatus(statusData);
				}
			}, 0L);
		}
	}

	@Override
	public void onData(final ScanDataCollection scanDataCollection) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onData(scanDataCollection);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MainActivity_.super.onData(scanDataCollection);
				}
			}, 0L);
		}
	}

	@Override
	protected void onStringRead(@NonNull final String value) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			// Routing to fragments in the superclass therefore always runs on the main thread.
			super.onStringRead(value);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MainActivity_.super.onStringRead(value);
				}
			}, 0L);
		}
	}

	@SuppressWarnings({ "WeakerAccess", "rawtypes", "UnusedReturnValue" })
	public static class IntentBuilder_
			extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragment_;
		private androidx.fragment.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, MainActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity is used as the context for the intent.
			super(fragment.getActivity(), MainActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), MainActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Prefers the AndroidX fragment, then the platform fragment, so the result returns to
			// that fragment. With neither, an Activity context starts for a result, and any other
			// context starts plainly, with the request code unused.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
			} else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}
	}
}
