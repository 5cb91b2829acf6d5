/*
 * Base for every screen. On create and on resume it records itself in Helper.current, so the
 * loading dialog opens over the screen in front. On create it also opens the shared database in
 * Globals.db when none is open and sets FileService.mainFolder. Back follows the static backInto,
 * which each screen sets for itself. Work that must leave the UI thread goes through runThread,
 * whose failures close the loading dialog and reach the user through the message helpers.
 */
package com.zebra.waltermartmobilecollector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zebra.waltermartmobilecollector.activities.MainActivity;
import com.zebra.waltermartmobilecollector.interfaces.ThreadRunnable;
import com.zebra.waltermartmobilecollector.services.FileService;

public class BaseActivity extends AppCompatActivity {
    /**
     * The screen that Back opens; null leaves Back as it is.
     */
    public static Class<?> backInto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.current = this;
        // One connection serves all screens and is reopened only when it is missing or closed. The
        // device name is read right after, because getSetting queries Globals.db.
        if (Globals.db == null || !Globals.db.isOpen()) {
            Globals.db = new DatabaseHelper(getApplicationContext()).getWritableDatabase();
            Globals.name = Globals.getSetting("device_name");
        }
        FileService.mainFolder = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.current = this;
    }

    @Override
    public void onBackPressed() {
        if (backInto == null) {
            super.onBackPressed();
            return;
        }
        // Finishing after the start keeps the screen being left off the back stack.
        startActivity(new Intent(this, backInto));
        finish();
    }

    public void onClickHome(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void showError(String message) {
        showMessage("Error", message);
    }

    public void showSuccess(String message) {
        showMessage("Success", message);
    }

    private void showMessage(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Callable from a worker thread, because the dialog is built on the UI thread.
     */
    public void showErrorInThread(String message) {
        runOnUiThread(() -> showError(message));
    }

    public void showSuccessInThread(String message) {
        runOnUiThread(() -> showSuccess(message));
    }

    /**
     * Runs the task on a worker thread; a thrown exception closes the loading dialog and shows
     * its message.
     */
    public void runThread(ThreadRunnable runnable) {
        new Thread(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
                // The loading dialog is closed first, so a failed task does not leave it spinning
                // over the error.
                Helper.closeLoading();
                showErrorInThread(e.getMessage());
            }
        }).start();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the entered quantity, or -1 with an error when it is empty or below 1.
     */
    protected int validateQty(TextView qty) {
        // Examples: "" sets a field error and gives -1; "0" shows an error dialog and gives -1; "
        // 5 " gives 5.
        String text = qty.getText().toString().trim();
        if (text.isEmpty()) {
            qty.setError("This is required");
            return -1;
        }
        int value = Integer.parseInt(text);
        if (value < 1) {
            showError("Entered quantity must be greater than 0!!!");
            return -1;
        }
        return value;
    }
}
