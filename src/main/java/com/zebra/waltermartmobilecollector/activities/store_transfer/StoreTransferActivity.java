/*
 * Main screen of the store-transfer feature. It imports the store, item and transfer masterfiles
 * from FTP into the local SQLite database, and it opens the OUT, IN, scan and report screens
 * through dialogs that finish this activity. Uploads of staging, final and report files follow one
 * pattern: show a loading indicator, then on a worker thread log in, create and enter the
 * destination folder and upload, then disconnect. If the upload fails, the file is saved locally,
 * and the outcome is posted back to the UI thread. Every method uses the one static FTP connection
 * and Globals.db. Deletes and clears are gated by an admin check or a credential prompt.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.services.Encryptor;
import com.zebra.waltermartmobilecollector.services.FTP;
import com.zebra.waltermartmobilecollector.services.FileService;
import com.zebra.waltermartmobilecollector.services.MainService;
import com.zebra.waltermartmobilecollector.services.SettingsService;
import com.zebra.waltermartmobilecollector.services.UserService;

import org.apache.commons.net.ftp.FTPFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Screens launched from here finish this activity. BaseActivity.backInto is set in onCreate so
 * that back navigation can return to this class.
 */
public class StoreTransferActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_transfer);
        // This is a static field, so it is set again on every creation and the last activity to
        // set it wins.
        BaseActivity.backInto = StoreTransferActivity.class;

        int[] buttonIds = {
                R.id.btnUploadStoreMF, R.id.btnUploadItemMF, R.id.btnUploadTransferMF,
                R.id.btnTransferOut, R.id.btnTransferIn, R.id.btnHome
        };

        // Each listed id must exist in activity_store_transfer, or findViewById returns null and
        // onCreate throws.
        for (int id : buttonIds)
            findViewById(id).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * This is work handed to runThread by confirm. It may throw, which lets the import handlers
     * abort with a message by throwing.
     */
    private interface ThreadWork { void run() throws Exception; }
    private interface ClearAction { void run(); }
    /**
     * Returns false to skip a line without inserting it, and true once all placeholders of stmt
     * are bound for that line.
     */
    private interface RowBinder { boolean bind(SQLiteStatement stmt, List<String> obj) throws Exception; }

    /**
     * Builds plain rows with no delete buttons, because onDelete is passed as null.
     */
    protected AlertDialog buildListDialog(String title, ArrayList<String> items, BiConsumer<AlertDialog, Integer> onSelect) {
        return buildListDialog(title, items, onSelect, null);
    }

    /**
     * Returns the dialog without showing it. Rows pass their position in items to the callbacks,
     * so callers index their own list with it.
     */
    protected AlertDialog buildListDialog(String title, ArrayList<String> items, BiConsumer<AlertDialog, Integer> onSelect, BiConsumer<AlertDialog, Integer> onDelete) {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_scrollable_list, null);
        LinearLayout container = v.findViewById(R.id.listContainer);

        final AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(title)
                .setView(v)
                .setNegativeButton("Cancel", null);

        // The dialog is created before the rows are added. The click lambdas read holder[0] when
        // they fire, so they get the created dialog, and rows added to the container after
        // create() still appear because the dialog holds the same view.
        final AlertDialog[] holder = new AlertDialog[1];
        holder[0] = b.create();

        for (int i = 0; i < items.size(); i++) {
            // This copy is needed because the loop variable i is not effectively final and cannot
            // be captured by the listeners.
            int index = i;
            if (onDelete == null) {
                TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_dialog_list, container, false);
                tv.setText(items.get(i));
                tv.setOnClickListener(view -> onSelect.accept(holder[0], index));
                container.addView(tv);
            } else {
                // Row with a delete button.
                View row = LayoutInflater.from(this).inflate(R.layout.item_dialog_list_deletable, container, false);
                TextView tv = row.findViewById(R.id.tvItem);
                tv.setText(items.get(i));
                tv.setOnClickListener(view -> onSelect.accept(holder[0], index));
                row.findViewById(R.id.btnDelete).setOnClickListener(view -> onDelete.accept(holder[0], index));
                container.addView(row);
            }
        }

        return holder[0];
    }

    public void onClear(View view) {
        // Clears all scans on confirmation without the admin or credential check that
        // confirmClearScans applies.
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Are you sure you want to clear scanned transfer data?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    Service.clearScans();
                    showSuccess("Successfully cleared scanned items.");
                })
                .show();
    }

    public void onView(View view) {
        startActivity(new Intent(this, ViewActivity.class));
        finish();
    }

    /**
     * Admins clear right after answering Yes. Other users get a credential prompt, and onClear
     * runs only if those credentials are confirmed.
     */
    protected void confirmClearScans(String message, Runnable onClear) {
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage(message)
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    if (Globals.userCanManageSystem()) {
                        onClear.run();
                        showSuccess("Successfully cleared scanned items.");
                    } else {
                        showClearPasswordDialog(onClear);
                    }
                })
                .show();
    }

    private void showClearPasswordDialog(Runnable onClear) {
        View holder = getLayoutInflater().inflate(R.layout.dialog_password_confirmation, null);

        // The dialog is not cancelable, so the Cancel button or a successful check is the only way
        // to close it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(holder)
                .create();

        EditText txtUsername = holder.findViewById(R.id.edtTxtConfirmationUsername);
        EditText txtPassword = holder.findViewById(R.id.edtTxtConfirmationPassword);

        dialog.setOnShowListener(dialogInterface -> txtUsername.requestFocus());

        holder.findViewById(R.id.btnConfirmationCancel).setOnClickListener(view -> {
            // The fields are emptied before dismissing, so the typed credentials are not kept in
            // the inflated view.
            txtUsername.setText("");
            txtPassword.setText("");
            dialog.dismiss();
        });

        holder.findViewById(R.id.btnConfirmationOk).setOnClickListener(view -> {
            String username = txtUsername.getText().toString();
            if (username.isEmpty()) {
                txtUsername.setError("This is required");
                txtUsername.requestFocus();
                return;
            }

            String password = txtPassword.getText().toString();
            if (password.isEmpty()) {
                txtPassword.setError("This is required");
                txtPassword.requestFocus();
                return;
            }

            try {
                // The password is encrypted before the check, so UserService.confirm compares
                // against the encrypted form. If encryption throws, the dialog stays open and
                // shows the error.
                password = Encryptor.encrypt(password);
            } catch (Exception e) {
                showError(e.getMessage());
                return;
            }

            // When the credentials are wrong, the dialog stays open and the user can retry.
            if (!UserService.confirm(username, password)) {
                showError("Incorrect credentials!!!");
                return;
            }

            txtUsername.setText("");
            txtPassword.setText("");
            // onClear runs before dismiss and the success message, so an exception from it leaves
            // the dialog showing.
            onClear.run();
            dialog.dismiss();
            showSuccess("Successfully cleared scanned items.");
        });

        dialog.show();
    }

    public void onTransferOut(View view) {
        startActivity(new Intent(this, TransferOutActivity.class));
        finish();
    }

    public void onTransferIn(View view) {
        startActivity(new Intent(this, TransferInActivity.class));
        finish();
    }

    protected void showCreateTransferDialog() {
        // Both masterfiles must be imported first. The spinner needs stores, and scanning looks
        // items up in the item master.
        if (!Service.hasStores()) {
            showError("No imported store masterfile yet. Update Store MF first.");
            return;
        }

        if (!Service.hasItemMaster()) {
            showError("No imported item masterfile yet. Update Item MF first.");
            return;
        }

        // The control number is generated once, before the dialog is shown, so the title and the
        // control_no extra always carry the same value.
        String controlNo = Service.generateControlNo();

        View holder = getLayoutInflater().inflate(R.layout.dialog_store_transfer_out, null);
        Spinner spinnerStore = holder.findViewById(R.id.spinnerStore);
        EditText edtInstruction = holder.findViewById(R.id.edtInstruction);
        // The spinner shows the entries from Service.getStores(). The selected entry is turned
        // into a store code through getStoreCode only when Start is pressed.
        spinnerStore.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, Service.getStores()));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Create Transfer: " + controlNo)
                .setView(holder)
                .create();

        holder.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        holder.findViewById(R.id.btnStart).setOnClickListener(v -> {
            String instruction = edtInstruction.getText().toString().trim();
            // An empty or whitespace-only instruction blocks the start and keeps the dialog open.
            if (instruction.isEmpty()) {
                edtInstruction.setError("This is required");
                return;
            }

            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("mode", "OUT");
            intent.putExtra("stage", "CREATE");
            intent.putExtra("control_no", controlNo);
            intent.putExtra("to_store", Service.getStoreCode(spinnerStore.getSelectedItem().toString()));
            intent.putExtra("instruction", instruction);
            startActivity(intent);
            finish();
        });

        dialog.show();
    }

    /**
     * from filters which control numbers are listed, and to is passed on as the stage extra for
     * ScanActivity.
     */
    protected void showOutControlDialog(String title, String from, String to) {
        ArrayList<String> controlNos = Service.getOutControlNumbers(from);
        // Returning early on an empty list means the spinner always has a selection when Start is
        // pressed, so getSelectedItem() is not null.
        if (controlNos.isEmpty()) {
            showError("No transfer control number available for " + title + ".");
            return;
        }

        View holder = getLayoutInflater().inflate(R.layout.dialog_store_transfer_in, null);
        Spinner spinnerTrfNo = holder.findViewById(R.id.spinnerTrf);
        spinnerTrfNo.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, controlNos));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(title)
                .setView(holder)
                .create();

        holder.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        holder.findViewById(R.id.btnStart).setOnClickListener(v -> {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("mode", "OUT");
            intent.putExtra("stage", to);
            // The spinner entry is turned back into a bare control number before it goes into the
            // intent.
            intent.putExtra("control_no", Service.getControlNo(spinnerTrfNo.getSelectedItem().toString()));
            startActivity(intent);
            finish();
        });

        dialog.show();
    }

    protected void showSendInStageDialog() {
        // Only transfers at the RECEIVE stage are listed. Each row can be sent, or deleted after
        // confirmation.
        ArrayList<String> trfNumbers = Service.getInTrfNumbers("RECEIVE");
        if (trfNumbers.isEmpty()) {
            showError("No received transfer data to send.");
            return;
        }

        BiConsumer<AlertDialog, Integer> onDelete =
                (dlg, idx) -> confirmDeleteTrfNo(dlg, Service.getTrfNo(trfNumbers.get(idx)));

        buildListDialog("Send Received Data", trfNumbers, (dialog, which) -> {
            String trfNo = Service.getTrfNo(trfNumbers.get(which));
            dialog.dismiss();
            sendInStage(trfNo);
        }, onDelete).show();
    }

    /**
     * Deletion needs a Yes answer and then requireAdmin. After the delete, the list is rebuilt,
     * and if no RECEIVE transfers remain, the rebuild shows the empty-list error instead of a
     * dialog.
     */
    private void confirmDeleteTrfNo(AlertDialog listDialog, String trfNo) {
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Delete received data for " + trfNo + "? This cannot be undone.")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", (d, i) ->
                        requireAdmin(() -> {
                            Service.clearInTransfer(trfNo);
                            listDialog.dismiss();
                            showSuccess("Deleted " + trfNo + ".");
                            // Reopen the refreshed list.
                            showSendInStageDialog();
                        }))
                .show();
    }

    // Runs `onAuthorized` immediately for admin users, otherwise prompts for
    // admin credentials.
    private void requireAdmin(Runnable onAuthorized) {
        // Admins skip the prompt, and the action runs right away on the calling thread.
        if (Globals.userCanManageSystem()) {
            onAuthorized.run();
            return;
        }

        View holder = getLayoutInflater().inflate(R.layout.dialog_password_confirmation, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(holder)
                .create();

        EditText txtUsername = holder.findViewById(R.id.edtTxtConfirmationUsername);
        EditText txtPassword = holder.findViewById(R.id.edtTxtConfirmationPassword);

        dialog.setOnShowListener(d -> txtUsername.requestFocus());
        // Cancel only dismisses the dialog, so onAuthorized never runs.
        holder.findViewById(R.id.btnConfirmationCancel).setOnClickListener(view -> dialog.dismiss());
        holder.findViewById(R.id.btnConfirmationOk).setOnClickListener(view -> {
            String username = txtUsername.getText().toString();
            if (username.isEmpty()) {
                txtUsername.setError("This is required");
                txtUsername.requestFocus();
                return;
            }

            String password = txtPassword.getText().toString();
            if (password.isEmpty()) {
                txtPassword.setError("This is required");
                txtPassword.requestFocus();
                return;
            }

            try {
                password = Encryptor.encrypt(password);
            } catch (Exception e) {
                showError(e.getMessage());
                return;
            }

            if (!UserService.confirm(username, password)) {
                showError("Incorrect credentials!!!");
                return;
            }

            // The dialog is dismissed first, so an action that opens a new dialog shows it on top
            // of nothing stale.
            dialog.dismiss();
            onAuthorized.run();
        });

        dialog.show();
    }

    private void sendInStage(String trfNo) {
        // The file contents are built on the UI thread before the worker starts. An empty result
        // is treated as nothing to send.
        String data = Service.buildInStageFile(trfNo);
        if (data.isEmpty()) {
            showError("No received transfer data to send.");
            return;
        }

        Helper.showLoading();
        new Thread(() -> {
            try {
                // On success, only a message is shown. Unlike sendIn, no local data is cleared
                // here.
                StagingService.uploadIn(trfNo, data);
                runOnUiThread(() -> {
                    Helper.closeLoading();
                    showSuccess("Successfully sent received data for " + trfNo + ".");
                });
            } catch (Exception e) {
                try {
                    // If the upload fails, the same contents are saved under /TRF/IN/ with the
                    // RECEIVE-stage file name, and the user still gets a success message that
                    // carries the FTP error. An error dialog appears only if this local save also
                    // fails.
                    FileService.download(StagingService.filename(trfNo, StagingService.STAGE_NO_RECEIVE), "/TRF/IN/", data);
                    runOnUiThread(() -> {
                        Helper.closeLoading();
                        showSuccess("Saved locally. FTP failed: " + e.getMessage());
                    });
                } catch (Exception fallback) {
                    runOnUiThread(() -> {
                        Helper.closeLoading();
                        showError(fallback.getMessage());
                    });
                }
            }
        }).start();
    }

    /**
     * This lists control numbers at the CREATE stage for sending or deleting, and mirrors
     * showSendInStageDialog for the OUT direction.
     */
    protected void showSendStageDialog() {
        ArrayList<String> controlNos = Service.getOutControlNumbers("CREATE");
        if (controlNos.isEmpty()) {
            showError("No transfer data to send.");
            return;
        }

        BiConsumer<AlertDialog, Integer> onDelete =
                (dlg, idx) -> confirmDeleteControlNo(dlg, Service.getControlNo(controlNos.get(idx)));

        buildListDialog("Send Transfer Data", controlNos, (dialog, which) -> {
            String controlNo = Service.getControlNo(controlNos.get(which));
            dialog.dismiss();
            sendStage(controlNo);
        }, onDelete).show();
    }

    /**
     * After deleting, showSendStageDialog re-queries the list, so the deleted entry is gone. If
     * none are left, the empty-list error is shown.
     */
    private void confirmDeleteControlNo(AlertDialog listDialog, String controlNo) {
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Delete scanned data for " + controlNo + "? This cannot be undone.")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", (d, i) ->
                        requireAdmin(() -> {
                            Service.clearOutTransfer(controlNo);
                            listDialog.dismiss();
                            showSuccess("Deleted " + controlNo + ".");
                            showSendStageDialog();
                        }))
                .show();
    }

    private void sendStage(String controlNo) {
        // The local stage number picks both the label and the file name. A value of 0 means there
        // is nothing stored to send.
        int stageNo = Service.getLocalStageNo(controlNo);
        if (stageNo == 0) {
            showError("No transfer data to send.");
            return;
        }

        // Only STAGE_NO_ALLOCATE gives the ALLOCATE label, and any other nonzero value is labelled
        // CREATE. The raw stageNo still goes to upload and filename, so the remote file name
        // follows the stored stage even when the label says CREATE.
        String stage = stageNo == StagingService.STAGE_NO_ALLOCATE ? "ALLOCATE" : "CREATE";
        String data = Service.buildStageFile(controlNo, stage);
        if (data.isEmpty()) {
            showError("No transfer data to send.");
            return;
        }

        Helper.showLoading();
        new Thread(() -> {
            try {
                StagingService.upload(controlNo, stageNo, data);
                runOnUiThread(() -> {
                    Helper.closeLoading();
                    // For example, an ALLOCATE stage gives the message "Successfully sent allocate
                    // data for <controlNo>.".
                    showSuccess("Successfully sent " + stage.toLowerCase() + " data for " + controlNo + ".");
                });
            } catch (Exception e) {
                try {
                    // The fallback copy goes to /TRF/OUT/ under the same stage file name that the
                    // FTP upload would have used.
                    FileService.download(StagingService.filename(controlNo, stageNo), "/TRF/OUT/", data);
                    runOnUiThread(() -> {
                        Helper.closeLoading();
                        showSuccess("Saved locally. FTP failed: " + e.getMessage());
                    });
                } catch (Exception fallback) {
                    runOnUiThread(() -> {
                        Helper.closeLoading();
                        showError(fallback.getMessage());
                    });
                }
            }
        }).start();
    }

    protected void showOutReportDialog() {
        loadReportNumbers(true);
    }

    protected void showInReportDialog() {
        loadReportNumbers(false);
    }

    /**
     * The remote listing runs off the UI thread. The folder and prefix are TRF/OUT with TRO for
     * OUT, and TRF/IN with TRI for IN.
     */
    private void loadReportNumbers(boolean isOut) {
        Helper.showLoading();
        new Thread(() -> {
            ArrayList<String> numbers = new ArrayList<>();
            String error = null;
            try {
                numbers = ReportFileService.listNumbers(isOut ? "/AIOS/TRF/OUT/" : "/AIOS/TRF/IN/", isOut ? "TRO" : "TRI");
            } catch (Exception e) {
                error = e.getMessage();
            }

            // The list and error are copied into final locals because the UI lambda can only
            // capture effectively final variables.
            final ArrayList<String> finalNumbers = numbers;
            final String finalError = error;
            runOnUiThread(() -> {
                Helper.closeLoading();
                // A listing error takes precedence over an empty list, so a failed listing is
                // never reported as "no file available".
                if (finalError != null) {
                    showError(finalError);
                    return;
                }

                if (finalNumbers.isEmpty()) {
                    showError("No sent transfer file available to report.");
                    return;
                }

                chooseAndReport(isOut ? "Transfer OUT Report" : "Transfer IN Report", finalNumbers, isOut);
            });

        }).start();
    }

    private void chooseAndReport(String title, ArrayList<String> numbers, boolean isOut) {
        buildListDialog(title, numbers, (dialog, which) -> {
            String number = numbers.get(which);
            dialog.dismiss();
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("mode", isOut ? "OUT" : "IN");
            // The chosen entry is reduced to a control number for OUT, or a TRF number for IN,
            // before it is passed to ReportActivity as the number extra.
            intent.putExtra("number", isOut ? Service.getControlNo(number) : Service.getTrfNo(number));
            startActivity(intent);
            finish();
        }).show();
    }

    /**
     * There are three outcomes. If the FTP upload succeeds, the file is also archived locally on a
     * best-effort basis. If FTP fails, the file is saved to localFolder and a success message
     * carries the FTP error. If that local save fails too, an error is shown.
     */
    protected void generateReport(String destinationFolder, String localFolder, String filename, String data) {
        Helper.showLoading();
        new Thread(() -> {
            try {
                FTP.login();
                createFtpDirectories(destinationFolder);
                FTP.upload(filename, data);
            } catch (Exception e) {
                try {
                    FileService.download(filename, localFolder, data);
                } catch (Exception downloadException) {
                    runOnUiThread(() -> {
                        Helper.closeLoading();
                        showError(downloadException.getMessage());
                    });
                    return;
                } finally {
                    // This disconnect sits in the failure path's finally, so it runs whether the
                    // local save worked or not. The success path disconnects separately further
                    // down.
                    try { FTP.disconnect(); } catch (Exception ignored) {}
                }

                runOnUiThread(() -> {
                    Helper.closeLoading();
                    showSuccess("Report saved locally. FTP failed: " + e.getMessage());
                });
                return;
            }

            try { FTP.disconnect(); } catch (Exception ignored) {}

            // The archive copy is best-effort. A failure here is swallowed, and the user still
            // sees success.
            try { FileService.download(filename, "/Archive/" + localFolder, data); } catch (Exception ignored) {}

            runOnUiThread(() -> {
                Helper.closeLoading();
                showSuccess("Successfully generated report.");
            });
        }).start();
    }

    /**
     * Both files are built before the worker starts. The picked list goes to the FTP Reports
     * folder and the CREATE-stage file to the Staging folder, in that order, on one login.
     */
    protected void printPickedListAndStage(String controlNo, Class<?> onSuccess) {
        String data = Service.buildPickedListFile(controlNo);
        String stageData = Service.buildStageFile(controlNo, "CREATE");
        String filename = Service.pickedListFilename(controlNo);
        String stageFilename = StagingService.filename(controlNo, StagingService.STAGE_NO_CREATE);

        Helper.showLoading();
        new Thread(() -> {
            String ftpError = null;

            // A failure at any step records a single error. If the Reports upload worked and the
            // Staging one failed, both files are still saved locally in the failure branch.
            try {
                FTP.login();
                createFtpDirectories("/AIOS/TRF/OUT/Reports/");
                FTP.upload(filename, data);
                createFtpDirectories("/AIOS/TRF/OUT/Staging/");
                FTP.upload(stageFilename, stageData);
            } catch (Exception e) {
                ftpError = e.getMessage();
            } finally {
                try { FTP.disconnect(); } catch (Exception ignored) {}
            }

            String message;
            if (ftpError == null) {
                // After a full FTP success, only the picked list is archived locally, not the
                // stage file.
                try { FileService.download(filename, "/Archive//TRF/OUT/", data); } catch (Exception ignored) {}
                message = "Picked list printed and sent for " + controlNo + ".";
            } else {
                try {
                    FileService.download(filename, "/TRF/OUT/", data);
                    FileService.download(stageFilename, "/TRF/OUT/", stageData);
                    message = "Saved locally. FTP failed: " + ftpError;
                } catch (Exception e) {
                    // The message joins both errors, for example "<ftp error> and <local error>".
                    final String finalError = ftpError + " and " + e.getMessage();
                    runOnUiThread(() -> {
                        Helper.closeLoading();
                        showError(finalError);
                    });
                    return;
                }
            }

            final String finalMessage = message;
            runOnUiThread(() -> {
                Helper.closeLoading();
                // With a null target class, a plain success message is shown. Otherwise the class
                // is handed to Helper.showSuccess together with the message.
                if (onSuccess == null) showSuccess(finalMessage);
                else Helper.showSuccess(this, onSuccess, finalMessage);
            });
        }).start();
    }

    /**
     * Sending is refused until hasSendableOut passes. After a confirmed FTP upload, the local OUT
     * transfer and its staging entry are removed.
     */
    protected void sendOut(String controlNo, Class<?> to) {
        if (!Service.hasSendableOut(controlNo)) {
            showError("Input final quantity for all items before sending.");
            return;
        }

        String data = Service.getOutDataToSendToFTP(controlNo);
        uploadToFTP(
                "/AIOS/TRF/OUT/",
                "/TRF/OUT/",
                Service.outCsvFilename(controlNo),
                data,
                Service.outTriggerFilename(controlNo),
                () -> {
                    Service.clearOutTransfer(controlNo);
                    // A staging removal failure is ignored, so the send still counts as complete.
                    try { StagingService.remove(controlNo); } catch (Exception ignored) {}
                },
                to
        );
    }

    protected void sendIn(String trfNo, Class<?> to) {
        if (!Service.hasSendableIn(trfNo)) {
            showError("Input final quantity before sending.");
            return;
        }

        // The IN rows are fetched and then formatted into file text before uploading. The success
        // step clears the local IN transfer and its staging entry.
        String data = Service.buildInFileData(Service.getInDataToSendToFTP(trfNo));
        uploadToFTP(
                "/AIOS/TRF/IN/",
                "/TRF/IN/",
                Service.csvFilename(trfNo),
                data,
                Service.triggerFilename(trfNo),
                () -> {
                    Service.clearInTransfer(trfNo);
                    try { StagingService.removeIn(trfNo); } catch (Exception ignored) {}
                },
                to
        );
    }

    /**
     * onSuccess runs only when the CSV is confirmed on the FTP server, either by a normal upload
     * or by fileExistsOnFtp after an exception. In the local-backup path it never runs, so the
     * scanned data stays on the device.
     */
    private void uploadToFTP(String destinationFolder, String localFolder, String filename, String data, String triggerFilename, Runnable onSuccess, Class<?> to) {
        Helper.showLoading();
        new Thread(() -> {
            String ftpError = null;

            try {
                FTP.login();
                createFtpDirectories(destinationFolder);
                FTP.upload(filename, data);
            } catch (Exception e) {
                ftpError = e.getMessage();
                // If the whole file still reached the FTP, continue as uploaded.
                if (!fileExistsOnFtp(filename, data)) {
                    downloadToLocal(filename, data, triggerFilename, localFolder, ftpError);
                    // Returning here still triggers the finally disconnect, and it skips the MMS
                    // upload, the archive and onSuccess.
                    return;
                }
            } finally {
                try { FTP.disconnect(); } catch (Exception ignored) {}
            }

            // An MMS failure does not undo the send. It is only appended to the success message as
            // a warning.
            String mmsError = null;
            try {
                uploadToMms(filename, data, triggerFilename);
            } catch (Exception e) {
                mmsError = " MMS upload failed: " + e.getMessage();
            }

            archiveUploadedFile(filename, data, triggerFilename, localFolder);
            // This runs on the worker thread, after the archive and before the UI message.
            onSuccess.run();
            final String finalWarning = mmsError;
            runOnUiThread(() -> {
                Helper.closeLoading();
                String msg = "Successfully uploaded." + (finalWarning == null ? "" : finalWarning);
                if (to == null) showSuccess(msg);
                else Helper.showSuccess(this, to, msg);
            });
        }).start();
    }

    private void uploadToMms(String filename, String data, String triggerFilename) throws Exception {
        // When no MMS address is configured, this returns without sending, and no warning is
        // produced.
        if (Globals.getMmsIpAddress() == null || Globals.getMmsIpAddress().trim().isEmpty()) return;

        try {
            FTP.loginMMS();
            String mmsFolder = Globals.getMmsFtpPath();
            if (mmsFolder == null) mmsFolder = "";
            FTP.uploadToMMS(joinFtpPath(mmsFolder, filename), data);
            // Empty trigger file sent after the CSV.
            FTP.uploadToMMS(joinFtpPath(mmsFolder, triggerFilename), "");
        } finally {
            // The MMS connection is closed even when login or an upload throws. The exception
            // still reaches the caller.
            FTP.disconnectMMS();
        }
    }

    /**
     * For example, ("out","a.csv") and ("out/","a.csv") both give "out/a.csv", and a null or blank
     * folder gives just "a.csv".
     */
    private String joinFtpPath(String folder, String filename) {
        if (folder == null || folder.trim().isEmpty()) return filename;
        return folder.endsWith("/") ? folder + filename : folder + "/" + filename;
    }

    /**
     * True when the file is there with all of data's bytes, so a file that an interrupted upload
     * left partly written does not count. listFiles resolves the name against the current working
     * directory. That is the destination folder only if createFtpDirectories reached it.
     */
    private boolean fileExistsOnFtp(String filename, String data) {
        try {
            FTPFile[] files = FTP.getFtp().listFiles(filename);
            return files.length > 0 && files[0].getSize() == data.getBytes(StandardCharsets.UTF_8).length;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Both copies are best-effort. A failure on the CSV copy skips the trigger copy and is
     * swallowed.
     */
    private void archiveUploadedFile(String filename, String data, String triggerFilename, String localFolder) {
        try {
            FileService.download(filename, "/Archive/" + localFolder, data);
            FileService.download(triggerFilename, "/Archive/" + localFolder, "");
        } catch (Exception ignored) {}
    }

    /**
     * This runs on the worker thread after the FTP upload has failed. The CSV and an empty trigger
     * file are saved to the given folder.
     */
    private void downloadToLocal(String filename, String data, String triggerFilename, String folder, String previousError) {
        try {
            FileService.download(filename, folder, data);
            FileService.download(triggerFilename, folder, "");
            runOnUiThread(() -> {
                Helper.closeLoading();
                // When there is an earlier FTP error, it is shown before the backup success
                // message, so the user sees both.
                if (previousError != null) showError(previousError);
                showSuccess("Successfully backed up file.");
            });
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Helper.closeLoading();
                // If saving fails too, the message joins both errors, for example "<ftp error> and
                // <save error>".
                showError((previousError == null ? "" : previousError + " and ") + e.getMessage());
            });
        }
    }

    /**
     * For "/AIOS/TRF/OUT/", the split gives "", "AIOS", "TRF", "OUT", and the blank parts are
     * skipped. The working directory is left at OUT, and fileExistsOnFtp relies on that.
     */
    private void createFtpDirectories(String folder) throws Exception {
        String[] parts = folder.split("/");
        FTP.getFtp().changeWorkingDirectory("/");
        for (String part : parts) {
            if (part.trim().isEmpty()) continue;
            // The result of makeDirectory is ignored, because it fails when the folder already
            // exists. Only a failed change into the folder is treated as an error.
            FTP.getFtp().makeDirectory(part);
            if (!FTP.getFtp().changeWorkingDirectory(part)) throw new Exception("Unable to open FTP folder " + folder);
        }
    }

    public void onUploadStoreMF(View view) {
        confirm("Are you sure you want to update Store MF?", () -> {
            // This counts the store lines that had at least two fields. Both fields are trimmed
            // before binding.
            int total = importFile(new String[]{"DCSTRMST.CSV", "DCSTRMST.txt"}, "insert or replace into stores (code,name) values (?,?)",
                    Service::clearStoreMasterfile,
                    (stmt, data) -> {
                // Lines with fewer than two fields are skipped without counting. Any extra fields
                // are ignored.
                if (data.size() < 2) return false;
                stmt.bindString(1, data.get(0).trim());
                stmt.bindString(2, data.get(1).trim());
                return true;
            });
            showSuccessInThread("Store MF updated. Rows: " + total);
        });
    }

    public void onUploadItemMF(View view) {
        confirm("Are you sure you want to update Item MF?", () -> {
            int imported = importFile(
                    new String[]{"DCINVMST.CSV", "DCINVMST.txt"},
                    "insert into main (sku,description,long_desc,short_desc,type,barcode,upc_type,vendor,dept,subdept,class,subclass,buyer,selling,buy,sell_buy,inner_pack,case_pack,manuf_list,cube,ucost,set_code,rep_code,event_no,event_type,regular_price,promo_price,start_date,end_date,deal_price_method,deal_price_qty,deal_price_amount,ols,cpo,dti) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    MainService::clear,
                    (stmt, data) -> {
                // A line needs at least 35 fields, one per placeholder. Shorter lines are skipped,
                // and fields beyond the 35th are ignored.
                if (data.size() < 35) return false;
                for (int i = 0; i < 35; i++) stmt.bindString(i + 1, data.get(i).trim());
                return true;
            });
            // The transfer masterfile is emptied because its rows hold main ids from the item
            // table that was just replaced. The message asks the user to import it again.
            Service.clearTrfMasterfile();
            SettingsService.updateMasterfileUpdatedAt();
            showSuccessInThread("Item MF updated. Rows: " + imported + ". Update Transfer MF again.");
        });
    }

    public void onUploadTransferMF(View view) {
        confirm("Are you sure you want to update Transfer MF?", () -> {
            // Throwing here aborts the work before any FTP access, and the message tells the user
            // which import to run first.
            if (!Service.hasItemMaster()) throw new Exception("No imported item masterfile yet. Update Item MF first.");
            // This is a one-element array, so the binder lambda can increment a count that is read
            // after the import.
            final int[] skipped = {0};

            int imported = importFile(
                    new String[]{"DCTRFMST.CSV", "DCTRFMST.txt"},
                    "insert or replace into trf_masters (trf_no,instruction,from_loc,to_loc,main_id,shipped_qty,received_qty) " +
                            "select ?,?,?,?,?,?,? where exists (select 1 from main where id=?)",
                    Service::clearTrfMasterfile,
                    (stmt, data) -> bindTrfMaster(stmt, data, skipped)
            );

            // When every line is skipped, the import fails with the skip count. For example, three
            // lines with unknown SKUs give "No TRF rows imported. 3 SKU(s) in DCTRFMST are not in
            // the Item MF."
            if (imported == 0) throw new Exception("No TRF rows imported. " + skipped[0] + " SKU(s) in DCTRFMST are not in the Item MF.");
            showSuccessInThread("Transfer MF updated. Rows: " + imported + " | SKU not in Item MF: " + skipped[0]);
        });
    }

    public void onUpdate(View view) {
        // The store import runs first, then the transfer import. The item master is not refreshed
        // here. If the store import throws, the transfer import does not run.
        confirm("Are you sure you want to update all Transfer masterfiles?", () -> {
            onUploadStoreMFInThread();
            onUploadTransferMFInThread();
            showSuccessInThread("Store and Transfer masterfiles updated.");
        });
    }

    private void onUploadStoreMFInThread() throws Exception {
        importFile(new String[]{"DCSTRMST.CSV", "DCSTRMST.txt"}, "insert or replace into stores (code,name) values (?,?)",
                Service::clearStoreMasterfile,
                (stmt, data) -> {
            if (data.size() < 2) return false;
            stmt.bindString(1, data.get(0).trim());
            stmt.bindString(2, data.get(1).trim());
            return true;
        });
    }

    /**
     * Unlike onUploadTransferMF, this version does not fail when no lines import, so onUpdate
     * reports success even with zero transfer rows.
     */
    private void onUploadTransferMFInThread() throws Exception {
        if (!Service.hasItemMaster()) throw new Exception("No imported item masterfile yet. Update Item MF first.");
        final int[] skipped = {0};
        importFile(
                new String[]{"DCTRFMST.CSV", "DCTRFMST.txt"},
                "insert or replace into trf_masters (trf_no,instruction,from_loc,to_loc,main_id,shipped_qty,received_qty) " +
                        "select ?,?,?,?,?,?,? where exists (select 1 from main where id=?)",
                Service::clearTrfMasterfile,
                (stmt, data) -> bindTrfMaster(stmt, data, skipped)
        );
    }

    /**
     * For the line "T1,Move,S01,S02,SKU9,5", the secondQty is "" because there is no seventh
     * field. The main id found for SKU9 is bound to both placeholder 5 and placeholder 8, and
     * placeholder 8 feeds the EXISTS check in the insert.
     */
    private boolean bindTrfMaster(SQLiteStatement stmt, List<String> data, int[] skipped) {
        // Lines with fewer than six fields are skipped without being counted in skipped.
        if (data.size() < 6) return false;

        String trfNo = data.get(0).trim();
        String instruction = data.get(1).trim();
        String fromLoc = data.get(2).trim();
        String toLoc = data.get(3).trim();
        String sku = data.get(4).trim();
        String qty = data.get(5).trim();
        String secondQty = data.size() > 6 ? data.get(6).trim() : "";

        String mainId = getMainIdBySku(sku);
        // An unknown SKU is both counted and skipped, so no row is inserted for it.
        if (mainId == null) {
            skipped[0]++;
            return false;
        }

        stmt.bindString(1, trfNo);
        stmt.bindString(2, instruction);
        stmt.bindString(3, fromLoc);
        stmt.bindString(4, toLoc);
        stmt.bindString(5, mainId);
        stmt.bindString(6, qty);
        stmt.bindString(7, secondQty);
        stmt.bindString(8, mainId);
        return true;
    }

    /**
     * The names are tried in order, and the first one that imports returns its row count. If
     * DCSTRMST.CSV fails for any reason, DCSTRMST.txt is tried, and when both fail, the message of
     * the last failure is thrown.
     */
    private int importFile(String[] filenames, String sql, ClearAction clear, RowBinder binder) throws Exception {
        Exception last = null;
        for (String filename : filenames) {
            try {
                return importSingleFile(filename, sql, clear, binder);
            } catch (Exception e) {
                last = e;
            }
        }

        // last stays null only when filenames is empty.
        throw new Exception(last == null ? "Masterfile not found or invalid." : last.getMessage());
    }

    private int importSingleFile(String filename, String sql, ClearAction clear, RowBinder binder) throws Exception {
        // The result of changeWorkingDirectory is not checked. A wrong folder shows up as a null
        // stream from retrieveFileStream.
        FTP.getFtp().changeWorkingDirectory("/MC_Masterfile/");

        InputStream inputStream = null;
        BufferedReader reader = null;
        SQLiteStatement stmt = null;
        boolean inTransaction = false;
        int total = 0;

        try {
            inputStream = FTP.getFtp().retrieveFileStream(filename);
            if (inputStream == null) throw new Exception(filename + " file not found.");

            reader = new BufferedReader(new InputStreamReader(inputStream));
            stmt = Globals.db.compileStatement(sql);
            Globals.db.beginTransaction();
            inTransaction = true;
            // The table is cleared only once the file stream has opened, and inside the
            // transaction, so a missing file or a failed read leaves the existing masterfile rows
            // in place.
            clear.run();

            String line;
            // Each line is split by Helper.splitFlexible. Only lines the binder accepts are
            // inserted and counted, and clearBindings resets the statement for the next line.
            while ((line = reader.readLine()) != null) {
                List<String> data = Helper.splitFlexible(line);
                if (binder.bind(stmt, data)) {
                    stmt.executeInsert();
                    stmt.clearBindings();
                    total++;
                }
            }

            // The transaction is marked successful only after every line has been read. Any
            // exception skips this, and endTransaction then rolls back the inserts and the clear.
            Globals.db.setTransactionSuccessful();
            // This finishes the FTP transfer after the whole stream has been read and before
            // returning.
            FTP.getFtp().completePendingCommand();
            return total;
        } finally {
            if (inTransaction) try { Globals.db.endTransaction(); } catch (Exception ignored) {}
            if (inputStream != null) try { inputStream.close(); } catch (Exception ignored) {}
            if (stmt != null) try { stmt.close(); } catch (Exception ignored) {}
            if (reader != null) try { reader.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * The dialog is not cancelable. Only Yes starts the work, which goes to runThread, and No
     * discards it.
     */
    private void confirm(String message, ThreadWork work) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Confirmation")
                .setMessage(message)
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", (d, k) -> runThread(work::run))
                .show();
    }

    private String getMainIdBySku(String sku) {
        String id = null;
        // Returns null when no row matches, which bindTrfMaster treats as an unknown SKU. LIMIT 1
        // means the loop reads at most one id.
        Cursor c = Globals.db.rawQuery("SELECT id FROM main WHERE sku=? LIMIT 1", new String[]{sku});
        while (c.moveToNext()) id = c.getString(0);
        c.close();
        return id;
    }
}
