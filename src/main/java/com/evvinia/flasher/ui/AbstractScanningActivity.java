/*
 * Ties the handheld's EMDK barcode scanner to the activity's lifecycle. onCreate requests the EMDK
 * manager, which arrives later through onOpened, where the default scanner gets this activity as
 * data and status listener, is enabled and is armed for one read. Each read goes to onStringRead,
 * and every IDLE status arms the scanner again, so reads keep coming until release. onClosed and
 * onDestroy both run releaseScanner, which nulls the scanner and releases the manager once.
 */
package com.evvinia.flasher.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.StatusData;

import timber.log.Timber;

/**
 * Opens the handheld's scanner, arms it for each read and hands every scanned string to
 * onStringRead.
 */
public abstract class AbstractScanningActivity extends AbstractActivity
		implements EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener {

	private EMDKManager mEmdkManager;
	private Scanner mScanner;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EMDKResults results = EMDKManager.getEMDKManager(getApplicationContext(), this);
		// Only a failed request is reported; on success the scanner is set up later, in onOpened,
		// not here.
		if(results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
			toast("Le scanner n'est pas disponible");
		}
	}

	@Override
	public void onOpened(EMDKManager emdkManager) {
		mEmdkManager = emdkManager;
		initializeScanner(emdkManager);
	}

	@Override
	public void onClosed() {
		releaseScanner();
	}

	protected void initializeScanner(EMDKManager emdkManager) {
		BarcodeManager barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
		mScanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
		mScanner.addDataListener(this);
		mScanner.addStatusListener(this);
		try {
			mScanner.enable();
			// Arms the first read only; each later read is armed from onStatus when the scanner
			// turns IDLE.
			mScanner.read();
		} catch(ScannerException e) {
			// A failure at this point leaves the scanner unarmed, and the user sees the
			// exception's message in a short toast.
			Timber.e(e, "Error initializing scanner");
			toast("Erreur du scanner : " + e.getMessage());
		}
	}

	@Override
	public void onData(ScanDataCollection scanDataCollection) {
		// One event may carry several reads; each is handed to the subclass in the order given.
		for(ScanDataCollection.ScanData data : scanDataCollection.getScanData()) {
			onStringRead(data.getData());
		}
	}

	@Override
	public void onStatus(StatusData statusData) {
		// The scanner reads once per read(): it is armed again as soon as it is idle.
		if(statusData.getState() == StatusData.ScannerStates.IDLE && mScanner != null) {
			// The null check on mScanner means that after releaseScanner, a status that comes in
			// late arms nothing.
			try {
				mScanner.read();
			} catch(ScannerException e) {
				Timber.e(e, "Error reading scanner");
				toast("Erreur du scanner : " + e.getMessage());
			}
		}
	}

	protected void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected abstract void onStringRead(@NonNull String value);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseScanner();
	}

	private void releaseScanner() {
		// Clearing the reference first stops onStatus from re-arming, and nulling the manager lets
		// whichever of onClosed and onDestroy runs second skip the release.
		mScanner = null;
		if(mEmdkManager != null) {
			mEmdkManager.release();
			mEmdkManager = null;
		}
	}
}
