/*
 * Compares two comma-separated files the user picks through the system document picker and shows
 * how many rows match, differ or are missing. onCreate binds the result views and shows a
 * non-cancelable dialog whose buttons open the picker with request code 101 or 102.
 * onActivityResult then reads the chosen file's display name and appends its three-field lines to
 * firstFileRows or secondFileRows. Submit needs both names, after which performAutoMatching pairs
 * rows by SKU and writes the totals into the views. Reset empties both row lists.
 */
package com.zebra.waltermartmobilecollector.activities.auto_matching;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.activities.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

public class AutoMatchingActivity extends BaseActivity {
    //region views
    private TextView match;
    private TextView mismatch;
    private TextView missing;
    private TextView fFname;
    private TextView sFname;
    private TextView ftotal;
    private TextView stotal;
    private TextView fFile;
    private TextView sFile;
    //endregion

    private ArrayList<Model> firstFileRows = new ArrayList<>();
    /**
     * Rows parsed from the second picked file by loopThroughFile; firstFileRows above is filled
     * the same way from the first file. Both lists keep growing across picks until onReset clears
     * them.
     */
    private ArrayList<Model> secondFileRows = new ArrayList<>();

    /**
     * Display names of the picked files. They stay null until a pick returns a name, and Submit
     * refuses to continue while either is null.
     */
    private String fFilename;
    private String sFilename;

    private AlertDialog dialog;

    //region methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_matching);
        match = findViewById(R.id.matchTotal);
        mismatch = findViewById(R.id.mismatchTotal);
        missing = findViewById(R.id.missingTotal);
        ftotal = findViewById(R.id.firstFileTotal);
        stotal = findViewById(R.id.secondFileTotal);
        fFname = findViewById(R.id.firstFilename);
        sFname = findViewById(R.id.secondFilename);
        // Both files are chosen in this dialog, so it is shown as soon as the views are bound; the
        // result views are filled only after Submit.
        setDialog();
    }

    /**
     * Empties both row lists so the next picks start from no rows; the filenames and the displayed
     * totals are left as they are.
     */
    public void onReset(View v) {
        firstFileRows.clear();
        secondFileRows.clear();
    }

    private void setDialog() {
        // Builds the dialog once; while dialog is set, a later call returns at once.
        if (dialog != null)
            return;
        View view = getLayoutInflater().inflate(R.layout.auto_matching_dialog, null);
        fFile = view.findViewById(R.id.firstFile);
        sFile = view.findViewById(R.id.secondFile);

        // One picker intent serves both buttons. Only the request code, 101 for the first file and
        // 102 for the second, tells onActivityResult which list to fill.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*"); // will select any files

        view.findViewById(R.id.btnBack).setOnClickListener(vv -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        view.findViewById(R.id.btnFirstFile).setOnClickListener(vv -> startActivityForResult(intent, 101));

        view.findViewById(R.id.btnSecondFile).setOnClickListener(vv -> startActivityForResult(intent, 102));

        view.findViewById(R.id.btnSub).setOnClickListener(vv -> {
            // Only the names are checked, so a file with no three-field lines, or whose reading
            // failed after its name was set, still lets matching run with fewer or no rows.
            if (fFilename == null || sFilename == null) {
                showError("Choose 2 files to match in order to continue!!!");
                return;
            }
            dialog.dismiss();
            performAutoMatching();
        });

        // The dialog is not cancelable, so it closes only through Back, which leaves for
        // MainActivity, or through a Submit that has both names.
        dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    private void performAutoMatching() {
        int matchCount = 0;
        int mismatchCount = 0;

        fFname.setText(fFilename);
        sFname.setText(sFilename);

        ftotal.setText(firstFileRows.size() + "");
        stotal.setText(secondFileRows.size() + "");

        // Each first-file row is paired with the first second-file row not yet paired that has
        // the same trimmed SKU. It counts as a match when the trimmed quantities agree and as a
        // mismatch otherwise. A second-file row is paired at most once.
        HashSet<Model> paired = new HashSet<>();
        for (Model fmodel : firstFileRows) {
            for (Model smodel : secondFileRows) {
                if (paired.contains(smodel) || !fmodel.getSku().trim().equals(smodel.getSku().trim()))
                    continue;
                paired.add(smodel);
                if (fmodel.getQty().trim().equals(smodel.getQty().trim())) {
                    matchCount++;
                } else {
                    mismatchCount++;
                    break;
                }
                break;
            }
        }
        // Rows left unpaired on either side count as missing. Example: 5 first-file rows, 4
        // second-file rows, 3 matches and 1 mismatch give (5 - 4) + (4 - 4) = 1 missing.
        int missingCount = (firstFileRows.size() - (matchCount + mismatchCount)) + (secondFileRows.size() - (matchCount + mismatchCount));

        match.setText(matchCount + "");
        mismatch.setText(mismatchCount + "");
        missing.setText(missingCount + "");
    }

    private String getFileNameFromUri(Uri uri) {
        String filename = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        // Returns null when the provider gives no cursor, no row or no DISPLAY_NAME column; any
        // cursor that was returned is closed.
        if (cursor != null && cursor.moveToFirst()) {
            int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (displayNameIndex != -1) {
                filename = cursor.getString(displayNameIndex);
            }
        }
        if (cursor != null) cursor.close();
        return filename;
    }

    private void loopThroughFile(Intent data, ArrayList<Model> fileList) {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = getContentResolver().openInputStream(data.getData());
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // String.split drops trailing empty fields, so a line such as A,5, yields two
                // values and is skipped, as is any other line without exactly three values.
                String[] val = line.split(",");
                if (val.length != 3)
                    continue;
                fileList.add(new Model(val[0], val[1], val[2]));
            }

        } catch (Exception e) {
            e.printStackTrace();
            showError("Unable to read the file: " + e.getMessage());
        } finally {
            // Any exception from closing is dropped by the empty catch, including the case where
            // opening failed and reader is still null.
            try {
                reader.close();
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }
    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        if (requestCode == 101) {
            // The name is set before reading, and rows are appended to the list, so picking the
            // same slot twice adds the second file's rows to the first's unless Reset ran in
            // between.
            fFilename = getFileNameFromUri(data.getData());
            fFile.setText(fFilename);
            loopThroughFile(data, firstFileRows);
        } else if (requestCode == 102) {
            sFilename = getFileNameFromUri(data.getData());
            sFile.setText(sFilename);
            loopThroughFile(data, secondFileRows);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
