/*
 * Drives the physical count end to end under Robolectric. Each test seeds three items, four
 * locations, a store code and the Matched and Unmatched folders, then walks the location list,
 * scan screen, pass list and auto-matching screen. Along the way it checks the pass files, the
 * location folders and the CSV reports those screens write. Later steps read the files earlier
 * steps wrote: the two-device tests call count() once per device, and each call destroys its scan
 * screen before the next pass. Helpers wait on background loads with TestSupport.waitFor and read
 * dialogs through ShadowDialog.
 */
package com.zebra.waltermartmobilecollector.activities.pcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;
import com.zebra.waltermartmobilecollector.activities.pcount.auto_matching.AutoMatchingActivity;
import com.zebra.waltermartmobilecollector.activities.pcount.auto_matching.ListActivity;
import com.zebra.waltermartmobilecollector.services.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhysicalCountTest {
    /**
     * Each test gets a fresh folder: TestSupport.start takes it in setUp, and stop is called in
     * tearDown after every test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;
    /**
     * Controller of the last scan screen startCount built; count() uses it to pause, stop and
     * destroy that screen before the next pass.
     */
    private ActivityController<ScanActivity> scanScreen;

    @Before
    public void setUp() throws Exception {
        support = TestSupport.start(tmp);
        TestSupport.signIn("clerk");
        // Case packs 12, 6 and 1 set the box counts the reports derive; for example, 24 pieces of
        // SOAP are 24 / 12 = 2 boxes.
        item("1001", "4800001", "SOAP", "12");
        item("1002", "4800002", "RICE", "6");
        item("1003", "4800003", "SALT", "1");
        // Insertion order gives the adapter positions the tests tap: position 0 is L1, 1 is L2 and
        // 3 is L4.
        for (String location : new String[]{"L1", "L2", "L3", "L4"}) {
            ContentValues cv = new ContentValues();
            cv.put("location", location);
            Globals.db.insert("locations", null, cv);
        }
        // The store code S01 comes back as Globals.ftpStoreCode and as the report's LOCATION line.
        support.putStoreFile("STORE_CODE.TXT", "S01\n");
        // A location folder under Matched or Unmatched marks that location as processed, as the
        // rules test shows.
        support.storeFile("AIOS/PCOUNT/Matched").mkdirs();
        support.storeFile("AIOS/PCOUNT/Unmatched").mkdirs();
    }

    @After public void tearDown() { support.stop(); }

    private static void item(String sku, String barcode, String desc, String casePack) {
        TestSupport.addItem(sku, barcode, desc, casePack);
    }

    // --- jobs, each on the files the previous step wrote ---

    @Test
    public void locationSelectionStartsTheCountOfTheTappedLocation() {
        // The adapter lists all four seeded locations. Tapping position 1 picks L2, starts
        // ScanActivity and finishes the list.
        LocationSelectionActivity screen = locationSelection();
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        tapLocation(screen, 1);
        assertEquals("L2", Globals.selectedLocation);
        assertEquals(ScanActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Two scans of SOAP's barcode and one manual add of SKU 1002 give 3 pieces over 2 SKUs. The
     * pass file holds one line per SKU as location, barcode, SKU, quantity. It is named L1_1_DEV1
     * for location L1, pass 1, device DEV1.
     */
    @Test
    public void scanningUploadsThePassFile() throws Exception {
        ScanActivity scan = startCount(0);
        scan("4800001");
        scan("4800001");
        ((TextView) scan.findViewById(R.id.edtTxtSearch)).setText("1002");
        scan.findViewById(R.id.btnAdd).performClick();
        assertEquals("3", text(scan, R.id.txtTotalQty));
        assertEquals("2", text(scan, R.id.txtTotalSKU));
        submit(scan);
        assertEquals("L1,4800001,1001,2\nL1,4800002,1002,1\n", TestSupport.read(support.storeFile("AIOS/PCOUNT/L1_1_DEV1.txt")));
        assertEquals(LocationSelectionActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * L1 gets a pass from DEV1 and one from DEV2, while L2 gets only DEV1's, so the list holds
     * just L1; openFromList checks that single row.
     */
    @Test
    public void listOffersTheLocationsWithBothPasses() throws Exception {
        count(0, "DEV1", "4800001");
        count(0, "DEV2", "4800001");
        count(1, "DEV1", "4800002");
        Intent next = openFromList(0);
        // Opening the row reads the store code, selects L1 and hands both file names on. The
        // second pass is numbered 2 because pass 1 already existed.
        assertEquals("S01", Globals.ftpStoreCode);
        assertEquals("L1", Globals.selectedLocation);
        assertEquals("L1_1_DEV1.txt", next.getStringExtra("pas1_filename"));
        assertEquals("L1_2_DEV2.txt", next.getStringExtra("pas2_filename"));
    }

    /**
     * Both devices scan SOAP and RICE once each, in different orders, so the passes still agree:
     * MATCHED, with 2 SKUs and 1 + 1 = 2 pieces.
     */
    @Test
    public void autoMatchingFilesAgreeingPassesUnderMatched() throws Exception {
        count(0, "DEV1", "4800001", "4800002");
        count(0, "DEV2", "4800002", "4800001");
        AutoMatchingActivity am = autoMatching(openFromList(0));
        assertEquals("MATCHED", text(am, R.id.txtAMTitle));
        assertEquals("2", text(am, R.id.txtTotalSKU));
        assertEquals("2", text(am, R.id.txtTotalPcs));
        // Agreeing passes land in Matched/L1 with Final.txt holding pass 1's text, and the pass
        // file is no longer left in AIOS/PCOUNT.
        File folder = support.storeFile("AIOS/PCOUNT/Matched/L1");
        String pass1 = TestSupport.read(new File(folder, "L1_1_DEV1.txt"));
        assertEquals(pass1, TestSupport.read(new File(folder, "Final.txt")));
        assertTrue(new File(folder, "L1_2_DEV2.txt").isFile());
        // Report rows read number, SKU, description, pass 1, pass 2, pass 3, agreement flag and
        // final quantity, followed by a line with the barcode behind an apostrophe.
        assertTrue(TestSupport.read(new File(folder, "L1_Report_Matched.csv")).contains("1,1001,SOAP,1,1,0,Y,1\n,'4800001\n"));
        assertTrue(TestSupport.read(new File(folder, "L1_Report_SKU.csv")).contains("1002,'4800002,RICE,1\n"));
        assertFalse(support.storeFile("AIOS/PCOUNT/L1_1_DEV1.txt").exists());
    }

    // --- rules ---

    @Test
    public void passNumbersAndProcessedLocationsDecideWhatCanBeCounted() throws Exception {
        // With no listing, a location starts at pass 1 and counts as not processed.
        assertEquals(1, Service.getPassNo(null, "L1"));
        assertFalse(Service.locationIsProcessed("L1", null, null));
        // L1 gets both passes, L2 a Matched folder, L3 an Unmatched folder, and L4 only a first
        // pass from another device.
        support.putStoreFile("AIOS/PCOUNT/L1_1_DEV1.txt", "");
        support.putStoreFile("AIOS/PCOUNT/L1_2_DEV2.txt", "");
        support.storeFile("AIOS/PCOUNT/Matched/L2").mkdirs();
        support.storeFile("AIOS/PCOUNT/Unmatched/L3").mkdirs();
        support.putStoreFile("AIOS/PCOUNT/L4_1_DEV2.txt", "");

        LocationSelectionActivity screen = locationSelection();
        tapLocation(screen, 0);
        assertEquals("Location is already been scanned!!!", message());
        tapLocation(screen, 1);
        assertEquals("Location is already been processed!!!", message());
        tapLocation(screen, 2);
        assertEquals("Location is already been processed!!!", message());
        // A refused tap leaves the list open.
        assertFalse(screen.isFinishing());

        // L4's only pass came from DEV2, so DEV1's count is written as pass 2.
        ScanActivity scan = startCount(3);
        scan("4800003");
        submit(scan);
        assertEquals("L4,4800003,1003,1\n", TestSupport.read(support.storeFile("AIOS/PCOUNT/L4_2_DEV1.txt")));
    }

    @Test
    public void disagreeingPassesAreUnmatchedAndOnlyAgreeingRowsCount() throws Exception {
        // SOAP agrees at 24 and RICE is 6 against 5. SKU 999 matches no item, and SALT appears
        // only in pass 2. The screen counts the 3 known SKUs and leaves the 999 line out.
        support.putStoreFile("AIOS/PCOUNT/L1_1_DEV1.txt", "L1,4800001,1001,24\nL1,4800002,1002,6\nL1,999,999,5\n");
        support.putStoreFile("AIOS/PCOUNT/L1_2_DEV2.txt", "L1,4800002,1002,5\nL1,4800001,1001,24\nL1,4800003,1003,3\n");
        AutoMatchingActivity am = autoMatching("L1");
        assertEquals("UNMATCHED", text(am, R.id.txtAMTitle));
        assertEquals("3", text(am, R.id.txtTotalSKU));
        File folder = support.storeFile("AIOS/PCOUNT/Unmatched/L1");
        // No final file is written while the passes disagree.
        assertFalse(new File(folder, "Final.txt").exists());
        assertTrue(new File(folder, "L1_2_DEV2.txt").isFile());
        String report = TestSupport.read(new File(folder, "L1_Report_Unmatched.csv"));
        // Only SOAP agrees, so the header counts 1 SKU, 24 / 12 = 2 boxes and 24 pieces.
        assertTrue(report, report.contains("PCOUNT LOCATION : L1\nTOTAL SKU with COUNT : 1\nTOTAL BOX : 2\nTOTAL PCS : 24\nLOCATION : S01\n"));
        // Disagreeing rows get N and a final quantity of 0, and a SKU absent from one pass shows 0
        // in that pass's column.
        assertTrue(report, report.contains("\n2,1002,RICE,6,5,0,N,0\n,'4800002\n3,1003,SALT,0,3,0,N,0\n"));
        // Pass 1 subtotal is 24 + 6 = 30, with the 999 line dropped. Pass 2 is 5 + 24 + 3 = 32,
        // and the final column holds only SOAP's 24.
        assertTrue(report, report.endsWith(",,SUB TOTAL : ,30,32,0,,24"));
    }

    /**
     * Only pass 1 exists, so a dialog naming L1_2_DEV2.txt appears during loading and submit is
     * then refused.
     */
    @Test
    public void submitWaitsUntilBothPassesAreLoaded() throws Exception {
        support.putStoreFile("AIOS/PCOUNT/L1_1_DEV1.txt", "L1,4800001,1001,24\n");
        // Set by hand because the screen is opened directly, without the list that would set it.
        Globals.selectedLocation = "L1";
        AutoMatchingActivity am = Robolectric.buildActivity(AutoMatchingActivity.class, new Intent()
                .putExtra("pas1_filename", "L1_1_DEV1.txt").putExtra("pas2_filename", "L1_2_DEV2.txt")).setup().get();
        TestSupport.waitFor(() -> message().contains("L1_2_DEV2.txt"));
        am.onSubmit(null);
        assertEquals("Please wait until both passes are loaded!!!", message());
    }

    @Test
    public void pass3RecountReplacesPass1InTheFinalFile() throws Exception {
        // Identical passes match first, so Final.txt starts as pass 1. A pass 3 of 36 pieces on
        // SOAP then replaces its 24 in Final.txt on submit.
        String pass = "L1,4800001,1001,24\nL1,4800002,1002,6\n";
        support.putStoreFile("AIOS/PCOUNT/L1_1_DEV1.txt", pass);
        support.putStoreFile("AIOS/PCOUNT/L1_2_DEV2.txt", pass);
        AutoMatchingActivity am = autoMatching("L1");
        File fin = support.storeFile("AIOS/PCOUNT/Matched/L1/Final.txt");
        assertEquals(pass, TestSupport.read(fin));

        RecyclerView rv = am.findViewById(R.id.recyclerView);
        row(rv, 0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edtTxtPas3Qty)).setText("36");
        edit.findViewById(R.id.btnPas3Save).performClick();
        // The row shows the recount in boxes: 36 / 12 = 3.
        assertEquals("3", ((TextView) row(rv, 0).findViewById(R.id.txtPas3)).getText().toString());

        am.onSubmit(null);
        TestSupport.waitFor(() -> "Successfully submitted.".equals(message()));
        assertEquals("L1,4800001,1001,36\nL1,4800002,1002,6\n", TestSupport.read(fin));
        String report = TestSupport.read(support.storeFile("AIOS/PCOUNT/Matched/L1/L1_Report_Matched.csv"));
        // Totals use the recount: 36 / 12 + 6 / 6 = 4 boxes and 36 + 6 = 42 pieces. The subtotal
        // line reads pass 1 30, pass 2 30, pass 3 36 and final 42.
        assertTrue(report, report.contains("TOTAL SKU with COUNT : 2\nTOTAL BOX : 4\nTOTAL PCS : 42\n"));
        assertTrue(report, report.contains("\n1,1001,SOAP,24,24,36,Y,36\n"));
        assertTrue(report, report.endsWith(",,SUB TOTAL : ,30,30,36,,42"));
    }

    // --- helpers ---

    private LocationSelectionActivity locationSelection() {
        // Builds the list and waits until its scannedFiles field, read through reflection, is no
        // longer null.
        LocationSelectionActivity screen = Robolectric.buildActivity(LocationSelectionActivity.class).setup().get();
        // The taps are checked against the FTP listings, which load in the background.
        TestSupport.waitFor(() -> {
            try {
                java.lang.reflect.Field f = LocationSelectionActivity.class.getDeclaredField("scannedFiles");
                f.setAccessible(true);
                return f.get(screen) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return screen;
    }

    /**
     * Clicks the location text inside the row at that position, then idles the main looper so work
     * posted by the click runs before the test checks anything.
     */
    private static void tapLocation(LocationSelectionActivity screen, int position) {
        row(screen.findViewById(R.id.recyclerView), position).findViewById(R.id.txtLocationRV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric records the intent the list started but does not launch it, so ScanActivity is
     * built from that intent here.
     */
    private ScanActivity startCount(int position) {
        LocationSelectionActivity screen = locationSelection();
        tapLocation(screen, position);
        scanScreen = Robolectric.buildActivity(ScanActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        return scanScreen.get();
    }

    /**
     * Sends the same broadcast a scanner would, Barcode.ACTION with the scanned text under the
     * data_string extra; idling the looper delivers it.
     */
    private static void scan(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Barcode.ACTION).putExtra("com.symbol.datawedge.data_string", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits the pass and closes the screen with the success message's OK. */
    private static void submit(ScanActivity scan) {
        // Waits for the success dialog, whose message starts with "Pass ", before pressing its OK.
        scan.findViewById(R.id.btnSend).performClick();
        TestSupport.waitFor(() -> message().startsWith("Pass "));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }

    /** One pass of the location counted on the given device, through its screens. */
    private void count(int position, String device, String... codes) {
        // Globals.name becomes the device part of the pass file name; for example, DEV2 gives
        // L1_2_DEV2.txt. It is set back to DEV1 afterwards.
        Globals.name = device;
        ScanActivity scan = startCount(position);
        for (String code : codes) scan(code);
        submit(scan);
        // The finished screen stops taking scans.
        scanScreen.pause().stop().destroy();
        Globals.name = "DEV1";
    }

    /**
     * Waits for the list to load and expects exactly one location with both passes. A click on
     * that row's txtPas3PO view must start AutoMatchingActivity, whose intent is returned.
     */
    private static Intent openFromList(int position) {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, position).findViewById(R.id.txtPas3PO).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AutoMatchingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The title, MATCHED or UNMATCHED, is what the tests wait on before reading the screen and its
     * files.
     */
    private static AutoMatchingActivity autoMatching(Intent intent) {
        AutoMatchingActivity am = Robolectric.buildActivity(AutoMatchingActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> !text(am, R.id.txtAMTitle).isEmpty());
        return am;
    }

    /** As the list opens it, for pass files put in place. */
    private static AutoMatchingActivity autoMatching(String location) {
        // Sets the selected location the list would otherwise set, and names pass 1 after DEV1 and
        // pass 2 after DEV2.
        Globals.selectedLocation = location;
        return autoMatching(new Intent(RuntimeEnvironment.getApplication(), AutoMatchingActivity.class)
                .putExtra("pas1_filename", location + "_1_DEV1.txt")
                .putExtra("pas2_filename", location + "_2_DEV2.txt"));
    }

    /**
     * Lays the list out at 480 x 800 first. Without a layout pass it has no view holders, and
     * findViewHolderForAdapterPosition returns null.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns an empty string while no dialog or message view exists, so waitFor conditions can
     * poll it without a null check.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null || message.getText() == null ? "" : message.getText().toString();
    }
}
