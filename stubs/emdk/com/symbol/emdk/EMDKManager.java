// Stand-in for the handheld's EMDK API (com.symbol.emdk), which the device's system supplies:
// only the members the app calls, so that the app builds and runs off the device.
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

    public enum FEATURE_TYPE { BARCODE }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    private BarcodeManager barcodeManager;

    /**
     * Opens the manager and hands it to the listener's onOpened.
     */
    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        if (context == null || listener == null) {
            return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE);
        }
        listener.onOpened(new EMDKManager());
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public Object getInstance(FEATURE_TYPE type) {
        if (barcodeManager == null) {
            barcodeManager = new BarcodeManager();
        }
        return barcodeManager;
    }

    /**
     * Releases every feature: the scanners stop reading.
     */
    public void release() {
        if (barcodeManager != null) {
            barcodeManager.release();
            barcodeManager = null;
        }
    }
}
