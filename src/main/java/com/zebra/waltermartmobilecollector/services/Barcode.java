package com.zebra.waltermartmobilecollector.services;

import android.content.Intent;

/**
 * Scans reach the app as the scanner's DataWedge broadcast; ScanBaseActivity receives it and
 * hands it here, to the one listener installed last.
 */
public final class Barcode {
    public static final String ACTION = "com.zebra.waltermartmobilecollector.SCAN";
    private static final String DATA = "com.symbol.datawedge.data_string";
    private static final String SYMBOLOGY = "com.symbol.datawedge.label_type";

    public interface Listener {
        void onScanned(String data, String symbology);
        void onScannedError(Exception e);
    }

    private static Listener listener;

    private Barcode() {}

    public static void init(Listener scanListener) {
        listener = scanListener;
    }

    public static void onIntent(Intent intent) {
        if (listener == null) return;
        try {
            listener.onScanned(intent.getStringExtra(DATA), intent.getStringExtra(SYMBOLOGY));
        } catch (Exception e) {
            listener.onScannedError(e);
        }
    }
}
