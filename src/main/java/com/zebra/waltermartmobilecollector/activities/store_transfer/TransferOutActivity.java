/*
 * Menu screen for outgoing store transfers. After loading its layout it makes each button's
 * background transparent and adjusts which buttons show by user role. Three handlers open a
 * transfer screen and finish this one; the rest open dialogs or a clear-scans confirmation
 * inherited from the parent class.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;

public class TransferOutActivity extends StoreTransferActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which return null until the layout is
		// set.
		setContentView(R.layout.activity_store_transfer_out);

		BaseActivity.backInto = StoreTransferActivity.class;

		for (int id : new int[] {
			R.id.btnCreateTransfer,
			R.id.btnAllocateTransfer,
			R.id.btnShipTransfer,
			R.id.btnSendData,
			R.id.btnReport,
			R.id.btnClearData,
			R.id.btnBack
		})
		{
			// A transparent color replaces each button's default background.
			findViewById(id).setBackgroundColor(Color.TRANSPARENT);
		}

		applyRoleVisibility();
	}

	public void onCreateTransfer(View v)
	{
		startActivity(new Intent(this, CreateTransferActivity.class));
		// Finishing removes this menu from the back stack, so Back from the opened screen does not
		// return to it.
		finish();
	}

	public void onAllocateTransfer(View v)
	{
		startActivity(new Intent(this, AllocateTransferActivity.class));
		finish();
	}

	public void onShipTransfer(View v)
	{
		startActivity(new Intent(this, ShipTransferActivity.class));
		finish();
	}

	public void onSendData(View v)
	{
		showSendStageDialog();
	}

	public void onReport(View v)
	{
		showOutReportDialog();
	}

	public void onClearData(View v)
	{
		confirmClearScans(
			"Are you sure you want to clear all transfer out control numbers and scanned items?",
			Service::clearOutScans
		);
	}

	private void applyRoleVisibility()
	{
		// Other users keep the visibility set in the layout; normal users see create and allocate
		// but not ship.
		if (!Globals.userIsNormalUser()) return;

		findViewById(R.id.btnCreateTransfer).setVisibility(View.VISIBLE);
		findViewById(R.id.btnAllocateTransfer).setVisibility(View.VISIBLE);
		findViewById(R.id.btnShipTransfer).setVisibility(View.GONE);
	}
}
