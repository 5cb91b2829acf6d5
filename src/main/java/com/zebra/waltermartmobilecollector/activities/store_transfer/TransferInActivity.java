/*
 * Menu screen for transfer-in work: it opens the receive and match screens, and hands the send,
 * report and clear actions to base-class dialogs.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;

public class TransferInActivity extends StoreTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_transfer_in);
        backInto = StoreTransferActivity.class;

        // Clears the background of each of the six menu buttons.
        for (int id : new int[] {R.id.btnReceiveTransfer, R.id.btnMatchTransfer, R.id.btnSendData, R.id.btnReport, R.id.btnClearData, R.id.btnBack}) {
            findViewById(id).setBackgroundColor(Color.TRANSPARENT);
        }
        applyRoleVisibility();
    }

    public void onReceiveTransfer(View v) {
        startActivity(new Intent(this, ReceiveTransferActivity.class));
        // finish() closes this menu as the next screen opens, so it is not left beneath it.
        finish();
    }

    public void onMatchTransfer(View v) {
        startActivity(new Intent(this, MatchTransferActivity.class));
        finish();
    }

    public void onSendData(View v) {
        showSendInStageDialog();
    }

    public void onReport(View v) {
        showInReportDialog();
    }

    public void onClearData(View v) {
        // The clear runs only through confirmClearScans, which gets the message and the Service
        // call as a callback.
        confirmClearScans("Are you sure you want to clear all transfer in TRF numbers and scanned items?", () -> Service.clearInScans());
    }

    private void applyRoleVisibility() {
        // Only normal users get changes: receive and send are shown and match is hidden; any other
        // role keeps the layout's own visibility.
        if (!Globals.userIsNormalUser()) return;
        findViewById(R.id.btnReceiveTransfer).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSendData).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMatchTransfer).setVisibility(View.GONE);
    }
}
