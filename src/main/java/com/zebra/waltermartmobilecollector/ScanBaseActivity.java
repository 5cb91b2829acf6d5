/*
 * Gives a screen scanner input. While the screen is resumed, broadcasts with Barcode.ACTION go to
 * Barcode.onIntent. The listener passed to Barcode.init in onCreate then hands each scanned value
 * to the subclass's scanProcess on the UI thread.
 */
package com.zebra.waltermartmobilecollector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.zebra.waltermartmobilecollector.services.Barcode;

/**
 * A screen that takes scans: each scanned barcode goes to scanProcess.
 */
public abstract class ScanBaseActivity extends BaseActivity {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Barcode.onIntent(intent);
        }
    };

    public abstract boolean scanProcess(String barcode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Barcode.init(new Barcode.Listener() {
            @Override
            public void onScanned(String data, String symbology) {
                // The symbology is dropped and the result of scanProcess is ignored; runOnUiThread
                // lets scanProcess update views.
                runOnUiThread(() -> scanProcess(data));
            }

            @Override
            public void onScannedError(Exception e) {
                showError("Error scanning barcode!");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Barcode.ACTION);
        // From Android 13 the receiver is registered as exported, so broadcasts from other apps
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so a paused screen takes no scans.
        unregisterReceiver(receiver);
    }
}
