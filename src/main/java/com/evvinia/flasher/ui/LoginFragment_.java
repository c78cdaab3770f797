/*
 * Wires LoginFragment to its layout: it inflates the view, finds the user, password, progress,
 * settings and login views, attaches the click and editor listeners, calls init, and moves scan
 * callbacks onto the UI thread. Binding runs through an OnViewChangedNotifier: onCreate registers
 * this fragment as a listener, and onViewCreated fires onViewChanged once the view exists.
 * onDestroyView clears every view reference, so code that runs after the view is gone sees null
 * instead of a dead view.
 */
package com.evvinia.flasher.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evvinia.flasher.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
		extends LoginFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static notifier is swapped for this instance's own notifier, so that
		// registerOnViewChangedListener in init_ lands on it; the previous notifier is then
		// restored, leaving other components unaffected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView, which is why each lookup
		// result below is null-checked.
		return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Falls back to inflating the login layout when the superclass supplies no view;
			// attachToRoot is false because the fragment manager attaches the view itself.
			contentView_ = inflater.inflate(R.layout.login_fragment, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		mUserView = null;
		mPasswordView = null;
		mProgressView = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged, so binding happens only once the content view is set.
		onViewChangedNotifier_.notifyViewChanged(this);
    }

	@Override
	public void onViewChanged(HasViews hasViews) {
		mUserView = hasViews.internalFindViewById(R.id.user);
		mPasswordView = hasViews.internalFindViewById(R.id.password);
		mProgressView = hasViews.internalFindViewById(R.id.login_progress);
		View view_settings = hasViews.internalFindViewById(R.id.settings);
		View view_login = hasViews.internalFindViewById(R.id.login);
		if (view_settings != null) {
			view_settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickOnSettings();
				}
			});
		}
		if (view_login != null) {
			view_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPasswordDone();
				}
			});
		}
		if (mPasswordView != null) {
			// Any editor action on the password field, whatever its id, submits the login and is
			// consumed.
			mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
					onPasswordDone();
					return true;
				}
			});
		}
		// init runs last because it reads mUserView, which must already be bound.
		init();
	}

	@Override
	protected void onStringScanned(@NonNull final String value) {
		// On the main thread the scan is handled inline; otherwise it is posted to the UI thread
		// with no delay, because the handler touches views.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onStringScanned(value);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					LoginFragment_.super.onStringScanned(value);
				}
			}, 0L);
		}
	}

	@SuppressWarnings({ "rawtypes", "UnusedReturnValue" })
	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, LoginFragment> {

		@Override
		public LoginFragment build() {
			// Always returns the LoginFragment_ subclass carrying the builder's arguments, so the
			// binding above takes effect.
			LoginFragment_ fragment_ = new LoginFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
