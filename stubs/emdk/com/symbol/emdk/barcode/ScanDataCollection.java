// Stand-in for the handheld's EMDK API (com.symbol.emdk), which the device's system supplies.
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {

    public static class ScanData {
        private final String data;

        ScanData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }

    private final ArrayList<ScanData> scanData = new ArrayList<>();

    ScanDataCollection(String data) {
        scanData.add(new ScanData(data));
    }

    public ArrayList<ScanData> getScanData() {
        return scanData;
    }
}
