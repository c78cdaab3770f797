/*
 * Subclass of MainFragment that inflates the main layout, binds sixteen view fields, connects the
 * logout, erase, check and validate buttons, preloads five status icons, and saves and restores
 * the screen's unit and location state across recreation. In onCreate it registers itself on its
 * own OnViewChangedNotifier, loads the drawables and restores the bundle. onViewCreated then fires
 * onViewChanged, which binds the views and calls init last. onDestroyView clears only view
 * references, so restored fields and icons outlive a view rebuild. Scan strings are moved to the
 * main thread before they reach MainFragment.
 */
package com.evvinia.flasher.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evvinia.flasher.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragment_
		extends MainFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this instance's notifier lets init_ register this fragment on it; the
		// previous notifier is restored so other components keep their own.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null before onCreateView and after onDestroyView.
		return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Inflates main_fragment when the superclass returns no view; the fragment manager
			// attaches the view, hence false.
			contentView_ = inflater.inflate(R.layout.main_fragment, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Every bound view field is cleared here, matching the list in onViewChanged, so a new
		// view binds fresh instances; state fields and drawables are left untouched.
		super.onDestroyView();
		contentView_ = null;
		mVersionView = null;
		mClearButton = null;
		mUnitView = null;
		mUnitLoadingView = null;
		mUnitMessageView = null;
		mUnitProductView = null;
		mUnitPartnerView = null;
		mUnitLocationView = null;
		mLocationView = null;
		mLocationMessageView = null;
		mLocationLoadingView = null;
		mStatusView = null;
		mValidateButton = null;
		mCheckButton = null;
		mButtonsLayout = null;
		mProgressView = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Drawables are read from the host activity during onCreate, while the fragment is
		// attached, and are kept for the fragment's whole life.
		mCheckDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_green_24dp);
		mWifiErrorDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_no_wifi);
		mBlockingDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_blocking_24dp);
		mLockedUnitDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_locked_orange);
		mNothingDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_nothing_24dp);
		// State comes back before super.onCreate and before any view exists, so init later sees
		// the restored values.
		restoreSavedInstanceState_(savedInstanceState);
	}

	@Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
    }

	@Override
	public void onViewChanged(HasViews hasViews) {
		mVersionView = hasViews.internalFindViewById(R.id.version);
		mClearButton = hasViews.internalFindViewById(R.id.erase);
		mUnitView = hasViews.internalFindViewById(R.id.sscc);
		mUnitLoadingView = hasViews.internalFindViewById(R.id.unit_loading);
		mUnitMessageView = hasViews.internalFindViewById(R.id.sscc_message);
		mUnitProductView = hasViews.internalFindViewById(R.id.unit_produt);
		mUnitPartnerView = hasViews.internalFindViewById(R.id.unit_partner);
		mUnitLocationView = hasViews.internalFindViewById(R.id.unit_location);
		mLocationView = hasViews.internalFindViewById(R.id.location);
		mLocationMessageView = hasViews.internalFindViewById(R.id.location_message);
		mLocationLoadingView = hasViews.internalFindViewById(R.id.location_loading);
		mStatusView = hasViews.internalFindViewById(R.id.status);
		mValidateButton = hasViews.internalFindViewById(R.id.validate);
		mCheckButton = hasViews.internalFindViewById(R.id.check);
		mButtonsLayout = hasViews.internalFindViewById(R.id.buttons);
		mProgressView = hasViews.internalFindViewById(R.id.progress);
		// The logout view has no field; only its click is wired.
		View view_logout = hasViews.internalFindViewById(R.id.logout);
		if (view_logout != null) {
			view_logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickOnLogout();
				}
			});
		}
		// A button missing from the layout simply gets no listener.
		if (mClearButton != null) {
			mClearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickOnClearButton();
				}
			});
		}
		if (mCheckButton != null) {
			mCheckButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickOnCheck();
				}
			});
		}
		if (mValidateButton != null) {
			mValidateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickOnValidate();
				}
			});
		}
		// init is called after all views and listeners are set, so it can use any bound view.
		init();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys are the field names and must match those in restoreSavedInstanceState_ exactly;
		// a mismatched key restores as null.
		outState.putString("mCurrentSSCC", mCurrentSSCC);
		outState.putParcelable("mUnitInfos", mUnitInfos);
		outState.putSerializable("mUnitStatus", mUnitStatus);
		outState.putString("mCurrentLocationName", mCurrentLocationName);
		outState.putParcelable("mLocationInfos", mLocationInfos);
		outState.putSerializable("mLocationStatus", mLocationStatus);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		// On first creation there is no bundle, so the fields keep their defaults.
		if (savedInstanceState == null) {
			return;
		}
		mCurrentSSCC = savedInstanceState.getString("mCurrentSSCC");
		mUnitInfos = savedInstanceState.getParcelable("mUnitInfos");
		// The statuses are stored as Serializable and cast back to Status; a missing key gives
		// null.
		mUnitStatus = (Status) savedInstanceState.getSerializable("mUnitStatus");
		mCurrentLocationName = savedInstanceState.getString("mCurrentLocationName");
		mLocationInfos = savedInstanceState.getParcelable("mLocationInfos");
		mLocationStatus = (Status) savedInstanceState.getSerializable("mLocationStatus");
	}

	@Override
	protected void onStringScanned(@NonNull final String value) {
		// Handled inline on the main thread, and otherwise posted with no delay so that the
		// superclass can touch views.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.onStringScanned(value);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					MainFragment_.super.onStringScanned(value);
				}
			}, 0L);
		}
	}

	@SuppressWarnings({ "rawtypes", "UnusedReturnValue" })
	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, MainFragment> {

		@Override
		public MainFragment build() {
			// Always builds MainFragment_ with the builder's arguments, so the binding and state
			// saving above apply.
			MainFragment_ fragment_ = new MainFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
