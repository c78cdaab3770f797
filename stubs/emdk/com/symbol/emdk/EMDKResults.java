// Stand-in for the handheld's EMDK API (com.symbol.emdk), which the device's system supplies.
package com.symbol.emdk;

public class EMDKResults {

    public enum STATUS_CODE { SUCCESS, FAILURE }

    public final STATUS_CODE statusCode;

    EMDKResults(STATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }
}
