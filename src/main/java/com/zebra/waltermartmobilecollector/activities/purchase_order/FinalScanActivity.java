/*
 * Shows the purchase-order final scan screen by inflating its layout and filling the recycler view
 * in it with a FinalValidationAdaptor list.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.R;

public class FinalScanActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_po_final_scan);

        RecyclerView recyclerView =  findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built with no arguments, so whatever rows it shows come from inside the
        // adapter itself.
        recyclerView.setAdapter(new FinalValidationAdaptor());
    }
}
