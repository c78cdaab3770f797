// Stand-in for the handheld's EMDK API (com.symbol.emdk), which the device's system supplies.
package com.symbol.emdk.barcode;

public class BarcodeManager {

    public enum DeviceIdentifier { DEFAULT }

    private Scanner scanner;

    public Scanner getDevice(DeviceIdentifier identifier) {
        if (scanner == null) {
            scanner = new Scanner();
        }
        return scanner;
    }

    public void release() {
        if (scanner != null) {
            scanner.disable();
            scanner = null;
        }
    }
}
