/*
 * Checks the store transfer rules of Service and StagingService directly, without opening screens.
 * Each test seeds rows in scanned_sts or trf_masters through the StBase helpers, or places files
 * in the test FTP store. It then calls the service and asserts row counts or the exact text the
 * service builds, covering control numbers, staging imports, sendable checks, case-to-piece
 * conversion, totals and file layouts in turn.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zebra.waltermartmobilecollector.Globals;

import org.junit.Test;

import java.util.Arrays;

/** The rules under the screens: control numbers, staging, sendable checks, files and totals. */
public class ServiceRulesTest extends StBase {
    /**
     * Shared with the screen tests so expected control numbers and file dates use one date string.
     */
    private static final String TODAY = TransferOutScreensTest.TODAY;

    @Test
    public void controlNumbersFollowTheLocalSequenceRaisedByTheStagingMaximum() throws Exception {
        Globals.ftpStoreCode = "1234567";
        // A control number is the last five characters of the store code (1234567 gives 34567),
        // then the date, then a three-digit local sequence starting at 001.
        assertEquals("34567" + TODAY + "001", Service.generateControlNo());
        assertEquals("34567" + TODAY + "002", Service.generateControlNo());
        // Of these staging names only the 009 one counts toward the maximum; the test expects the
        // four-digit 0100 sequence and the .csv file to be ignored, which gives 9.
        support.putStoreFile("AIOS/TRF/OUT/Staging/34567" + TODAY + "009_2_DEV2.txt", "");
        support.putStoreFile("AIOS/TRF/OUT/Staging/34567" + TODAY + "0100_1_DEV2.txt", "");
        support.putStoreFile("AIOS/TRF/OUT/Staging/34567" + TODAY + "050.csv", "");
        int max = StagingService.maxSequence(Service.controlPrefix());
        assertEquals(9, max);
        // With a staging maximum of 9 the next number is 010, although the local sequence had only
        // reached 002, and numbering continues from there.
        assertEquals("34567" + TODAY + "010", Service.generateControlNo(max));
        assertEquals("34567" + TODAY + "011", Service.generateControlNo(max));
        Globals.ftpStoreCode = "12";
        // A short store code is zero-padded on the left to five digits, and the changed code
        // starts its own sequence at 001.
        assertEquals("00012" + TODAY + "001", Service.generateControlNo());
    }

    @Test
    public void stageImportReplacesTheLocalStagesAndSkipsUnknownSkus() throws Exception {
        // This local ALLOCATE row with qty 99 must be replaced by the import, not kept beside it.
        out("C1", "ALLOCATE", "1003", 99);
        // File _1_ holds CREATE rows; the quoted instruction keeps its comma, while the blank
        // line, the unknown SKU 9999 and the two-field row are skipped.
        support.putStoreFile("AIOS/TRF/OUT/Staging/C1_1_DEV2.txt", "C1,00012,S2,\"a, b\",0,1001,24,251201\n\nC1,00012,S2,x,1,9999,5,251201\nshort,row\n");
        // File _2_ holds ALLOCATE rows, and its qty 3.0 is stored as 3.
        support.putStoreFile("AIOS/TRF/OUT/Staging/C1_2_DEV2.txt", "C1,00012,S2,x,1,1002,3.0\n");
        assertTrue(StagingService.importAllStages("C1"));
        assertEquals(1, count("stage='CREATE' AND main_id=? AND is_per_piece=0 AND qty=24 AND instruction='a, b' AND scanned_date='251201'", id("1001")));
        assertEquals(1, count("stage='ALLOCATE'"));
        assertEquals(1, count("stage='ALLOCATE' AND main_id=? AND qty=3", id("1002")));
        // No staging files exist for C2, so the import reports false.
        assertFalse(StagingService.importAllStages("C2"));

        // IN staging rows import as mode IN and stage RECEIVE under their TRF number.
        support.putStoreFile("AIOS/TRF/IN/Staging/T1_1_DEV2.txt", "T1,S1,00012,Rush,1,1001,7,251201\n");
        assertEquals(Arrays.asList("T1"), StagingService.listInTrfNumbers());
        assertTrue(StagingService.importInToLocal("T1"));
        assertEquals(1, count("mode='IN' AND stage='RECEIVE' AND trf_no='T1' AND qty=7"));
        StagingService.remove("C1");
        StagingService.removeIn("T1");
        // After removal, neither staging list returns anything.
        assertEquals(0, StagingService.listControlNumbers(1).size() + StagingService.listInTrfNumbers().size());
    }

    @Test
    public void outIsSendableOnlyWhenEveryAllocatedItemHasAFinalQty() {
        // A control number with no rows at all is not sendable.
        assertFalse(Service.hasSendableOut("C1"));
        out("C1", "ALLOCATE", "1001", 5);
        out("C1", "ALLOCATE", "1002", 5);
        Service.updateFinalOut("C1", id("1001"), 5);
        // 1002 is allocated but has no final qty yet.
        assertFalse(Service.hasSendableOut("C1"));
        Service.updateFinalOut("C1", id("1002"), 4);
        // A final qty below the allocated 5 still counts as set.
        assertTrue(Service.hasSendableOut("C1"));
        // 1003 was never allocated in C1, so no SHIP row is created for it.
        Service.updateFinalOut("C1", id("1003"), 4);
        assertEquals(0, count("main_id=? AND stage='SHIP'", id("1003")));
    }

    @Test
    public void inIsSendableOnlyWithAPositiveFinalQty() {
        trf("T1", "1001", "5");
        // A final qty of 0 does not make the transfer sendable.
        Service.updateInMatch("T1", id("1001"), 0);
        assertFalse(Service.hasSendableIn("T1"));
        Service.updateInMatch("T1", id("1001"), 5);
        assertTrue(Service.hasSendableIn("T1"));
        // A TRF number absent from the masters adds no rows.
        Service.updateInMatch("T9", id("1001"), 5);
        assertEquals(0, count("trf_no='T9'"));
    }

    @Test
    public void casesAreStoredAsPiecesAndARescanReplaces() {
        // A per-piece flag of 0 means cases, so 3 cases of 1001 at case pack 12 are stored as 36
        // pieces; 1002 has no case pack and stays at 3.
        Service.updateScannedOut("C1", "CREATE", id("1001"), 3, 0, "00012", "S2", "x");
        Service.updateScannedOut("C1", "CREATE", id("1002"), 3, 0, "00012", "S2", "x");
        Service.updateScannedOut("C1", "CREATE", id("1003"), 5, 1, "00012", "S2", "x");
        // Rescanning 1003 in pieces overwrites the 5 with 25 and leaves a single row.
        Service.updateScannedOut("C1", "CREATE", id("1003"), 25, 1, "00012", "S2", "x");
        assertEquals(1, count("main_id=? AND qty=36", id("1001")));
        assertEquals(1, count("main_id=? AND qty=3", id("1002")));
        // Totals worked through: boxes are 36/12 = 3, none for 1002 and 25/6 = 4, giving 7; pieces
        // are 36 + 3 + 25 = 64 over 3 SKUs.
        assertEquals(1, count("main_id=?", id("1003")));
        // Boxes round down per item, and an item without a case pack adds none.
        assertArrayEquals(new int[]{3, 7, 64}, Service.getOutTotals("C1", "CREATE"));
    }

    @Test
    public void inTotalsCountTheFinalQtyOfEveryMasterLine() {
        trf("T1", "1001", "24");
        trf("T1", "1002", "5");
        trf("T1", "1003", "6");
        // The finals are 25 and 4, with none for 1003, giving three master lines, 25/12 = 2 boxes
        // (none for 1002) and 25 + 4 = 29 pieces.
        Service.updateInMatch("T1", id("1001"), 25);
        Service.updateInMatch("T1", id("1002"), 4);
        assertArrayEquals(new int[]{3, 2, 29}, Service.getInTotals("T1"));
        // The unmatched third line shows an empty column 6 rather than 0.
        assertEquals("", Service.getInMatchLines("T1").get(2)[6]);
    }

    @Test
    public void filesQuoteTheInstructionAndKeepTheirColumnOrder() {
        // The username becomes the last column of the IN send file below.
        Globals.username = "clerk";
        Service.updateScannedOut("C1", "CREATE", id("1001"), 2, 0, "00012", "S2", "say \"hi\", ok");
        // Embedded quotes are doubled and the instruction is wrapped in quotes; 2 cases of 1001
        // become 24 pieces, and the scan date is today.
        assertEquals("C1,00012,S2,\"say \"\"hi\"\", ok\",0,1001,24," + TODAY + "\n", Service.buildStageFile("C1", "CREATE"));
        String picked = Service.buildPickedListFile("C1");
        // The picked list prefixes the barcode with an apostrophe.
        assertTrue(picked.contains("Total SKU : ,1\nTotal Box : ,2\nTotal Qty : ,24\n\nItem No,SKU,Barcode,Description,Box,Qty\n1,1001,'4800001,Soap,2,24\n"));

        trf("T1", "1002", "5");
        Service.updateScannedIn("RECEIVE", "T1", id("1002"), 4, 1, "S1", "00012", "Rush");
        assertEquals("T1,S1,00012,Rush,1,1002,4," + TODAY + "\n", Service.buildInStageFile("T1"));
        Service.updateInMatch("T1", id("1002"), 5);
        // The IN send file carries the matched final qty 5, not the scanned 4, with two decimals
        // and the user at the end.
        assertEquals("T1," + TODAY + ",S1,00012,1002,5.00,clerk\n", Service.buildInFileData(Service.getInDataToSendToFTP("T1")));
    }
}
