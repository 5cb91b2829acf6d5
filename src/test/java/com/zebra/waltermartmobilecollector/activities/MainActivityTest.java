/*
 * Robolectric tests of the start screen. One test builds it under a device serial that is refused
 * and expects only the refusal title, with the main layout hidden. The other signs in and then
 * presses each home menu button in turn. Each test starts TestSupport on its own JUnit temporary
 * folder and stops it afterwards.
 */
package com.zebra.waltermartmobilecollector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;
import com.zebra.waltermartmobilecollector.activities.auto_matching.AutoMatchingActivity;
import com.zebra.waltermartmobilecollector.activities.pcount.LocationSelectionActivity;
import com.zebra.waltermartmobilecollector.activities.pcount.auto_matching.ListActivity;
import com.zebra.waltermartmobilecollector.activities.purchase_order.FinalScanActivity;
import com.zebra.waltermartmobilecollector.activities.store_transfer.StoreTransferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;

    @Before public void setUp() throws Exception { support = TestSupport.start(tmp); }
    @After public void tearDown() { support.stop(); }

    @Test
    public void refusesADeviceWhoseSerialIsNotListed() {
        // The serial is set before the activity is built, since the refusal is already shown once
        // setup() returns.
        ShadowBuild.setSerial("00000000000000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("This device is not registered.", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void signsInAndShowsTheHomeMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.edtUsername)).setText("clerk");
        ((TextView) activity.findViewById(R.id.edtPassword)).setText("pass");
        activity.findViewById(R.id.btnLogin).performClick();
        // Sign-in swaps the login form (linearLayout) for the menu (buttonFlow) and leaves the
        // static BaseActivity.backInto unset.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonFlow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
        assertNull(com.zebra.waltermartmobilecollector.BaseActivity.backInto);

        // These are parallel arrays: the button at each index must start the activity at the same
        // index, so a new menu entry goes into both.
        int[] buttons = {R.id.btnST, R.id.btnStockCount, R.id.btnMatched, R.id.btnPO, R.id.btnAM, R.id.btnSSH};
        Class<?>[] screens = {StoreTransferActivity.class, LocationSelectionActivity.class, ListActivity.class,
                FinalScanActivity.class, AutoMatchingActivity.class, SSHTerminalActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // activity that its own click started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
