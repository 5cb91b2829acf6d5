/*
 * Runs a terminal session against a remote host: a telnet connection from Apache Commons Net is
 * opened on a background thread, and its reader loop feeds received bytes into a ScreenBuffer, a
 * fixed grid of characters with a reverse-video flag per cell, then asks the TerminalView to
 * redraw. Keystrokes from the on-screen keyboard or the view are echoed locally and held in a line
 * buffer until Enter. Lines, other key sequences and barcode scans are queued on a single writer
 * thread, so sends keep their order. The ScreenBuffer is shared by the reader thread and the UI
 * thread, and each call on it in this file is made while holding its lock. Host, port and protocol
 * live in the settings panel and are stored in private shared preferences on save and on each
 * connect.
 */
package com.zebra.waltermartmobilecollector.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.ScanBaseActivity;
import com.zebra.waltermartmobilecollector.interfaces.ThreadRunnable;
import com.zebra.waltermartmobilecollector.services.Barcode;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * SSH / Telnet terminal — with a proper ScreenBuffer based ANSI/VT100 emulator.
 */
public class SSHTerminalActivity extends ScanBaseActivity {

    /**
     * Name of the private preferences file holding the keys host, port and telnet, written by
     * saveConfig and read by loadConfig.
     */
    private static final String PREFS       = "ssh_terminal_prefs";
    private static final String DEFAULT_HOST = "";
    private static final String DEFAULT_PORT = "";
    /**
     * With no saved choice, loadConfig checks the Telnet radio button.
     */
    private static final boolean DEFAULT_TELNET = true;
    /**
     * Fallback ports that parsePort returns when the port field is empty, not a number or outside
     * 1..65535; they also become the port field's hint for the checked protocol.
     */
    private static final int TELNET_DEFAULT_PORT = 4611;
    private static final int SSH_DEFAULT_PORT    = 22;


    // ────────────────────────────────────────────────────────────────────────
    // VT100 ScreenBuffer — fixed grid, CSI cursor + erase, scroll-on-bottom
    // ────────────────────────────────────────────────────────────────────────

    private ScreenBuffer screen;

    /**
     * Grid size used for the next ScreenBuffer; it starts at 24x80 and is replaced whenever the
     * terminal view reports its size through the size callback.
     */
    private int screenRows = 24;
    private int screenCols = 80;

    /**
     * Holds what the remote host has drawn: a rows x cols char grid, a parallel reverse-video grid
     * and a cursor, updated by feeding raw bytes through a small VT100 parser. It does no locking
     * of its own; callers synchronize on the instance.
     */
    static final class ScreenBuffer {

        private char[][]    grid;
        private boolean[][] rev;   // true = reverse-video at that cell
        private int rows, cols;
        /**
         * Cursor row and column. cc may reach cols after the last cell of a row is written; the
         * wrap happens only when the next character is put.
         */
        private int cr = 0, cc = 0;          // cursor
        private int savedRow = 0, savedCol = 0;  // SC/RC cursor save
        private boolean currentReverse = false;  // SGR reverse-video state
        /**
         * Bytes of an escape sequence received so far, starting with ESC. While it is non-empty,
         * every incoming byte goes here instead of to the grid, which lets a sequence span several
         * feed calls.
         */
        private final StringBuilder pending = new StringBuilder();

        ScreenBuffer(int r, int c) {
            rows = r; cols = c;
            grid = new char[rows][cols];
            rev  = new boolean[rows][cols];
            clear();
        }

        /**
         * Copies the overlapping top-left region into new arrays and pads the rest with blanks;
         * e.g. going from 24x80 to 30x40 keeps rows 0-23 and columns 0-39. Shrinking drops bottom
         * rows and right columns, and the cursor is clamped into the new grid, though the saved
         * cursor is not.
         */
        void resize(int r, int c) {
            char[][]    newGrid = new char[r][c];
            boolean[][] newRev = new boolean[r][c];
            for (char[] row : newGrid) Arrays.fill(row, ' ');
            int keepRows = Math.min(rows, r), keepCols = Math.min(cols, c);
            for (int i = 0; i < keepRows; i++) {
                System.arraycopy(grid[i], 0, newGrid[i], 0, keepCols);
                System.arraycopy(rev[i],  0, newRev[i], 0, keepCols);
            }
            grid = newGrid; rev = newRev; rows = r; cols = c;
            cr = Math.min(cr, rows - 1); cc = Math.min(cc, cols - 1);
        }

        /**
         * Blanks every cell, homes the cursor and turns reverse video off; the saved cursor and
         * any pending escape bytes are left as they are.
         */
        void clear() {
            for (char[] row : grid) Arrays.fill(row, ' ');
            for (boolean[] row : rev) Arrays.fill(row, false);
            cr = 0; cc = 0; currentReverse = false;
        }

        int getCursorRow() { return cr; }
        int getCursorCol() { return cc; }

        /**
         * Returns row-by-row copies so a caller can read a snapshot without holding the lock while
         * the reader thread keeps writing.
         */
        char[][] getCharGrid() {
            char[][] g = new char[rows][cols];
            for (int i = 0; i < rows; i++) g[i] = grid[i].clone();
            return g;
        }

        boolean[][] getRevGrid() {
            boolean[][] r = new boolean[rows][cols];
            for (int i = 0; i < rows; i++) r[i] = rev[i].clone();
            return r;
        }

        /**
         * Returns screen content as plain text, with trailing blanks and
         * trailing empty lines trimmed.
         */
        String render() {
            // Trailing blanks are cut per row, and rows after the last non-blank row are dropped;
            // e.g. rows "ab  ", "    ", "c   ", "    " render as "ab\n\nc", keeping the blank
            // middle row.
            StringBuilder sb = new StringBuilder();
            int lastNonEmpty = -1;
            String[] lines = new String[rows];
            for (int r = 0; r < rows; r++) {
                int end = cols;
                while (end > 0 && grid[r][end - 1] == ' ') end--;
                lines[r] = new String(grid[r], 0, end);
                if (end > 0) lastNonEmpty = r;
            }
            for (int r = 0; r <= lastNonEmpty; r++) {
                sb.append(lines[r]);
                if (r < lastNonEmpty) sb.append('\n');
            }
            return sb.toString();
        }

        /**
         * Each byte is widened to a char in 0..255 with & 0xFF, so one byte fills one cell and a
         * multi-byte UTF-8 character takes several cells. Control bytes move the cursor, ESC
         * starts buffering into pending, other bytes below 32 are dropped, and everything else is
         * written at the cursor.
         */
        void feed(byte[] data, int len) {
            for (int i = 0; i < len; i++) {
                char ch = (char)(data[i] & 0xFF);
                if (pending.length() > 0) {
                    pending.append(ch);
                    // Once tryConsumeEscape reports the sequence complete, it has already been
                    // applied or discarded, so the buffer is emptied.
                    if (tryConsumeEscape()) pending.setLength(0);
                    continue;
                }
                switch (ch) {
                    case 7:      /* BEL */          break;
                    case '\r':   cc = 0;            break;
                    case '\n':   lineFeed();        break;
                    case '\t': {
                        // Snap cursor to next tab stop (multiple of 8)
                        cc = Math.min(cols - 1, (cc + 8) & ~7);
                        break;
                    }
                    // Backspace only moves left and does not erase, which is why local erasing
                    // feeds the three bytes back, space, back.
                    case '\b':   if (cc > 0) cc--;  break;
                    case 27:     pending.append(ch); break;     // ESC
                    default:
                        if (ch >= 32) put(ch);
                }
            }
        }

        /**
         * Returns false while more bytes are needed and true when pending is finished with. A lone
         * ESC waits; ESC [ waits for a final byte in '@'..'~', so ESC [ 5 ; 1 0 H completes at H
         * with params "5;10". ESC ( and ESC ) swallow one more byte, and any other second byte is
         * a two-byte escape, applied if known and otherwise ignored.
         */
        private boolean tryConsumeEscape() {
            if (pending.length() < 2) return false;
            char c1 = pending.charAt(1);
            if (c1 == '[') {
                int i = 2;
                while (i < pending.length()) {
                    char f = pending.charAt(i);
                    if (f >= '@' && f <= '~') {
                        applyCsi(pending.substring(2, i), f);
                        return true;
                    }
                    i++;
                }
                return false;
            }
            if (c1 == ']') {
                int i = 2;
                while (i < pending.length()) {
                    // An OSC sequence ends at BEL or at the string terminator ESC \. Until one
                    // arrives, all bytes are buffered and nothing is drawn.
                    if (pending.charAt(i) == 7 || (pending.charAt(i) == '\\' && pending.charAt(i - 1) == 27)) return true;
                    i++;
                }
                return false;
            }
            if (c1 == '(' || c1 == ')') return pending.length() >= 3;
            switch (c1) {
                case 'D':  lineFeed(); return true;
                // Reverse index moves up one row but, unlike line feed, never scrolls at the top.
                case 'M':  if (cr > 0) cr--; return true;
                case 'E':  cc = 0; lineFeed(); return true;
                case '7':  savedRow = cr; savedCol = cc; return true;
                case '8':  cr = savedRow; cc = savedCol; return true;
                case 'c':  clear(); return true;
                default:   return true;
            }
        }

        /**
         * Parameters are the text between ESC [ and the final byte. Private-mode prefixes such as
         * '?' stay in params, so ESC [ ? 25 h reaches the default case and is ignored; for 'A'
         * with params "?3", parsing fails and n1 falls back to 1.
         */
        private void applyCsi(String params, char fin) {
            switch (fin) {
                case 'A': cr = clampRow(cr - n1(params)); break;
                case 'B': cr = clampRow(cr + n1(params)); break;
                case 'C': cc = clampCol(cc + n1(params)); break;
                case 'D': cc = clampCol(cc - n1(params)); break;
                case 'G': cc = clampCol(n1(params) - 1); break;
                case 'd': cr = clampRow(n1(params) - 1);  break;
                case 's': savedRow = cr; savedCol = cc;   break;
                case 'u': cr = savedRow; cc = savedCol;   break;
                case 'J': eraseDisplay(num0(params));     break;
                case 'K': eraseLine(num0(params));        break;
                case 'H':
                case 'f': {
                    // Row and column are 1-based, with 0 or missing meaning 1: "5;10" puts the
                    // cursor at internal row 4, column 9, and an empty parameter list homes it to
                    // 0,0.
                    int[] p = nums(params, 2);
                    cr = clampRow((p[0] == 0 ? 1 : p[0]) - 1);
                    cc = clampCol((p[1] == 0 ? 1 : p[1]) - 1);
                    break;
                }
                case 'm': applySgr(params); break;
                default: break;
            }
        }

        /**
         * Only reverse video is tracked: 7 turns it on, 0 and 27 turn it off, and other codes such
         * as colors are skipped. "1;7" ends with reverse on and "7;0" with it off; an empty list
         * or an empty part counts as 0.
         */
        private void applySgr(String params) {
            if (params == null || params.isEmpty()) { currentReverse = false; return; }
            for (String part : params.split(";")) {
                int code;
                try { code = part.isEmpty() ? 0 : Integer.parseInt(part.trim()); }
                catch (NumberFormatException e) { continue; }
                switch (code) {
                    case 0:  currentReverse = false;  break;
                    case 7:  currentReverse = true;   break;
                    case 27: currentReverse = false;  break;
                    default: break;
                }
            }
        }

        /**
         * Wrapping is deferred: after the last column cc equals cols, and only the next printable
         * character moves to column 0 of the next line, scrolling if the cursor is already on the
         * bottom row.
         */
        private void put(char ch) {
            if (cc >= cols) { cc = 0; lineFeed(); }
            grid[cr][cc] = ch;
            rev[cr][cc]  = currentReverse;
            cc++;
        }

        private void lineFeed() {
            if (cr < rows - 1) cr++; else scrollUp();
        }

        /**
         * Shifts row references up by one, so row 0 is lost, then gives the bottom row a fresh
         * blank array; the new reverse row starts all false by default. The cursor is not moved.
         */
        private void scrollUp() {
            for (int i = 1; i < rows; i++) {
                grid[i - 1] = grid[i];
                rev[i - 1]  = rev[i];
            }
            grid[rows - 1] = new char[cols];
            rev[rows - 1]  = new boolean[cols];
            Arrays.fill(grid[rows - 1], ' ');
        }

        /**
         * Mode 0 erases from the cursor to the end of the screen, mode 1 from the start through
         * the cursor cell, and any other mode the whole screen; the cursor stays put in every
         * case.
         */
        private void eraseDisplay(int mode) {
            switch (mode) {
                case 0:
                    eraseLine(0);
                    for (int i = cr + 1; i < rows; i++) { Arrays.fill(grid[i], ' '); Arrays.fill(rev[i], false); }
                    break;
                case 1:
                    for (int i = 0; i < cr; i++) { Arrays.fill(grid[i], ' '); Arrays.fill(rev[i], false); }
                    eraseLine(1);
                    break;
                default:
                    for (char[] row : grid) Arrays.fill(row, ' ');
                    for (boolean[] row : rev) Arrays.fill(row, false);
                    break;
            }
        }

        /**
         * Mode 0 clears from the cursor to the end of the row, mode 1 from column 0 through the
         * cursor, and other modes the whole row. The i < cols guard in mode 1 covers cc equal to
         * cols after a deferred wrap, while mode 0 simply does nothing then.
         */
        private void eraseLine(int mode) {
            char[]  row = grid[cr];
            boolean[] r  = rev[cr];
            switch (mode) {
                case 0: for (int i = cc;  i < cols; i++) { row[i] = ' '; r[i] = false; } break;
                case 1: for (int i = 0;   i <= cc && i < cols; i++) { row[i] = ' '; r[i] = false; } break;
                default: Arrays.fill(row, ' '); Arrays.fill(r, false); break;
            }
        }

        private int clampRow(int r) { return r < 0 ? 0 : (r >= rows ? rows - 1 : r); }
        private int clampCol(int c) { return c < 0 ? 0 : (c >= cols ? cols - 1 : c); }
        /**
         * Movement counts use n1, so a missing or zero count moves by one; erase modes use num0,
         * where missing means 0.
         */
        private int n1(String p) { int v = num0(p); return v == 0 ? 1 : v; }
        private int num0(String p) { return nums(p, 1)[0]; }

        /**
         * Parses up to count numbers separated by ';', leaving 0 for missing or unparsable
         * entries. String.split drops trailing empty strings, so "3;" yields [3, 0] for count 2,
         * and ";7" yields [0, 7].
         */
        private int[] nums(String params, int count) {
            int[] out = new int[count];
            if (params == null || params.isEmpty()) return out;
            String[] parts = params.split(";");
            for (int i = 0; i < count && i < parts.length; i++) {
                try { out[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i].trim()); }
                catch (NumberFormatException ignored) { out[i] = 0; }
            }
            return out;
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // State + views
    // ────────────────────────────────────────────────────────────────────────

    View          settingsPanel, terminalContainer;
    TerminalView  terminalView;
    TerminalKeyboardView terminalKeyboard;
    EditText      etHost, etPort;
    RadioButton   rbSSH, rbTelnet;
    TextView      tvConnLabel;
    Button        btnMenu, btnSaveConfig;

    /**
     * Connection state written by the connect thread and read on the UI and writer threads.
     * toServer is set before connected becomes true, and each input path checks both before
     * sending.
     */
    TelnetClient telnet;
    Session      session;
    ChannelShell channel;
    OutputStream toServer;
    boolean      connected = false;

    /** Characters typed on the prompt line since the last Enter. */
    private final StringBuilder inputBuf = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssh_terminal);

        terminalView       = findViewById(R.id.terminalView);
        terminalKeyboard   = findViewById(R.id.terminalKeyboard);
        etHost             = findViewById(R.id.etHost);
        etPort             = findViewById(R.id.etPort);
        tvConnLabel        = findViewById(R.id.tvConnLabel);
        btnMenu            = findViewById(R.id.btnMenu);
        btnSaveConfig      = findViewById(R.id.btnSaveConfig);
        settingsPanel      = findViewById(R.id.settingsPanel);
        terminalContainer  = findViewById(R.id.terminalContainer);
        rbSSH              = findViewById(R.id.rbSSH);
        rbTelnet           = findViewById(R.id.rbTelnet);

        // The view reports its size in cells. The new size is kept for the next connect, applied
        // to a live buffer under its lock, and passed to an open shell channel with a pixel size
        // of 8x16 per cell.
        terminalView.setSizeCallback((cols, rows) -> {
            screenCols = cols;
            screenRows = rows;
            if (screen != null) {
                synchronized (screen) {
                    screen.resize(rows, cols);
                }
                terminalView.refresh();
            }
            ChannelShell ch = channel;
            if (ch != null && ch.isConnected()) {
                ch.setPtySize(cols, rows, cols * 8, rows * 16);
            }
        });

        // Printable single characters are echoed into the screen and held in inputBuf, not sent;
        // Enter sends the whole line plus CR. Any other sequence, such as cursor keys, is sent at
        // once.
        terminalKeyboard.setKeyListener(seq -> {
            if (!connected || toServer == null) return;
            // 0x7F is excluded here because DEL is handled as backspace below.
            if (seq.length() == 1 && seq.charAt(0) >= 0x20 && seq.charAt(0) != 0x7F) {
                char c = seq.charAt(0);
                inputBuf.append(c);
                synchronized (screen) {
                    screen.feed(new byte[]{(byte) c}, 1);
                }
                terminalView.refresh();
            } else if (seq.equals("\r")) {
                String line = inputBuf.toString();
                inputBuf.setLength(0);
                sendRaw(line + "\r");
            } else if (seq.equals("\177")) {
                // A character still held in the line is erased here; the server never got it.
                if (inputBuf.length() > 0) {
                    inputBuf.deleteCharAt(inputBuf.length() - 1);
                    synchronized (screen) { screen.feed(new byte[]{ '\b', ' ', '\b' }, 3); }
                    terminalView.refresh();
                } else sendRawBytes(new byte[]{ 0x7F });
            } else {
                sendRaw(seq);
            }
        });

        // Keys arriving through the view follow the same line-buffered rules as the on-screen
        // keyboard listener above.
        terminalView.setKeyListener(new TerminalView.KeyCallback() {
            @Override public void onChar(char ch) {
                if (!connected || toServer == null) return;
                inputBuf.append(ch);
                synchronized (screen) { screen.feed(new byte[]{(byte) ch}, 1); }
                terminalView.refresh();
            }
            @Override public void onEnter() {
                if (!connected || toServer == null) return;
                String line = inputBuf.toString();
                inputBuf.setLength(0);
                sendRaw(line + "\r");
            }
            @Override public void onBackspace() {
                if (!connected || toServer == null) return;
                if (inputBuf.length() > 0) {
                    inputBuf.deleteCharAt(inputBuf.length() - 1);
                    synchronized (screen) { screen.feed(new byte[]{ '\b', ' ', '\b' }, 3); }
                    terminalView.refresh();
                } else sendRawBytes(new byte[]{ 0x7F });
            }
            @Override public void onEscapeSequence(String seq) {
                if (!connected || toServer == null) return;
                sendRaw(seq);
            }
        });

        RadioGroup rg = findViewById(R.id.rgType);
        // Only the hint changes with the protocol; a typed port value is kept.
        rg.setOnCheckedChangeListener((g, id) ->
            etPort.setHint(rbTelnet.isChecked() ? String.valueOf(TELNET_DEFAULT_PORT) : String.valueOf(SSH_DEFAULT_PORT)));

        // Fields must be filled from preferences before updateConnLabel reads them.
        loadConfig();
        updateConnLabel();

        btnMenu.setOnClickListener(this::showMenu);
        btnSaveConfig.setOnClickListener(v -> { saveConfig(); updateConnLabel(); hideSettings(); });

        // Scans are trimmed and, if non-empty, sent as one line ending in CR on the UI thread,
        // which is where inputBuf is touched. Any half-typed line is discarded from the buffer,
        // though its echo stays on screen.
        Barcode.init(new Barcode.Listener() {
            @Override public void onScanned(String data, String symbology) {
                if (data == null) return;
                final String scanned = data.trim();
                if (scanned.isEmpty()) return;
                runOnUiThread(() -> {
                    if (!connected || toServer == null) return;
                    inputBuf.setLength(0);
                    sendRaw(scanned + "\r");
                });
            }
            @Override public void onScannedError(Exception e) {
                showError("Error scanning barcode!");
            }
        });
    }

    /** One writer thread keeps the sends in the order they were made. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    /**
     * Network writes run off the main thread, one after another on the writer thread.
     */
    private void sendRaw(String s) {
        // The text is encoded as UTF-8 here, while the screen draws incoming bytes one per cell.
        // Failures are only reported; connection state is left to the reader loop.
        sender.execute(() -> {
            try {
                toServer.write(s.getBytes("UTF-8"));
                toServer.flush();
            } catch (Exception e) {
                showErrorInThread("Send error: " + e.getMessage());
            }
        });
    }

    /**
     * Same ordering as sendRaw, for bytes that are already encoded, such as DEL.
     */
    private void sendRawBytes(byte[] b) {
        sender.execute(() -> {
            try { toServer.write(b); toServer.flush(); }
            catch (Exception e) { showErrorInThread("Send error: " + e.getMessage()); }
        });
    }

    /**
     * The first item's label and action are fixed when the menu is built, from the value of
     * connected at that moment.
     */
    private void showMenu(View anchor) {
        PopupMenu pm = new PopupMenu(this, anchor);
        pm.getMenu().add(Menu.NONE, 1, 0, connected ? "Disconnect" : "Connect");
        pm.getMenu().add(Menu.NONE, 2, 1, "Clear screen");
        pm.getMenu().add(Menu.NONE, 3, 2, "⚙  Config");
        pm.getMenu().add(Menu.NONE, 4, 3, "← Back");
        pm.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 1: if (connected) disconnect(); else connect(); return true;
                case 2: clearDisplay(); return true;
                case 3: showSettings(); return true;
                case 4: leave(); return true;
                default: return false;
            }
        });
        pm.show();
    }

    private void showSettings() {
        terminalContainer.setVisibility(View.GONE);
        terminalKeyboard.setVisibility(View.GONE);
        settingsPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard is shown again only if a session is still connected; otherwise only the
     * terminal area returns.
     */
    private void hideSettings() {
        settingsPanel.setVisibility(View.GONE);
        terminalContainer.setVisibility(View.VISIBLE);
        if (connected) {
            terminalView.setConnected(true);
            terminalKeyboard.setVisibility(View.VISIBLE);
        }
    }

    private void clearDisplay() {
        if (screen != null) synchronized (screen) { screen.clear(); }
        terminalView.refresh();
    }

    /**
     * Reached from the connect thread and from disconnect through runOnUiThread, since views may
     * only be touched on the UI thread.
     */
    private void setConnectedUi(boolean c) {
        terminalKeyboard.setVisibility(c ? View.VISIBLE : View.GONE);
        terminalView.setConnected(c);
        updateConnLabel();
    }

    // ── Config ──────────────────────────────────────────────────────────────

    private void loadConfig() {
        // Missing keys fall back to the defaults, and the port hint follows the saved protocol.
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        etHost.setText(prefs.getString("host", DEFAULT_HOST));
        etPort.setText(prefs.getString("port", DEFAULT_PORT));
        boolean tel = prefs.getBoolean("telnet", DEFAULT_TELNET);
        rbTelnet.setChecked(tel);
        rbSSH.setChecked(!tel);
        etPort.setHint(tel ? String.valueOf(TELNET_DEFAULT_PORT) : String.valueOf(SSH_DEFAULT_PORT));
    }

    /**
     * Values are trimmed before storing; apply writes asynchronously.
     */
    private void saveConfig() {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit()
            .putString ("host",   etHost.getText().toString().trim())
            .putString ("port",   etPort.getText().toString().trim())
            .putBoolean("telnet", rbTelnet.isChecked())
            .apply();
    }

    /**
     * Shows the port connect would use: e.g. host h, Telnet checked and an empty port field give
     * "○ telnet h:4611", and the filled dot marks a live connection. Returns early if the layout
     * lacks the label.
     */
    private void updateConnLabel() {
        if (tvConnLabel == null) return;
        String h = etHost.getText().toString().trim();
        if (h.isEmpty()) { tvConnLabel.setText("not configured — tap ⋮"); return; }
        boolean tel = rbTelnet.isChecked();
        int port = parsePort(tel ? TELNET_DEFAULT_PORT : SSH_DEFAULT_PORT);
        tvConnLabel.setText((connected ? "● " : "○ ")
            + (tel ? "telnet" : "ssh") + " " + h + ":" + port);
    }

    // ── ScanBaseActivity ────────────────────────────────────────────────────

    @Override
    public boolean scanProcess(String barcode) {
        // Same handling as the barcode listener: the trimmed scan is sent as one line after
        // clearing inputBuf. Returns true for any non-empty scan, even when nothing is connected
        // and the send is skipped.
        if (barcode == null) return false;
        final String b = barcode.trim();
        if (b.isEmpty()) return false;
        runOnUiThread(() -> {
            if (!connected || toServer == null) return;
            inputBuf.setLength(0);
            sendRaw(b + "\r");
        });
        return true;
    }

    // ── Connect ─────────────────────────────────────────────────────────────

    private void connect() {
        // Saving first means the typed settings persist even when the host is empty or the
        // connection fails.
        saveConfig();
        final String host = etHost.getText().toString().trim();
        if (host.isEmpty()) { showError("No host configured. Tap ⚙ Config."); showSettings(); return; }

        final boolean tel  = rbTelnet.isChecked();
        final int     port = parsePort(tel ? TELNET_DEFAULT_PORT : SSH_DEFAULT_PORT);

        // Each connect starts on a fresh buffer at the last reported size, so the previous
        // session's screen is dropped. The view is pointed at the new buffer before any status
        // text is written.
        screen = new ScreenBuffer(screenRows, screenCols);
        terminalView.setBuffer(screen);

        if (tel) {
            appendLine("connecting to " + host + ":" + port + " via telnet…");
            connectTelnet(host, port);
        } else {
            appendLine("connecting to " + host + ":" + port + " via ssh…");
            promptSSHCredentials(host, port);
        }
    }

    /**
     * Returns def unless the field holds an integer in 1..65535; "0", "70000" and "abc" all give
     * def.
     */
    private int parsePort(int def) {
        String raw = etPort.getText().toString().trim();
        if (raw.isEmpty()) return def;
        try {
            int p = Integer.parseInt(raw);
            return (p > 0 && p <= 65535) ? p : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void promptSSHCredentials(String host, int port) {
        showError("SSH: enter credentials in Config (user@host not supported yet). Use Telnet for now.");
    }

    /**
     * Runs on a new thread, where pumpStream blocks until the stream ends or connected drops.
     * toServer is assigned before connected is set, so input paths see a usable stream. On failure
     * the message is drawn on the screen, and disconnect runs only if the connection had been
     * marked connected.
     */
    private void connectTelnet(String host, int port) {
        runThread(() -> {
            try {
                // The string passed is the terminal type announced to the server; the connect
                // timeout is 10 seconds.
                telnet = new TelnetClient("vt100");
                telnet.setConnectTimeout(10000);
                telnet.connect(host, port);
                toServer = telnet.getOutputStream();
                InputStream fromServer = telnet.getInputStream();
                connected = true;
                runOnUiThread(() -> setConnectedUi(true));
                pumpStream(fromServer);
            } catch (Exception e) {
                runOnUiThread(() -> appendLine("error: " + e.getMessage()));
                if (connected) disconnect();
            }
        });
    }

    private void connectSSH(String host, int port, String user, String pass) {
        runThread(() -> {
            try {
                JSch jsch = new JSch();
                session = jsch.getSession(user, host, port);
                session.setPassword(pass);
                session.setConfig("StrictHostKeyChecking", "no");
                session.connect(10000);

                channel = (ChannelShell) session.openChannel("shell");
                channel.setPtyType("vt100");
                channel.setPtySize(screenCols, screenRows,
                                   screenCols * 8, screenRows * 16);
                channel.setInputStream(null);
                toServer = channel.getOutputStream();
                InputStream fromServer = channel.getInputStream();
                channel.connect();

                connected = true;
                runOnUiThread(() -> setConnectedUi(true));
                pumpStream(fromServer);
            } catch (Exception e) {
                runOnUiThread(() -> appendLine("error: " + e.getMessage()));
                if (connected) disconnect();
            }
        });
    }

    /**
     * Reads up to 8192 bytes at a time into the shared screen under its lock. Redraws are limited
     * to one per 30 ms; a chunk arriving sooner waits 20 ms and redraws only if nothing further is
     * buffered, so the tail of a burst is still shown. E.g. with chunks at 0 and 10 ms, the first
     * redraws at once and the second after the 20 ms pause if the stream is idle.
     */
    private void pumpStream(InputStream fromServer) throws Exception {
        byte[] buf = new byte[8192];
        int len;
        long lastRender = 0;
        while (connected && (len = fromServer.read(buf)) != -1) {
            if (len == 0) continue;
            synchronized (screen) { screen.feed(buf, len); }
            long now = System.currentTimeMillis();
            // Throttle redraws; render early once the stream goes idle
            if (now - lastRender >= 30) {
                lastRender = now;
                terminalView.refresh();
            } else {
                Thread.sleep(20);
                if (fromServer.available() == 0) {
                    lastRender = System.currentTimeMillis();
                    terminalView.refresh();
                }
            }
        }
        // A final redraw shows bytes fed since the last throttled refresh.
        terminalView.refresh();
        // The host ended the session: close this side too.
        if (connected) disconnect();
        // Runs whenever the loop ends without an exception, whether the server closed the stream
        // or connected was cleared before the next read.
        runOnUiThread(() -> {
            appendLine("\ndisconnected.");
            setConnectedUi(false);
        });
    }

    /**
     * Status text is drawn into the terminal itself, and nothing happens before the first connect
     * creates a buffer. The line ends with CR only, leaving the cursor at column 0 of the same
     * row, and is encoded with the platform default charset.
     */
    private void appendLine(String line) {
        if (screen == null) return;
        synchronized (screen) {
            byte[] b = (line + "\r").getBytes();
            screen.feed(b, b.length);
        }
        terminalView.refresh();
    }

    /**
     * Closes any session before handing navigation to onClickHome.
     */
    private void leave() {
        if (connected) disconnect();
        onClickHome(null);
    }

    @Override public void onBackPressed() {
        // Back closes the settings panel first; only a second press leaves the screen.
        if (settingsPanel.getVisibility() == View.VISIBLE) { hideSettings(); return; }
        leave();
    }

    /**
     * connected is cleared first so the read loop stops at its next check. Channel, session and
     * telnet client are closed if present, and the UI update is posted because this may run on the
     * connection thread.
     */
    private void disconnect() {
        connected = false;
        if (channel != null) channel.disconnect();
        if (session != null) session.disconnect();
        if (telnet  != null) { try { telnet.disconnect(); } catch (Exception ignored) {} }
        telnet = null;
        runOnUiThread(() -> setConnectedUi(false));
    }

    /**
     * Starts a plain thread per call; any exception from r is printed and shown through
     * showErrorInThread.
     */
    @Override
    public void runThread(ThreadRunnable r) {
        new Thread(() -> {
            try { r.run(); }
            catch (Exception e) { e.printStackTrace(); showErrorInThread(e.getMessage()); }
        }).start();
    }

    /**
     * After disconnecting, shutdown lets already queued sends run but accepts no new ones.
     */
    @Override protected void onDestroy() { super.onDestroy(); disconnect(); sender.shutdown(); }
}
