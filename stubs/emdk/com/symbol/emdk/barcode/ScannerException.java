// Stand-in for the handheld's EMDK API (com.symbol.emdk), which the device's system supplies.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {

    public ScannerException(String message) {
        super(message);
    }
}
