/*
 * Robolectric tests of the two-file matching screen. A content provider serves files written into
 * a temporary folder, and pick() answers the activity's open-document requests with content URIs
 * that name those files, so the activity reads real files. Each test signs in, takes the picker
 * dialog the activity shows on start, picks files through it and checks the totals the activity
 * writes: the row counts of both files and the matched, mismatched and missing counts. Files hold
 * comma-separated rows whose second value is the SKU and whose third is the quantity.
 */
package com.zebra.waltermartmobilecollector.activities.auto_matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;
import com.zebra.waltermartmobilecollector.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AutoMatchingActivityTest {
    /** Stands in for the document picker's source: serves the files of {@link #dir} by name. */
    public static class FileProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; setUp assigns it before
         * registering the provider, and openFile resolves each URI against it.
         */
        static File dir;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the named file read-only; a name that was never written makes
            // ParcelFileDescriptor.open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "text/plain"; }
        /**
         * The write operations return fixed values and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;
    private AutoMatchingActivity activity;
    private AlertDialog picker;

    @Before
    public void setUp() throws Exception {
        support = TestSupport.start(tmp);
        TestSupport.signIn("clerk");
        FileProvider.dir = tmp.newFolder("picked");
        // Registers the provider under the authority test.files, which pick() puts into its URIs.
        Robolectric.setupContentProvider(FileProvider.class, "test.files");
        activity = Robolectric.buildActivity(AutoMatchingActivity.class).setup().get();
        // The picker dialog is already showing once setup() returns, and every test drives it
        // through this reference.
        picker = ShadowAlertDialog.getLatestAlertDialog();
    }

    @After public void tearDown() { support.stop(); }

    private void write(String name, String text) throws Exception {
        Files.writeString(new File(FileProvider.dir, name).toPath(), text);
    }

    /** Presses the dialog's button and answers the document picker with the named file. */
    private void pick(int button, int requestCode, String name) {
        // Each pick must go out as ACTION_OPEN_DOCUMENT with the button's request code, 101 for
        // the first file and 102 for the second. The result is delivered straight back with
        // RESULT_OK and a URI that names the file.
        picker.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.files/" + name)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** firstFileTotal, secondFileTotal, matchTotal, mismatchTotal, missingTotal. */
    private String totals() {
        return text(R.id.firstFileTotal) + " " + text(R.id.secondFileTotal) + " " + text(R.id.matchTotal)
                + " " + text(R.id.mismatchTotal) + " " + text(R.id.missingTotal);
    }

    @Test
    public void matchesTwoPickedFiles() throws Exception {
        // PASS1 has 3 rows and PASS2 has 2. SKU 100 matches (5 and 5), 200 mismatches (3 against
        // 4) and 300 exists only in PASS1. With 2 rows paired, missing is (3 - 2) + (2 - 2) = 1.
        write("PASS1.TXT", "PO7,100,5\nPO7,200,3\nPO7,300,1\n");
        write("PASS2.TXT", "PO7,100,5\nPO7,200,4\n");
        pick(R.id.btnFirstFile, 101, "PASS1.TXT");
        pick(R.id.btnSecondFile, 102, "PASS2.TXT");
        activity.findViewById(R.id.btnReset).performClick();
        pick(R.id.btnFirstFile, 101, "PASS1.TXT");
        pick(R.id.btnSecondFile, 102, "PASS2.TXT");
        assertEquals("PASS1.TXT", ((TextView) picker.findViewById(R.id.firstFile)).getText().toString());
        assertEquals("PASS2.TXT", ((TextView) picker.findViewById(R.id.secondFile)).getText().toString());

        // Submit with both files closes the picker and writes the filenames and totals into the
        // activity's own views.
        picker.findViewById(R.id.btnSub).performClick();

        assertFalse(picker.isShowing());
        assertEquals("PASS1.TXT", text(R.id.firstFilename));
        assertEquals("PASS2.TXT", text(R.id.secondFilename));
        // Reset emptied the rows of the first two picks: 3 and 2 rows, 1 match, 1 mismatch, 1 missing.
        assertEquals("3 2 1 1 1", totals());
    }

    @Test
    public void submitNeedsBothFilesAndBackReturnsHome() throws Exception {
        write("PASS1.TXT", "PO7,100,5\n");
        pick(R.id.btnFirstFile, 101, "PASS1.TXT");
        // With only the first file chosen, Submit shows an error, leaves the picker open and
        // writes no totals.
        picker.findViewById(R.id.btnSub).performClick();

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Choose 2 files to match in order to continue!!!",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertTrue(picker.isShowing());
        assertEquals("", text(R.id.matchTotal));

        // The picker's Back button starts MainActivity and finishes this activity.
        picker.findViewById(R.id.btnBack).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countsBySkuInColumnTwoAndQtyInColumnThree() throws Exception {
        // SKU 100: the first 100 in the second file (qty 3) decides, so a mismatch.
        // SKU 400 matches once trimmed; 200 and 500 are missing on either side.
        // The one 300 of the second file pairs with the first 300 only; the other is missing.
        // Rows without exactly three values (header, four values, trailing empty value) are skipped.
        write("A.TXT", "PO1,100,5\nPO1,200,2\nPO1,400, 7\nItem No,SKU\nPO1,600,1,9\nPO1,300,1\nPO1,300,1\n");
        // Both files keep five rows. SKU 100, SKU 400 and the first 300 pair, giving 3 pairs: 400
        // and 300 count as matches and 100 as the one mismatch.
        write("B.TXT", "PO2,100,3\nPO2,100,5\nPO2, 400 ,7\nPO2,500,4\nPO2,600,\nPO2,300,1\n");
        pick(R.id.btnFirstFile, 101, "A.TXT");
        pick(R.id.btnSecondFile, 102, "B.TXT");
        picker.findViewById(R.id.btnSub).performClick();

        // missing = (5 - 3) + (5 - 3)
        assertEquals("5 5 2 1 4", totals());
    }
}
