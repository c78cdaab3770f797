// Stand-in for the handheld's EMDK API (com.symbol.emdk), which the device's system supplies.
// pullTrigger(String) stands for the user pulling the trigger in front of a barcode.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class Scanner {

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    /** The scanners enabled on the device, in the order they were enabled. */
    private static final List<Scanner> enabled = new ArrayList<>();

    private final List<DataListener> dataListeners = new ArrayList<>();
    private final List<StatusListener> statusListeners = new ArrayList<>();
    private boolean reading;

    Scanner() {
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void enable() throws ScannerException {
        if (!enabled.contains(this)) {
            enabled.add(this);
        }
    }

    public void disable() {
        enabled.remove(this);
        reading = false;
    }

    /**
     * Arms the scanner for one read: the next trigger pull delivers its data, then the scanner is
     * idle until read() is called again.
     */
    public void read() throws ScannerException {
        if (!enabled.contains(this)) {
            throw new ScannerException("Scanner not enabled");
        }
        reading = true;
        notifyStatus(StatusData.ScannerStates.WAITING);
    }

    /**
     * The trigger is pulled over a barcode holding data: each enabled scanner with a pending read
     * hands it to its data listeners, then reports IDLE. Returns how many scanners read it.
     */
    public static int pullTrigger(String data) {
        int count = 0;
        for (Scanner scanner : new ArrayList<>(enabled)) {
            if (scanner.reading) {
                scanner.reading = false;
                count++;
                ScanDataCollection collection = new ScanDataCollection(data);
                for (DataListener listener : new ArrayList<>(scanner.dataListeners)) {
                    listener.onData(collection);
                }
                scanner.notifyStatus(StatusData.ScannerStates.IDLE);
            }
        }
        return count;
    }

    private void notifyStatus(StatusData.ScannerStates state) {
        StatusData status = new StatusData(state);
        for (StatusListener listener : new ArrayList<>(statusListeners)) {
            listener.onStatus(status);
        }
    }
}
