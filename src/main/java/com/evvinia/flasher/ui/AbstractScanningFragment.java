package com.evvinia.flasher.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A screen of MainActivity that receives what the scanner reads.
 */
public abstract class AbstractScanningFragment extends Fragment {

	protected abstract void onStringScanned(@NonNull String value);

	protected AbstractActivity getContainer() {
		return (AbstractActivity) getActivity();
	}
}
