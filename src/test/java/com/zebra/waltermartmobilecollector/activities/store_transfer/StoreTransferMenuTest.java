/*
 * Drives the store transfer menu, the transfer out and transfer in lists, and the scanned-row view
 * under Robolectric. Masterfile tests place files in the test FTP store, press an upload button,
 * confirm with yes and wait for the result message, then check Service lookups. The other tests
 * seed scans and use the send, delete, clear and report dialogs. They then check the rows left in
 * scanned_sts, the files written to the store, or the intent the screen starts next.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;
import com.zebra.waltermartmobilecollector.activities.MainActivity;

import org.junit.Test;

import java.util.Arrays;

/** The store transfer, transfer out and transfer in menus, and the view of scanned rows. */
public class StoreTransferMenuTest extends StBase {
    private static String itemRow(String sku, String desc, String barcode, String casePack) {
        // Builds one 35-field pipe-separated item master row with the SKU at 0, description at 1,
        // barcode at 5 and case pack at 17, leaving every other field empty.
        String[] f = new String[35];
        Arrays.fill(f, "");
        f[0] = sku;
        f[1] = desc;
        f[5] = barcode;
        f[17] = casePack;
        return String.join("|", f) + "\n";
    }

    @Test
    public void updatesTheMasterfilesFromFtp() throws Exception {
        // Two valid items, and the loader counts both rows.
        support.putStoreFile("MC_Masterfile/DCINVMST.txt", itemRow("2001", "Soap", "4900001", "12") + itemRow("2002", "Rice", "4900002", ""));
        // The lone 'bad' line is not counted, so the store file loads 2 rows, and the quoted name
        // keeps its comma.
        support.putStoreFile("MC_Masterfile/DCSTRMST.CSV", "S7,Store Seven\nS8,\"Store, Eight\"\nbad\n");
        // SKU 9999 is not in the item master, so 2 rows load and 1 is reported.
        support.putStoreFile("MC_Masterfile/DCTRFMST.CSV", "T1,Rush,S7,S8,2001,10\nT1,Rush,S7,S8,2002,5,4\nT1,Rush,S7,S8,9999,1\n");
        StoreTransferActivity a = open(StoreTransferActivity.class);

        click(a, R.id.btnUploadItemMF);
        yes();
        waitMessage("Item MF updated. Rows: 2. Update Transfer MF again.");
        click(a, R.id.btnUploadStoreMF);
        yes();
        waitMessage("Store MF updated. Rows: 2");
        assertEquals(Arrays.asList("S7 - Store Seven", "S8 - Store, Eight"), Service.getStores());
        click(a, R.id.btnUploadTransferMF);
        yes();
        waitMessage("Transfer MF updated. Rows: 2 | SKU not in Item MF: 1");
        // The first header field is the from store, S7.
        assertEquals("S7", Service.getInHeader("T1")[0]);

        support.putStoreFile("MC_Masterfile/DCSTRMST.CSV", "S9,Store Nine\n");
        support.putStoreFile("MC_Masterfile/DCTRFMST.CSV", "T2,Slow,S9,S7,2001,3\n");
        // The combined update reloads stores and transfers and replaces the earlier rows, so only
        // S9 and T2 remain.
        click(a, R.id.btnUpdate);
        yes();
        waitMessage("Store and Transfer masterfiles updated.");
        assertEquals(Arrays.asList("S9 - Store Nine"), Service.getStores());
        assertEquals(Arrays.asList("T2"), Service.getTrfNumbersPlain());
    }

    @Test
    public void aMissingOrBrokenMasterfileKeepsTheRowsAndSaysSo() throws Exception {
        StoreTransferActivity a = open(StoreTransferActivity.class);
        click(a, R.id.btnUploadStoreMF);
        yes();
        // No store file was placed, so the two seeded stores stay.
        waitMessage("DCSTRMST.txt file not found.");
        assertEquals(2, Service.getStores().size());

        // A row that fails to insert partway through the file.
        Globals.db.execSQL("CREATE TRIGGER broken BEFORE INSERT ON main WHEN NEW.sku='BAD' BEGIN SELECT RAISE(ABORT,'broken row'); END");
        // The item file goes under the .CSV name with a second row that the trigger rejects; the
        // test expects the not-found message and the three seeded items left in main.
        support.putStoreFile("MC_Masterfile/DCINVMST.CSV", itemRow("2001", "Soap", "4900001", "12") + itemRow("BAD", "Row", "4900002", ""));
        click(a, R.id.btnUploadItemMF);
        yes();
        waitMessage("DCINVMST.txt file not found.");
        assertEquals(3, android.database.DatabaseUtils.queryNumEntries(Globals.db, "main"));
    }

    @Test
    public void clearsTheUsersScansAndOpensItsScreens() {
        out("C1", "CREATE", "1001", 5);
        // A row belonging to another user, 99, which the clear must leave.
        Globals.db.execSQL("INSERT INTO scanned_sts (user_id,main_id,mode,stage,control_no) VALUES ('99',1,'OUT','CREATE','C9')");
        StoreTransferActivity a = open(StoreTransferActivity.class);
        click(a, R.id.btnClear);
        yes();
        assertEquals("Successfully cleared scanned items.", message());
        // Only the signed-in user's rows are removed.
        assertEquals(0, count("user_id=?", Globals.userId));
        assertEquals(1, count("control_no='C9'"));

        int[] buttons = {R.id.btnView, R.id.btnTransferOut, R.id.btnTransferIn, R.id.btnHome};
        Class<?>[] screens = {ViewActivity.class, TransferOutActivity.class, TransferInActivity.class, MainActivity.class};
        // A fresh menu is opened each time, since every button finishes the menu it was pressed
        // on.
        for (int i = 0; i < buttons.length; i++) {
            StoreTransferActivity menu = open(StoreTransferActivity.class);
            click(menu, buttons[i]);
            assertEquals(screens[i].getName(), next(menu).getComponent().getClassName());
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void transferOutSendsTheStageAndOnlyAManagerDeletesIt() throws Exception {
        // Sending a CREATE stage writes it as C1_1_DEV1.txt with exactly the text buildStageFile
        // produces; the ALLOCATE stage goes to C1_2.
        out("C1", "CREATE", "1001", 5);
        TransferOutActivity a = open(TransferOutActivity.class);
        click(a, R.id.btnSendData);
        pick(0);
        waitMessage("Successfully sent create data for C1.");
        assertEquals(Service.buildStageFile("C1", "CREATE"), TestSupport.read(support.storeFile("AIOS/TRF/OUT/Staging/C1_1_DEV1.txt")));
        out("C1", "ALLOCATE", "1001", 4);
        click(a, R.id.btnSendData);
        pick(0);
        waitMessage("Successfully sent allocate data for C1.");
        assertTrue(TestSupport.read(support.storeFile("AIOS/TRF/OUT/Staging/C1_2_DEV1.txt")).contains(",1001,4,"));

        // Deleting asks for yes and then for manager credentials; after that, no control numbers
        // are left to list.
        click(a, R.id.btnSendData);
        listRow(0).findViewById(R.id.btnDelete).performClick();
        idle();
        yes();
        confirmAs("manager", "pass");
        assertEquals(0, count("control_no='C1'"));
        assertEquals("No transfer data to send.", message());
    }

    @Test
    public void transferOutReportListsTheTroFiles() throws Exception {
        // Two OUT files are placed out of order, plus an IN file that must not be listed.
        support.putStoreFile("AIOS/TRF/OUT/TROC2.csv", "x");
        support.putStoreFile("AIOS/TRF/OUT/TROC1.csv", "x");
        support.putStoreFile("AIOS/TRF/OUT/TRIT1.csv", "x");
        TransferOutActivity a = open(TransferOutActivity.class);
        click(a, R.id.btnReport);
        TestSupport.waitFor(() -> dialog().findViewById(R.id.listContainer) != null);
        // Index 1 opens C2, although C2 was placed first.
        pick(1);
        Intent report = next(a);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("OUT", report.getStringExtra("mode"));
        assertEquals("C2", report.getStringExtra("number"));
    }

    @Test
    public void clearDataAsksAClerkForAManager() {
        out("C1", "CREATE", "1001", 5);
        // An IN scan that the OUT clear must leave.
        Service.updateScannedIn("RECEIVE", "T1", id("1001"), 2, 1, "S1", "00012", "Rush");
        TransferOutActivity a = open(TransferOutActivity.class);
        click(a, R.id.btnClearData);
        yes();
        // Keeps the credentials dialog so it can be reused after the error message becomes the
        // latest dialog.
        android.app.Dialog credentials = dialog();
        confirmAs("clerk", "pass");
        assertEquals("Incorrect credentials!!!", message());
        assertEquals(1, count("mode='OUT'"));
        ((android.widget.TextView) credentials.findViewById(R.id.edtTxtConfirmationUsername)).setText("manager");
        // Only the username changes; the password field still holds 'pass' from the first try.
        credentials.findViewById(R.id.btnConfirmationOk).performClick();
        idle();
        assertEquals("Successfully cleared scanned items.", message());
        // Clear Data removes OUT rows only, and the IN row stays.
        assertEquals(0, count("mode='OUT'"));
        assertEquals(1, count("mode='IN'"));
    }

    @Test
    public void transferInSendsReceivedDataAndAManagerDeletesItAtOnce() throws Exception {
        // The manager is signed in, so the delete below needs only the yes and shows no
        // credentials dialog.
        TestSupport.signIn("manager");
        Service.updateScannedIn("RECEIVE", "T1", id("1001"), 4, 1, "S1", "00012", "Rush");
        TransferInActivity a = open(TransferInActivity.class);
        click(a, R.id.btnSendData);
        // Each row shows the TRF number, then the from and to stores.
        assertEquals("T1 (S1 to 00012)", ((android.widget.TextView) listRow(0).findViewById(R.id.tvItem)).getText().toString());
        pick(0);
        waitMessage("Successfully sent received data for T1.");
        // The received file goes to the IN staging folder as T1_1.
        assertTrue(TestSupport.read(support.storeFile("AIOS/TRF/IN/Staging/T1_1_DEV1.txt")).startsWith("T1,S1,00012,Rush,1,1001,4,"));

        click(a, R.id.btnSendData);
        listRow(0).findViewById(R.id.btnDelete).performClick();
        idle();
        yes();
        assertEquals(0, count("trf_no='T1'"));
        assertEquals("No received transfer data to send.", message());
    }

    @Test
    public void viewPagesThroughTheUsersRows() {
        // 25 rows, C10 to C34, while the view shows 20 per page.
        for (int i = 10; i < 35; i++) out("C" + i, "CREATE", "1001", i);
        ViewActivity a = open(ViewActivity.class);
        assertEquals(20, lines(a));
        assertEquals("OUT CREATE - Per Piece", ((android.widget.TextView) line(a, 0).findViewById(R.id.txtType)).getText().toString());
        click(a, R.id.btnNext);
        assertEquals(5, lines(a));
        // The second page starts at C30, the 21st row.
        assertEquals("C30", ((android.widget.TextView) line(a, 0).findViewById(R.id.txtNumber)).getText().toString());
        // Pressing next on the last page keeps the same 5 rows.
        click(a, R.id.btnNext);
        assertEquals(5, lines(a));
        click(a, R.id.btnPrev);
        assertEquals(20, lines(a));
        // Back returns to the store transfer menu.
        a.onBackPressed();
        assertEquals(StoreTransferActivity.class.getName(), next(a).getComponent().getClassName());
    }
}
