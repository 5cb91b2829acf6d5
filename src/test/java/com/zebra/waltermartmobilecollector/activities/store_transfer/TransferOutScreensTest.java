/*
 * Robolectric tests drive the transfer-out screens through one life cycle: creating a transfer and
 * taking the next control number, resuming and reviewing it, scanning it in the CREATE and
 * ALLOCATE stages, picking a staged transfer to allocate, and shipping it. Each test seeds state
 * through the StBase helpers (out() rows, store files via support, settings) and opens a screen.
 * It then acts on views by id and checks the messages shown, the extras of the next intent, and
 * row counts by control_no and stage. Setting ftp_password to "wrong" forces the upload to fail,
 * so the tests can check the local fallback folders under FileService.mainFolder.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;
import com.zebra.waltermartmobilecollector.services.Barcode;
import com.zebra.waltermartmobilecollector.services.FileService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Create, scan, allocate and ship a transfer out. */
public class TransferOutScreensTest extends StBase {
    /**
     * Six digits, two each for year, month and day. Locale.US keeps them ASCII, so they match the
     * control numbers and CSV dates the screens build.
     */
    static final String TODAY = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());

    /**
     * Sends the same broadcast a hardware scan produces, then idles so the receiver runs on the
     * main looper before the test reads any view.
     */
    static void scan(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Barcode.ACTION).putExtra("com.symbol.datawedge.data_string", code));
        idle();
    }

    /**
     * Builds the extras ScanActivity reads. is_per_piece 0 means quantities are keyed in cases, as
     * the 2 → 24 check below shows.
     */
    static Intent scanIntent(String stage, String control, int perPiece) {
        return new Intent().putExtra("mode", "OUT").putExtra("stage", stage).putExtra("control_no", control).putExtra("is_per_piece", perPiece);
    }

    @Test
    public void createTakesTheNextControlNumberAndStartsScanning() throws Exception {
        // Store code 12 is padded to five digits, "00012", to build the control number.
        support.putStoreFile("STORE_CODE.TXT", "12\n");
        // A staging file already holds sequence 007 for today, so the screen must hand out 008:
        // "00012" + TODAY + "008".
        support.putStoreFile("AIOS/TRF/OUT/Staging/00012" + TODAY + "007_1_DEV2.txt", "");
        CreateTransferActivity a = open(CreateTransferActivity.class);
        // The loading dialog of onCreate shows over this screen, not the one before it.
        assertSame(a, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // The control number is filled in in the background, so the test waits for it rather than
        // reading it at once.
        TestSupport.waitFor(() -> !text(a, R.id.txtControlNo).isEmpty());
        assertEquals("00012" + TODAY + "008", text(a, R.id.txtControlNo));

        text(a, R.id.edtInstruction, "Fragile");
        // A store typed in that isn't in the list is rejected before any navigation happens.
        text(a, R.id.spinnerStore, "S9 - Nowhere");
        click(a, R.id.btnStartScanning);
        assertEquals("Store code not found.", message());
        text(a, R.id.spinnerStore, "S2 - Store Two");
        // With the case box ticked, the scan intent carries is_per_piece 0.
        click(a, R.id.chkCase);

        Intent scan = next(a);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("00012" + TODAY + "008", scan.getStringExtra("control_no"));
        assertEquals("S2", scan.getStringExtra("to_store"));
        assertEquals("Fragile", scan.getStringExtra("instruction"));
        assertEquals(0, scan.getIntExtra("is_per_piece", -1));
    }

    @Test
    public void continueResumesACreatedTransfer() {
        // Resume lists created transfers, and pick(0) takes the only one. The instruction and the
        // per-piece flag come from the stored row, not from screen input.
        out("C1", "CREATE", "1001", 5);
        CreateTransferActivity a = open(CreateTransferActivity.class);
        click(a, R.id.btnResume);
        pick(0);
        Intent scan = next(a);
        assertEquals("C1", scan.getStringExtra("control_no"));
        assertEquals("Fragile, keep dry", scan.getStringExtra("instruction"));
        assertEquals(1, scan.getIntExtra("is_per_piece", -1));
    }

    @Test
    public void reviewPrintsThePickedListOrKeepsItLocally() throws Exception {
        out("C1", "CREATE", "1001", 30);
        out("C1", "CREATE", "1002", 4);
        CreateTransferActivity a = open(CreateTransferActivity.class, new Intent().putExtra("control_no", "C1"));
        // Totals add the seeded rows: 2 SKUs, and 30 + 4 = 34 pieces.
        assertEquals("Total SKU: 2     Total Qty: 34", text(a, R.id.txtTotals));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvItems)).getAdapter().getItemCount());
        click(a, R.id.btnPrintPickedList);
        waitMessage("Picked list printed and sent for C1.");
        assertTrue(TestSupport.read(support.storeFile("AIOS/TRF/OUT/Reports/TRF_PICKED_LIST_C1.csv")).contains("\n1,1001,'4800001,Soap,2,30\n"));
        // The staging copy is named control_1_DEV1 and must match Service.buildStageFile for the
        // CREATE stage byte for byte.
        assertEquals(Service.buildStageFile("C1", "CREATE"), TestSupport.read(support.storeFile("AIOS/TRF/OUT/Staging/C1_1_DEV1.txt")));
        yes();
        assertEquals(TransferOutActivity.class.getName(), next(a).getComponent().getClassName());

        // With a bad FTP login, both the picked list and the staging file fall back to
        // mainFolder/TRF/OUT.
        TestSupport.setting("ftp_password", "wrong");
        CreateTransferActivity b = open(CreateTransferActivity.class, new Intent().putExtra("control_no", "C1"));
        click(b, R.id.btnPrintPickedList);
        waitMessage("Saved locally. FTP failed:");
        assertTrue(new File(FileService.mainFolder + "/TRF/OUT/TRF_PICKED_LIST_C1.csv").isFile());
        assertTrue(new File(FileService.mainFolder + "/TRF/OUT/C1_1_DEV1.txt").isFile());
    }

    @Test
    public void createScanSavesCasesAsPiecesAndFinishesIntoTheReview() {
        // In the CREATE stage from_loc is taken from Globals.ftpStoreCode, so it is "12" here.
        // Compare "00012" in the allocate test.
        Globals.ftpStoreCode = "12";
        ScanActivity a = open(ScanActivity.class, scanIntent("CREATE", "C1", 0).putExtra("to_store", "S2").putExtra("instruction", "Fragile"));
        scan("4800001");
        assertEquals("Soap", text(a, R.id.txtDesc));
        assertEquals("0", text(a, R.id.txtQty));
        text(a, R.id.edtTxtQty, "2");
        click(a, R.id.btnSave);
        // Two cases of this item are saved as 24 pieces, so the stored qty is 24 and not 2.
        assertEquals("24", text(a, R.id.txtQty));
        assertEquals(1, count("control_no='C1' AND stage='CREATE' AND from_loc='12' AND to_loc='S2' AND instruction='Fragile' AND is_per_piece=0 AND qty=24"));

        // A code with no item is refused with a message and saves nothing.
        scan("0000");
        assertEquals("Item 0000 is not in this transfer.", message());
        // Typing a barcode and pressing Check looks the item up as a scan would, so 4800003
        // resolves to SKU 1003.
        text(a, R.id.txtBarcode, "4800003");
        click(a, R.id.btnCheck);
        assertEquals("1003", text(a, R.id.txtSKU));
        click(a, R.id.btnClose);
        // Closing a CREATE scan leads to the review screen for the same control number.
        Intent review = next(a);
        assertEquals(CreateTransferActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("C1", review.getStringExtra("control_no"));
    }

    @Test
    public void allocateScanTakesTheHeaderOfTheCreatedTransfer() {
        out("C1", "CREATE", "1001", 10);
        ScanActivity a = open(ScanActivity.class, scanIntent("ALLOCATE", "C1", 1));
        // In ALLOCATE only SKUs already in the CREATE rows are accepted, so 4800002 is refused.
        scan("4800002");
        assertEquals("Item 4800002 is not in this transfer.", message());
        scan("4800001");
        assertEquals("S2", text(a, R.id.txtToStore));
        text(a, R.id.edtTxtQty, "8");
        click(a, R.id.btnSave);
        assertEquals("8", text(a, R.id.txtQty));
        // The ALLOCATE row copies to_loc, instruction and from_loc "00012" from the created
        // transfer. In per-piece mode 8 is stored as 8.
        assertEquals(1, count("stage='ALLOCATE' AND from_loc='00012' AND to_loc='S2' AND instruction='Fragile, keep dry' AND qty=8"));
        // Backing out of ALLOCATE returns to the transfer-out menu.
        a.onBackPressed();
        assertEquals(TransferOutActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void allocatePicksAStagedTransferAndStartsScanning() throws Exception {
        // One staged line with fields in order: control, from, to, instruction, per-piece flag 0,
        // SKU, qty 24, and a six-digit field.
        support.putStoreFile("AIOS/TRF/OUT/Staging/C5_1_DEV2.txt", "C5,00012,S2,Fragile,0,1001,24,251201\n");
        AllocateTransferActivity a = open(AllocateTransferActivity.class);
        Spinner control = a.findViewById(R.id.spinnerControl);
        // The control list is loaded in the background, so the adapter stays null until the staged
        // files are read.
        TestSupport.waitFor(() -> control.getAdapter() != null);
        // The screen ignores the first selection event, which the spinner fires when it is laid out,
        // or not yet: the prompt is selected once by hand, then the transfer exactly once.
        android.widget.AdapterView.OnItemSelectedListener listener = control.getOnItemSelectedListener();
        // Detaching the listener keeps setSelection from firing a second, uncontrolled event.
        control.setOnItemSelectedListener(null);
        listener.onItemSelected(control, null, 0, 0);
        control.setSelection(1);
        listener.onItemSelected(control, null, 1, 1);
        TestSupport.waitFor(() -> "S2".equals(text(a, R.id.txtToStore)));
        // The file's per-piece flag 0 ticks the case box, and picking the transfer imports its
        // line as a CREATE row.
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.chkCase)).isChecked());
        assertEquals(1, count("control_no='C5' AND stage='CREATE' AND qty=24"));
        click(a, R.id.btnStartScanning);
        Intent scan = next(a);
        assertEquals("ALLOCATE", scan.getStringExtra("stage"));
        assertEquals("C5", scan.getStringExtra("control_no"));
        assertEquals(0, scan.getIntExtra("is_per_piece", -1));
    }

    /**
     * Types the control number into the autocomplete and sends IME Done to load it, then waits
     * until its lines are listed.
     */
    private ShipTransferActivity openShip() {
        ShipTransferActivity a = open(ShipTransferActivity.class);
        TestSupport.waitFor(() -> ((android.widget.AutoCompleteTextView) a.findViewById(R.id.spinnerControl)).getAdapter() != null);
        text(a, R.id.spinnerControl, "C1");
        ((android.widget.TextView) a.findViewById(R.id.spinnerControl)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor(() -> lines(a) > 0);
        return a;
    }

    /**
     * Three SKUs are created and allocated. SKU 1002 is allocated 3 of its 5.
     */
    private void allocated() {
        out("C1", "CREATE", "1001", 10);
        out("C1", "CREATE", "1002", 5);
        out("C1", "CREATE", "1003", 12);
        out("C1", "ALLOCATE", "1001", 10);
        out("C1", "ALLOCATE", "1002", 3);
        out("C1", "ALLOCATE", "1003", 12);
    }

    @Test
    public void shipEditsDeletesAndSendsTheTransfer() throws Exception {
        allocated();
        ShipTransferActivity a = openShip();
        assertEquals("3", text(a, R.id.txtTotalSku));
        assertEquals("2", text(a, R.id.txtTotalBox));
        // Pieces add the allocated quantities: 10 + 3 + 12 = 25.
        assertEquals("25", text(a, R.id.txtTotalPcs));

        click(a, R.id.btnSendData);
        // Sending is refused until each line has a final quantity.
        assertEquals("Input final quantity for all items before sending.", message());
        line(a, 1).performClick();
        idle();
        ((android.widget.TextView) dialog().findViewById(R.id.edtTxtPas3Qty)).setText("3");
        dialog().findViewById(R.id.btnPas3Save).performClick();
        idle();
        assertEquals("Successfully saved.", message());
        // A long press asks to delete the line, and yes() confirms it, so the SKU total drops from
        // 3 to 2.
        line(a, 2).performLongClick();
        idle();
        yes();
        assertEquals("2", text(a, R.id.txtTotalSku));

        click(a, R.id.btnSendData);
        waitMessage("Successfully uploaded.");
        // The instruction holds a comma, so it is quoted. Quantities carry two decimals, and the
        // last field is the user.
        String csv = "C1," + TODAY + ",00012,S2,\"Fragile, keep dry\",1001,10.00,clerk\nC1," + TODAY + ",00012,S2,\"Fragile, keep dry\",1002,3.00,clerk\n";
        assertEquals(csv, TestSupport.read(support.storeFile("AIOS/TRF/OUT/TROC1.csv")));
        assertEquals(csv, TestSupport.read(new File(support.mmsHome, "TROC1.csv")));
        assertTrue(new File(support.mmsHome, "TROC1.trg").isFile());
        // After a full upload the CSV is in the store folder and in the MMS home with a .trg
        // trigger, and every row of C1 is removed.
        assertEquals(0, count("control_no='C1'"));
    }

    @Test
    public void shipKeepsTheFileLocallyWhenFtpFails() throws Exception {
        allocated();
        // SHIP rows give each line a final quantity, so the send passes the check and reaches the
        // upload.
        out("C1", "SHIP", "1001", 10);
        out("C1", "SHIP", "1002", 3);
        out("C1", "SHIP", "1003", 12);
        TestSupport.setting("ftp_password", "wrong");
        ShipTransferActivity a = openShip();
        click(a, R.id.btnSendData);
        waitMessage("Successfully backed up file.");
        assertTrue(new File(FileService.mainFolder + "/TRF/OUT/TROC1.csv").isFile());
        assertTrue(new File(FileService.mainFolder + "/TRF/OUT/TROC1.trg").isFile());
        // When the upload fails, the rows stay, so the transfer can be sent again.
        assertFalse(count("control_no='C1'") == 0);

        // An upload broken off midway leaves part of the file on the server: still not sent.
        new File(FileService.mainFolder + "/TRF/OUT/TROC1.csv").delete();
        TestSupport.setting("ftp_password", "secret");
        // abortUploadOf makes the upload of this file stop partway, while the login itself
        // succeeds.
        TestSupport.abortUploadOf = "TROC1.csv";
        click(a, R.id.btnSendData);
        waitMessage("Successfully backed up file.");
        assertTrue(new File(FileService.mainFolder + "/TRF/OUT/TROC1.csv").isFile());
        assertFalse(count("control_no='C1'") == 0);
    }
}
