/*
 * Lists the locations ready for auto matching. A worker thread loads the store code, groups the
 * pass files in /AIOS/PCOUNT/ by location and keeps only locations that have both pass 1 and pass
 * 2. Tapping a location stores it in Globals.selectedLocation, opens AutoMatchingActivity with
 * both filenames and finishes this list.
 */
package com.zebra.waltermartmobilecollector.activities.pcount.auto_matching;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.activities.pcount.Service;
import com.zebra.waltermartmobilecollector.activities.purchase_order.reports.ListAdaptor;
import com.zebra.waltermartmobilecollector.services.FTP;

import org.apache.commons.net.ftp.FTPFile;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Matcher;

/**
 * The locations whose two passes wait in /AIOS/PCOUNT/; a tapped one opens its auto matching.
 */
public class ListActivity extends BaseActivity {
    /**
     * The pass 1 and pass 2 filenames by location.
     */
    private final TreeMap<String, String[]> passFiles = new TreeMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_matching_list);
        backInto = null;
        RecyclerView rv = findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The listener reads passFiles after the worker has filled it, because rows appear only
        // once the list is set.
        ListAdaptor adaptor = new ListAdaptor(location -> {
            Globals.selectedLocation = location;
            startActivity(new Intent(this, AutoMatchingActivity.class)
                    .putExtra("pas1_filename", passFiles.get(location)[0])
                    .putExtra("pas2_filename", passFiles.get(location)[1]));
            finish();
        });
        rv.setAdapter(adaptor);

        runThread(() -> {
            try {
                // A failed store-code fetch is ignored so the list still loads; the report header
                // then shows whatever Globals.ftpStoreCode holds.
                FTP.fetchStoreCode();
            } catch (Exception ignored) {}
            for (FTPFile file : FTP.getFiles("/AIOS/PCOUNT/")) {
                Matcher m = Service.passFile(file);
                // Pass files of pass 3 and later, and any other entries, are skipped.
                if (m == null || (!m.group(2).equals("1") && !m.group(2).equals("2")))
                    continue;
                if (!passFiles.containsKey(m.group(1)))
                    passFiles.put(m.group(1), new String[2]);
                // Pass 1 goes to index 0 and pass 2 to index 1; a later file for the same location
                // and pass replaces the earlier name.
                passFiles.get(m.group(1))[Integer.parseInt(m.group(2)) - 1] = file.getName();
            }
            ArrayList<String> locations = new ArrayList<>();
            // TreeMap keys come sorted, so the list is in location order.
            for (String location : passFiles.keySet())
                if (passFiles.get(location)[0] != null && passFiles.get(location)[1] != null)
                    locations.add(location);
            runOnUiThread(() -> {
                adaptor.setList(locations);
                adaptor.notifyDataSetChanged();
            });
        });
    }
}
