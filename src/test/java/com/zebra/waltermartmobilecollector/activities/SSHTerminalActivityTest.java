/*
 * Robolectric tests of the terminal screen against a real socket. Host listens on a loopback port,
 * sends a VT100-drawn prompt and records every byte it gets back. The helpers drive the activity
 * through its ⋮ popup menu, its on-screen keyboard and key events, and read its screen buffer by
 * reflection. As the tests use it, menu item 1 connects when idle and disconnects when connected,
 * 2 clears the screen, 3 opens the config panel and 4 goes home. Host runs on its own thread and
 * the activity's connected state changes after the menu call returns, so the tests poll through
 * TestSupport.waitFor.
 */
package com.zebra.waltermartmobilecollector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;
import com.zebra.waltermartmobilecollector.activities.store_transfer.StoreTransferActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SSHTerminalActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;
    private Host host;

    @Before public void setUp() throws Exception {
        support = TestSupport.start(tmp);
        // backInto is static, so it is cleared before and after each test; otherwise the value set
        // in the back-button test would carry into the next test.
        BaseActivity.backInto = null;
    }

    @After public void tearDown() throws Exception {
        // Closing the listening socket makes a pending accept() throw, which ends the Host thread
        // through its ignored catch.
        if (host != null) host.server.close();
        BaseActivity.backInto = null;
        support.stop();
    }

    /**
     * The telnet host: on 127.0.0.1, it writes a prompt drawn with VT100 sequences and records
     * what it receives.
     */
    static final class Host {
        /**
         * Clears the screen, homes the cursor and prints WMS in reverse video, then moves to row
         * 5, column 3 (1-based) for User:. That is why the rendered screen reads WMS, three empty
         * rows, then two spaces before User:.
         */
        static final String PROMPT = "\u001b[2J\u001b[H\u001b[7mWMS\u001b[0m\r\n\u001b[5;3HUser:";
        /**
         * Port 0 takes any free port, which tests read back with getLocalPort(); backlog 1 matches
         * the single session this host accepts.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        /**
         * Volatile because the accept thread writes it while tests poll it from their own thread.
         */
        volatile Socket session;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Host() throws Exception {
            // Accepts exactly one connection, then copies incoming bytes into received one at a
            // time until the peer closes, locking the buffer so received() never reads it
            // mid-write.
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    session = s;
                    s.getOutputStream().write(PROMPT.getBytes(StandardCharsets.US_ASCII));
                    InputStream in = s.getInputStream();
                    int b;
                    while ((b = in.read()) != -1) synchronized (received) { received.write(b); }
                } catch (Exception ignored) {
                }
            }).start();
        }

        String received() {
            // ISO-8859-1 maps each byte to one char, so ESC, CR and 0x7f compare one to one with
            // the expected strings.
            synchronized (received) { return new String(received.toByteArray(), StandardCharsets.ISO_8859_1); }
        }
    }

    private static String text(SSHTerminalActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void menu(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the latest popup's listener directly with the item looked up by id, so the ids
        // passed here must be the ones the activity puts in its menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void openMenu(SSHTerminalActivity a, int item) {
        a.findViewById(R.id.btnMenu).performClick();
        menu(item);
    }

    /**
     * The buffer is a private field, so it is read by reflection and rendered while holding the
     * buffer's own monitor.
     */
    private static String screen(SSHTerminalActivity a) throws Exception {
        Field f = SSHTerminalActivity.class.getDeclaredField("screen");
        f.setAccessible(true);
        SSHTerminalActivity.ScreenBuffer buffer = (SSHTerminalActivity.ScreenBuffer) f.get(a);
        synchronized (buffer) { return buffer.render(); }
    }

    /**
     * Depth-first search that clicks every Button whose label matches and descends only into
     * visible children, so keys in hidden layouts are never pressed; a label shared by two visible
     * buttons would be clicked twice.
     */
    private static void tap(View keyboard, String label) {
        if (keyboard instanceof Button && ((Button) keyboard).getText().toString().equals(label)) {
            keyboard.performClick();
        } else if (keyboard instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) keyboard;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) tap(child, label);
            }
        }
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private SSHTerminalActivity connected() throws Exception {
        // The Host must exist first so that its port can be typed into the config panel; Save
        // stores the address before menu item 1 connects.
        host = new Host();
        SSHTerminalActivity activity = Robolectric.buildActivity(SSHTerminalActivity.class).setup().get();
        activity.etHost.setText("127.0.0.1");
        activity.etPort.setText(String.valueOf(host.server.getLocalPort()));
        activity.btnSaveConfig.performClick();
        openMenu(activity, 1);
        TestSupport.waitFor(() -> activity.connected);
        return activity;
    }

    private void waitForReceived(String expected) {
        // endsWith because received holds every byte of the session, so this waits for the latest
        // send without separating it from earlier ones.
        TestSupport.waitFor(() -> host.received().endsWith(expected));
    }

    @Test
    public void savesHostPortAndProtocolFromTheConfigPanel() {
        SSHTerminalActivity activity = Robolectric.buildActivity(SSHTerminalActivity.class).setup().get();
        // A fresh activity with no saved host shows this label and keeps the settings panel
        // hidden.
        assertEquals("not configured — tap ⋮", text(activity, R.id.tvConnLabel));
        assertEquals(View.GONE, activity.findViewById(R.id.settingsPanel).getVisibility());

        openMenu(activity, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingsPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.terminalContainer).getVisibility());

        activity.etHost.setText("127.0.0.1");
        activity.etPort.setText("2323");
        activity.btnSaveConfig.performClick();
        // ○ marks a saved but unconnected target; once connected the label shows ●, as the telnet
        // test checks.
        assertEquals("○ telnet 127.0.0.1:2323", text(activity, R.id.tvConnLabel));
        assertEquals(View.GONE, activity.findViewById(R.id.settingsPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.terminalContainer).getVisibility());

        openMenu(activity, 3);
        activity.etPort.setText("");
        activity.rbSSH.setChecked(true);
        activity.btnSaveConfig.performClick();
        // An empty port falls back to the protocol default, 22 for SSH.
        assertEquals("○ ssh 127.0.0.1:22", text(activity, R.id.tvConnLabel));

        // A new activity instance restores the host, the empty port and the SSH choice, so the
        // config outlives the activity; switching to Telnet then shows 4611 as the port hint.
        SSHTerminalActivity reopened = Robolectric.buildActivity(SSHTerminalActivity.class).setup().get();
        assertEquals("127.0.0.1", text(reopened, R.id.etHost));
        assertEquals("", text(reopened, R.id.etPort));
        assertTrue(reopened.rbSSH.isChecked());
        reopened.rbTelnet.setChecked(true);
        assertEquals("4611", reopened.etPort.getHint().toString());
    }

    @Test
    public void talksToATelnetHostFromBothKeyboards() throws Exception {
        SSHTerminalActivity activity = connected();
        assertEquals("● telnet 127.0.0.1:" + host.server.getLocalPort(), text(activity, R.id.tvConnLabel));
        assertEquals(View.VISIBLE, activity.terminalKeyboard.getVisibility());
        TestSupport.waitFor(() -> { try { return screen(activity).contains("User:"); } catch (Exception e) { throw new AssertionError(e); } });
        assertEquals("WMS\n\n\n\n  User:", screen(activity));

        tap(activity.terminalKeyboard, "q");
        tap(activity.terminalKeyboard, "a");
        assertEquals("  User:qa", screen(activity).split("\n")[4]);
        // On-screen letter keys edit a local line without sending anything, and ⌫ removes the last
        // local character; the host has received nothing yet.
        assertEquals("", host.received());
        tap(activity.terminalKeyboard, "⌫");
        assertEquals("  User:q", screen(activity).split("\n")[4]);
        tap(activity.terminalKeyboard, "s");
        // ↵ sends the edited line with a trailing CR, and ↑ is sent at once as the cursor-up
        // sequence ESC [ A.
        tap(activity.terminalKeyboard, "↵");
        waitForReceived("qs\r");
        assertEquals("qs\r", host.received());
        tap(activity.terminalKeyboard, "↑");
        waitForReceived("\u001b[A");

        // Hardware keys take the same line path: X, Y, DEL and ENTER send x then CR, because DEL
        // removed y locally; the typed text stays on screen after it is sent.
        activity.terminalView.onKeyDown(KeyEvent.KEYCODE_X, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        activity.terminalView.onKeyDown(KeyEvent.KEYCODE_Y, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Y));
        activity.terminalView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.terminalView.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForReceived("x\r");
        assertTrue(screen(activity).endsWith("User:qsx"));
        // F1 goes out as ESC O P; DEL after the line was sent reaches the host as the byte 0x7f
        // instead of editing locally.
        activity.terminalView.onKeyDown(KeyEvent.KEYCODE_F1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        waitForReceived("\u001bOP");
        activity.terminalView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        waitForReceived("\u007f");

        openMenu(activity, 2);
        assertEquals("", screen(activity));

        // Disconnecting restores the ○ label and hides the terminal keyboard; item 4 afterwards
        // starts MainActivity and finishes this activity.
        openMenu(activity, 1);
        TestSupport.waitFor(() -> !activity.connected);
        assertEquals("○ telnet 127.0.0.1:" + host.server.getLocalPort(), text(activity, R.id.tvConnLabel));
        assertEquals(View.GONE, activity.terminalKeyboard.getVisibility());

        openMenu(activity, 4);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheSessionClosedWhenTheHostEndsIt() throws Exception {
        SSHTerminalActivity activity = connected();
        // connected() waits only on the activity's flag, not on the Host thread storing session,
        // so this waits for session before the host side closes it.
        TestSupport.waitFor(() -> host.session != null);
        host.session.close();
        TestSupport.waitFor(() -> text(activity, R.id.tvConnLabel).startsWith("○"));
        assertEquals("○ telnet 127.0.0.1:" + host.server.getLocalPort(), text(activity, R.id.tvConnLabel));
        assertEquals(View.GONE, activity.terminalKeyboard.getVisibility());
        // A close from the host alone returns the screen to the disconnected state and clears the
        // telnet field.
        assertNull(activity.telnet);
    }

    @Test
    public void sendsAScannedBarcodeAsALine() throws Exception {
        SSHTerminalActivity activity = connected();
        // The scan arrives as a broadcast with Barcode.ACTION; the padded value is trimmed and
        // sent as one line ending in CR.
        Intent scan = new Intent(Barcode.ACTION).putExtra("com.symbol.datawedge.data_string", " 4800016012345 ");
        RuntimeEnvironment.getApplication().sendBroadcast(scan);
        waitForReceived("4800016012345\r");
        // Disconnects through item 1 before tearDown closes the Host.
        openMenu(activity, 1);
    }

    @Test
    public void asksForTelnetWhenSSHIsChosen() throws Exception {
        SSHTerminalActivity activity = Robolectric.buildActivity(SSHTerminalActivity.class).setup().get();
        // The host and the SSH choice are only typed into the fields, never saved, yet the connect
        // attempt reports them, with 22 as the SSH port.
        activity.etHost.setText("127.0.0.1");
        activity.rbSSH.setChecked(true);
        openMenu(activity, 1);
        assertEquals("SSH: enter credentials in Config (user@host not supported yet). Use Telnet for now.", dialogMessage());
        assertTrue(screen(activity).startsWith("connecting to 127.0.0.1:22 via ssh"));
    }

    @Test
    public void opensTheConfigWhenNoHostIsSet() {
        SSHTerminalActivity activity = Robolectric.buildActivity(SSHTerminalActivity.class).setup().get();
        // With no host set, item 1 shows a dialog and opens the settings panel.
        openMenu(activity, 1);
        assertEquals("No host configured. Tap ⚙ Config.", dialogMessage());
        assertEquals(View.VISIBLE, activity.settingsPanel.getVisibility());
    }

    @Test
    public void backHidesTheConfigThenGoesHomeWhateverBackIntoIsSet() {
        // A non-null backInto shows that back from this screen ignores it: the first back only
        // hides the config panel and starts nothing, and the second starts MainActivity once and
        // finishes.
        BaseActivity.backInto = StoreTransferActivity.class;
        SSHTerminalActivity activity = Robolectric.buildActivity(SSHTerminalActivity.class).setup().get();
        openMenu(activity, 3);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.settingsPanel.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
