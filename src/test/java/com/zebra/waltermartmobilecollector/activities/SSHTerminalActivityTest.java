package com.zebra.waltermartmobilecollector.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SSHTerminalActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;

    @Before public void setUp() throws Exception { support = TestSupport.start(tmp); }
    @After public void tearDown() { support.stop(); }

    private static String text(SSHTerminalActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTheSettingsFromTheMenuAndSavesHostAndPort() {
        SSHTerminalActivity activity = Robolectric.buildActivity(SSHTerminalActivity.class).setup().get();
        assertEquals("not configured — tap ⋮", text(activity, R.id.tvConnLabel));
        assertEquals(View.GONE, activity.findViewById(R.id.settingsPanel).getVisibility());

        activity.findViewById(R.id.btnMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("⚙  Config", menu.getMenu().findItem(3).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingsPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.terminalContainer).getVisibility());

        ((TextView) activity.findViewById(R.id.etHost)).setText("127.0.0.1");
        ((TextView) activity.findViewById(R.id.etPort)).setText("2323");
        activity.findViewById(R.id.btnSaveConfig).performClick();
        assertEquals("○ telnet 127.0.0.1:2323", text(activity, R.id.tvConnLabel));
        assertEquals(View.GONE, activity.findViewById(R.id.settingsPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.terminalContainer).getVisibility());

        SSHTerminalActivity reopened = Robolectric.buildActivity(SSHTerminalActivity.class).setup().get();
        assertEquals("127.0.0.1", text(reopened, R.id.etHost));
        assertEquals("2323", text(reopened, R.id.etPort));
    }
}
