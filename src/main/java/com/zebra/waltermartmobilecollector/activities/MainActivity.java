/*
 * First screen. It checks this device's serial number against SerialNumbers and shows only a
 * notice when the device is not listed. Otherwise it shows the sign-in form or, once signed in,
 * the menu. The menu's buttons open each module on top of this screen, which stays below them in
 * the back stack.
 */
package com.zebra.waltermartmobilecollector.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.SerialNumbers;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.activities.auto_matching.AutoMatchingActivity;
import com.zebra.waltermartmobilecollector.activities.pcount.LocationSelectionActivity;
import com.zebra.waltermartmobilecollector.activities.pcount.auto_matching.ListActivity;
import com.zebra.waltermartmobilecollector.activities.purchase_order.FinalScanActivity;
import com.zebra.waltermartmobilecollector.activities.store_transfer.StoreTransferActivity;
import com.zebra.waltermartmobilecollector.services.Encryptor;
import com.zebra.waltermartmobilecollector.services.UserService;

/**
 * The start: the device licence check, sign-in, then the home menu.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Clears the static Back target another screen may have left, so Back here behaves as
        // usual.
        backInto = null;
        if (!SerialNumbers.has(serialNumber())) {
            ((TextView) findViewById(R.id.txtTitle)).setText("This device is not registered.");
            findViewById(R.id.mainLayout).setVisibility(View.GONE);
            return;
        }
        // A non-null Globals.userId shows the menu directly, so coming back after sign-in skips
        // the form.
        showMenu(Globals.userId != null);
    }

    @SuppressWarnings("deprecation")
    private static String serialNumber() {
        // Build.getSerial throws SecurityException without the phone-state permission; the
        // deprecated Build.SERIAL field is read instead.
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return Build.SERIAL;
        }
    }

    private void showMenu(boolean signedIn) {
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        // linearLayout holds the sign-in form and buttonFlow the module buttons; exactly one of
        // them is shown.
        findViewById(R.id.linearLayout).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.buttonFlow).setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    public void onLogin(View view) {
        EditText username = findViewById(R.id.edtUsername);
        EditText password = findViewById(R.id.edtPassword);
        try {
            // The typed password goes through Encryptor before UserService compares it, and the
            // username is trimmed. Any exception from either call ends the attempt with its
            // message.
            if (!UserService.login(username.getText().toString().trim(), Encryptor.encrypt(password.getText().toString()))) {
                showError("Incorrect credentials!!!");
                return;
            }
        } catch (Exception e) {
            showError(e.getMessage());
            return;
        }
        password.setText("");
        showMenu(true);
    }

    public void onStoreTransfer(View view) { open(StoreTransferActivity.class); }

    public void onPhysicalCount(View view) { open(LocationSelectionActivity.class); }

    public void onPhysicalCountMatching(View view) { open(ListActivity.class); }

    public void onPOFinalScan(View view) { open(FinalScanActivity.class); }

    public void onAutoMatching(View view) { open(AutoMatchingActivity.class); }

    public void onTerminal(View view) { open(SSHTerminalActivity.class); }

    private void open(Class<?> screen) {
        // The menu is not finished, so Back from a module returns to it unless that module sets
        // backInto.
        startActivity(new Intent(this, screen));
    }
}
