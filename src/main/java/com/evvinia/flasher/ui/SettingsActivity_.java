/*
 * Generated subclass of SettingsActivity that binds the annotated views, wires the save button and
 * builds launch intents. During onCreate it installs its own OnViewChangedNotifier, so the static
 * registration in init_ attaches this activity as a listener, then restores the previous notifier.
 * Every setContentView overload calls notifyViewChanged, which calls back onViewChanged. That
 * looks up the six fields, attaches the click handler and then calls init(). Fields are therefore
 * bound and init() runs only once setContentView is called, the last step of onCreate.
 */
package com.evvinia.flasher.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.evvinia.flasher.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_ extends SettingsActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ is static and targets whatever notifier is
        // current, so this instance's notifier must be installed first. It stays in place through
        // super.onCreate and is swapped back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers the field lookup and init(), after
        // super.onCreate has handled the saved state.
        setContentView(R.layout.settings_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's assignment decides T. A view of another type fails with
        // ClassCastException at that assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    public static SettingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SettingsActivity_.IntentBuilder_(fragment);
    }

    public static SettingsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new SettingsActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null; only the save button is checked for
        // null before use.
        mServerView = hasViews.internalFindViewById(R.id.server);
        mDatabaseView = hasViews.internalFindViewById(R.id.database);
        mSessionTimeoutView = hasViews.internalFindViewById(R.id.session_timeout);
        mHttpTimeoutView = hasViews.internalFindViewById(R.id.http_timeout);
        mAuthScanView = hasViews.internalFindViewById(R.id.authscan);
        mAutoValidationView = hasViews.internalFindViewById(R.id.autovalidation);
        View view_save = hasViews.internalFindViewById(R.id.save);
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingsActivity_.this.onClickOnSave();
                }

            }
            );
        }
        // Runs on every content change, so each setContentView call reloads the fields through
        // init().
        init();
    }

    /**
     * Holds either a plain context or the fragment it was created from; startForResult uses the
     * fragment when there is one so the result returns to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: support fragment, then platform fragment, then an Activity context.
            // A non-Activity context cannot receive a result, so it starts the activity plainly
            // and requestCode goes unused.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
