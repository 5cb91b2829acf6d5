/*
 * Gives each store transfer test a fresh TestSupport environment in a temporary folder, seeded
 * with the items and stores named above, and stops it afterwards. Static helpers seed rows through
 * Service or straight into trf_masters, look up item ids and count scanned_sts rows. Others drive
 * activities and dialogs under Robolectric, and every helper that clicks idles the main looper
 * afterwards so posted work has run before the test asserts.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signed-in clerk, items 1001 (case 12), 1002 (no case pack), 1003 (case 6), stores S1 and S2. */
@RunWith(RobolectricTestRunner.class)
public abstract class StBase {
    /**
     * JUnit creates this folder before each test and deletes it afterwards; setUp builds the
     * environment inside it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected TestSupport support;

    /**
     * Starts the environment first, then signs in and seeds; the inserts go through Globals.db.
     */
    @Before public void setUp() throws Exception {
        support = TestSupport.start(tmp);
        TestSupport.signIn("clerk");
        item("1001", "4800001", "Soap", "12");
        // 1002 gets an empty case pack, and the rules tests expect its case scans to stay
        // unconverted and to add no boxes.
        item("1002", "4800002", "Rice", "");
        item("1003", "4800003", "Milk", "6");
        Globals.db.execSQL("INSERT INTO stores (code,name) VALUES ('S1','Store One'),('S2','Store Two')");
    }

    @After public void tearDown() { support.stop(); }

    static void item(String sku, String barcode, String desc, String casePack) {
        TestSupport.addItem(sku, barcode, desc, casePack);
    }

    /**
     * The SKU must exist, because with no row moveToFirst returns false and getString throws.
     */
    static String id(String sku) {
        Cursor c = Globals.db.rawQuery("SELECT id FROM main WHERE sku=?", new String[]{sku});
        c.moveToFirst();
        String id = c.getString(0);
        c.close();
        return id;
    }

    /** An OUT row in pieces, from 00012 to S2. */
    static void out(String control, String stage, String sku, int qty) {
        // The per-piece flag 1 keeps qty exactly as given.
        Service.updateScannedOut(control, stage, id(sku), qty, 1, "00012", "S2", "Fragile, keep dry");
    }

    static void trf(String trf, String sku, String shipped) {
        // Every master line runs from S1 to 00012 with instruction Rush, which the IN tests read
        // back as the TRF header.
        Globals.db.execSQL("INSERT INTO trf_masters (trf_no,instruction,from_loc,to_loc,main_id,shipped_qty) VALUES (?,?,?,?,?,?)",
                new Object[]{trf, "Rush", "S1", "00012", id(sku), shipped});
    }

    static int count(String where, String... args) {
        // The where clause is pasted into the SQL as is; args only bind its ? placeholders.
        Cursor c = Globals.db.rawQuery("SELECT COUNT(*) FROM scanned_sts WHERE " + where, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    static Intent next(Activity a) {
        // Returns the next intent the activity started and consumes it, or returns null when there
        // is none.
        return shadowOf(a).getNextStartedActivity();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message() {
        // Returns an empty string when there is no dialog or it has no message view, so
        // waitMessage can poll before a dialog appears.
        Dialog d = dialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    static void waitMessage(String text) {
        TestSupport.waitFor(() -> message().startsWith(text));
    }

    static void press(int which) {
        Dialog d = dialog();
        // Handles both framework and AppCompat alert dialogs; any other dialog type fails the
        // cast.
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }

    static void yes() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row of the open list dialog; its text picks it, its delete button deletes it. */
    static View listRow(int index) {
        // The index counts the children of the dialog's listContainer in order.
        return ((LinearLayout) dialog().findViewById(R.id.listContainer)).getChildAt(index);
    }

    static void pick(int index) {
        // A row is either a plain TextView or a layout whose tvItem text is the clickable part.
        View row = listRow(index);
        (row instanceof TextView ? row : row.findViewById(R.id.tvItem)).performClick();
        idle();
    }

    /** Fills the open manager confirmation dialog. */
    static void confirmAs(String username, String password) {
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.edtTxtConfirmationUsername)).setText(username);
        ((TextView) d.findViewById(R.id.edtTxtConfirmationPassword)).setText(password);
        d.findViewById(R.id.btnConfirmationOk).performClick();
        idle();
    }

    static View line(Activity a, int index) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // The RecyclerView has no child views until it is measured and laid out, so it is sized
        // 480 by 2000 first; the index counts laid-out children only.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.getChildAt(index);
    }

    static int lines(Activity a) {
        // Counts the adapter's items, including any that would not be laid out.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }
}
