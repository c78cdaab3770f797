/*
 * Shows the login screen and fills the user and password fields either by hand or from a scanned
 * code. It then runs a background LoginTask, whose result either shows an error or passes the
 * trimmed user, the returned uid and the password to MainActivity.login. A settings button opens
 * an admin-code dialog that starts SettingsActivity only on an exact match. The view fields are
 * bound by the LoginFragment_ subclass and set to null when the view is destroyed, so callbacks
 * that arrive later check them, or isAdded, before use. At most one login request is tracked at a
 * time, in mLoginTask.
 */
package com.evvinia.flasher.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.R;
import com.evvinia.flasher.async.ExplicitException;
import com.evvinia.flasher.async.LoginTask;
import com.evvinia.flasher.async.Task;
import com.evvinia.flasher.util.Utils;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.login_fragment)
public class LoginFragment extends AbstractScanningFragment {

	/**
	 * The context is unused; the result is always a LoginFragment_ built with no arguments, which
	 * is what makes the view binding happen.
	 */
	public static LoginFragment create(@NonNull Context context) {
		return LoginFragment_.builder().build();
	}


	@ViewById(R.id.user)
	protected EditText mUserView;

	@ViewById(R.id.password)
	protected EditText mPasswordView;

	@ViewById(R.id.login_progress)
	protected View mProgressView;

	private LoginTask mLoginTask;

	/**
	 * Runs after the views are bound; the saved user is copied in only when the field is blank, so
	 * text already there, such as text restored after recreation, is kept.
	 */
	@AfterViews
	protected void init() {
		if(Utils.isBlank(mUserView.getText())) {
			mUserView.setText(Application.prefs.user().get());
		}
	}

	@Click(R.id.settings)
	protected void onClickOnSettings() {
		if(!isAdded()) {
			return;
		}

		Context context = getContext();
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		final Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("Mot de passe admin")
				.setView(input)
				.setPositiveButton("OK", (dialogInterface, which) -> onAdminPasswordEntered(dialogInterface, input))
				.show()
				;

		// The editor listener is attached after show() because the lambda needs the dialog
		// reference; both the OK button and the keyboard action go through onAdminPasswordEntered.
		input.setOnEditorActionListener((v, actionId, event) -> onAdminPasswordEntered(dialog, input));
	}

	/**
	 * The dialog is closed whatever was typed; SettingsActivity opens only if the text equals the
	 * fixed code, and returning true consumes the editor action.
	 */
	protected boolean onAdminPasswordEntered(DialogInterface dialog, EditText input) {
		dialog.dismiss();
		if("0440".equals(input.getText().toString())) {
			startActivity(SettingsActivity.getIntent(getContext()));
		}
		return true;
	}


	@Override
	protected void onStringScanned(@NonNull String value) {
		// Scans are ignored entirely unless the authScanAuthorised preference is on.
		if(!Application.prefs.authScanAuthorised().get()) {
			return;
		}

		String username = value;
		String password = null;

		// A "usr:" prefix means the rest is Base64, e.g. "usr:Ym9iL3B3" decodes to "bob/pw". A scan
		// whose rest is not valid Base64 is ignored.
		if(username.startsWith("usr:")) {
			String b64string = username.substring("usr:".length());
			try {
				// The decoded bytes are turned into text with the platform default charset.
				username = new String(Base64.decode(b64string, Base64.DEFAULT));
			} catch(IllegalArgumentException e) {
				return;
			}
		}

		// Scanned credentials are formatted as "user/password"
		int index = username.indexOf("/");
		// Worked cases: "bob/pw" gives user "bob" and password "pw"; "bob/" has index 3, equal to
		// length - 1, so the password stays null; "/pw" leaves an empty user, which is not written
		// to the field; a value with no "/" is all user name.
		if(index >= 0) {
			if(index < username.length() - 1) {
				password = username.substring(index + 1);
			}
			username = username.substring(0, index);
		}

		// A blank part leaves the existing field text untouched, so a scan can fill just one
		// field.
		if(!Utils.isBlank(username)) {
			mUserView.setText(username);
		}
		if(!Utils.isBlank(password)) {
			mPasswordView.setText(password);
		}

		getContainer().hideSoftKeyboard();
	}

	@SuppressWarnings("Convert2Lambda")
	@Click(R.id.login)
	@EditorAction(R.id.password)
	protected void onPasswordDone() {
		if(!isAdded()) {
			return;
		}

		// A pending request is cancelled and forgotten, so its later result fails the identity
		// check in after.
		if(mLoginTask != null) {
			mLoginTask.cancel(true);
			mLoginTask = null;
		}

		CharSequence user = mUserView.getText();
		CharSequence password = mPasswordView.getText();

		if(Utils.isBlank(user) || Utils.isBlank(password)) {
			getContainer().displayError("Merci de renseigner l'utilisateur et le mot de passe");
			return;
		}

		mProgressView.setVisibility(View.VISIBLE);

		// The user name is trimmed, but the password is sent exactly as typed.
		final String sUser = user.toString().trim();
		final String sPassword = password.toString();
		mLoginTask = new LoginTask(sUser, sPassword) {

			@Override
			protected void after(@Nullable Integer uid, @Nullable Exception ex) {
				// Errors are logged even for superseded tasks, because logging comes before the
				// staleness check.
				if(ex != null) {
					Timber.e(ex, "Error during authentication");
				}
				// Only the most recent request may update the UI; a cancelled or replaced task
				// stops here.
				if(this != mLoginTask) {
					return;
				}

				mLoginTask = null;
				// The progress view can be null if the view was destroyed while the task ran.
				if(mProgressView != null) {
					mProgressView.setVisibility(View.INVISIBLE);
				}
				if(!isAdded()) {
					return;
				}

				// A null uid with no exception also counts as a failure. The IOException test is
				// made first, then ExplicitException, whose own message is shown; anything else
				// gets the generic message.
				if(ex != null || uid == null) {
					if(Utils.hasCause(ex, IOException.class)) {
						getContainer().displayError("Une erreur de réseau est survenue");
					} else if(ex instanceof ExplicitException) {
						getContainer().displayError(ex.getMessage());
					} else {
						getContainer().displayError("Impossible de se connecter");
					}
				} else {
					((MainActivity) getActivity()).login(sUser, uid, sPassword);
				}
			}

		};
		// Hands the task to Task.run; the UI is updated only in the after callback above.
		Task.run(mLoginTask);
	}

}
