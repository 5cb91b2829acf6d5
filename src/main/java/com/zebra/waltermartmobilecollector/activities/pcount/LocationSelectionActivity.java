/*
 * Backs a RecyclerView of locations for a physical count and lets the user pick one to scan. The
 * adaptor's callback rejects a location whose Service pass number in the scanned listing exceeds
 * 2, or that Service reports as processed against the matched and unmatched listings. Otherwise it
 * stores the location in Globals, opens ScanActivity and closes this screen. The three listings
 * come from FTP directories read on a background thread.
 */
package com.zebra.waltermartmobilecollector.activities.pcount;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.services.FTP;

import org.apache.commons.net.ftp.FTPFile;

public class LocationSelectionActivity extends BaseActivity {
    /**
     * Listings of the Matched, Unmatched and root PCOUNT directories, assigned only by the
     * background load in onCreate.
     */
    private FTPFile[] matchFiles;
    private FTPFile[] unmatchFiles;
    private FTPFile[] scannedFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LocationSelectionAdaptor adaptor = new LocationSelectionAdaptor(
                location -> {
                    if (Service.getPassNo(scannedFiles, location) > 2) {
                        showError("Location is already been scanned!!!");
                    }
                    else if (Service.locationIsProcessed(location, matchFiles, unmatchFiles)) {
                        showError("Location is already been processed!!!");
                    }
                    else {
                        Globals.selectedLocation = location;
                        startActivity(new Intent(this, ScanActivity.class));
                        // Finishing drops this screen from the back stack, so Back from
                        // ScanActivity skips it.
                        finish();
                    }
                }
        );
        recyclerView.setAdapter(adaptor);
        // Load the file listings in the background; the selection checks above rely on them
        runThread(() -> {
            matchFiles = FTP.getFtp().listFiles("/AIOS/PCOUNT/Matched/");
            unmatchFiles = FTP.getFtp().listFiles("/AIOS/PCOUNT/Unmatched/");
            scannedFiles = FTP.getFtp().listFiles("/AIOS/PCOUNT/");
        });
    }
}
