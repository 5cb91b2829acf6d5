/*
 * Renders a shared screen buffer as a fixed-cell monospace grid and turns hardware key presses
 * into characters and terminal escape sequences for a key callback. onSizeChanged sets the font
 * size from the view width, derives the cell size and column and row counts, and reports any
 * change through the size callback. onDraw then fetches the grids and cursor under the buffer's
 * monitor and paints each cell. setConnected gates key handling and cursor drawing, and it starts
 * or stops a blink loop on the main looper, which onDetachedFromWindow also stops. The soft
 * keyboard is kept closed by dismissing it on touch and by never offering an input connection.
 */
package com.zebra.waltermartmobilecollector.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * Custom View that renders a ScreenBuffer as a monospace character grid,
 * with reverse-video cells and a blinking cursor.
 *
 * Row-depth fade: the header row and the rows next to the cursor are
 * brightest; rows further away fade to mid, then to dim.
 */
public class TerminalView extends View {

    // ── Callback interfaces ───────────────────────────────────────────────────
    public interface SizeCallback { void onTerminalSized(int cols, int rows); }
    /**
     * Called only while connected and with a callback set. Arrow, Escape and function keys arrive
     * as escape strings through onEscapeSequence, not through onChar.
     */
    public interface KeyCallback {
        void onChar(char c);
        void onBackspace();
        void onEnter();
        void onEscapeSequence(String seq);
    }

    private SizeCallback sizeCallback;
    private KeyCallback  keyCallback;

    // ── Buffer / dimensions ───────────────────────────────────────────────────
    private SSHTerminalActivity.ScreenBuffer buffer;
    /**
     * These defaults hold until the first onSizeChanged with a measurable font. After that they
     * are never below 20 columns and 8 rows.
     */
    private int cols = 80;
    private int rows = 24;

    // ── Theme palette ─────────────────────────────────────────────────────────
    private static final int COL_BG           = 0xFF09090E;
    private static final int COL_TEXT_BRIGHT  = 0xFFD0ECFF;
    private static final int COL_TEXT_MID     = 0xFFB8D8F0;
    private static final int COL_TEXT_DIM     = 0xFF4A6A88;
    private static final int COL_CURSOR       = 0xFF00D4B8;
    private static final int COL_CURSOR_TEXT  = 0xFF09090E;
    private static final int COL_REV_BG       = 0xFF3D4AC8;
    private static final int COL_REV_TEXT     = 0xFF09090E;

    // Rows within this distance of the cursor row use the mid text colour
    private static final int FOCAL_BAND = 6;

    // Radial centre bloom colours (faint, translucent)
    private static final int COL_BLOOM_CENTRE = 0x2E1E2878;
    private static final int COL_BLOOM_EDGE   = Color.TRANSPARENT;

    private final Paint paintBright = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintMid    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDim    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintRevText= new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCursor = new Paint();
    private final Paint paintCurTxt = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintRevBg  = new Paint();
    private final Paint paintBg     = new Paint();
    private final Paint paintBloom  = new Paint();   // radial centre bloom
    private final RectF cursorRect = new RectF();

    /**
     * These stay zero until onSizeChanged measures the font. cellW is the advance of "M", cellH is
     * the font height plus 1.5 px, and baseline is the offset from a cell's top down to the text
     * baseline.
     */
    private float cellW = 0;
    private float cellH = 0;
    private float baseline = 0;

    private boolean connected = false;

    // ── Cursor blink ──────────────────────────────────────────────────────────
    private boolean cursorVisible = true;
    /**
     * Bound to the main looper, so the blink toggle and invalidate run on the UI thread whatever
     * thread calls setConnected.
     */
    private final Handler blinkHandler = new Handler(Looper.getMainLooper());
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            cursorVisible = !cursorVisible;
            invalidate();
            // The runnable reschedules itself, so the cursor toggles every 530 ms until
            // removeCallbacks runs in setConnected(false) or onDetachedFromWindow.
            blinkHandler.postDelayed(this, 530);
        }
    };

    // ── Constructors ──────────────────────────────────────────────────────────
    public TerminalView(Context ctx) { super(ctx); init(); }
    public TerminalView(Context ctx, AttributeSet attrs) { super(ctx, attrs); init(); }
    public TerminalView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle); init();
    }

    private void init() {
        // Being focusable lets onKeyDown receive hardware keys even without an input connection.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        paintBg.setColor(COL_BG);
        paintBg.setStyle(Paint.Style.FILL);

        paintRevBg.setColor(COL_REV_BG);
        paintRevBg.setStyle(Paint.Style.FILL);

        paintCursor.setColor(COL_CURSOR);
        paintCursor.setStyle(Paint.Style.FILL);

        setupTextPaint(paintBright, COL_TEXT_BRIGHT);
        setupTextPaint(paintMid,    COL_TEXT_MID);
        setupTextPaint(paintDim,    COL_TEXT_DIM);
        setupTextPaint(paintRevText,COL_REV_TEXT);
        setupTextPaint(paintCurTxt, COL_CURSOR_TEXT);
    }

    private void setupTextPaint(Paint p, int color) {
        // A monospace face gives every glyph the same advance, so drawing at x = column * cellW
        // keeps the columns aligned.
        p.setTypeface(Typeface.MONOSPACE);
        p.setColor(color);
        p.setSubpixelText(true);
        p.setHinting(Paint.HINTING_ON);
    }

    public void setBuffer(SSHTerminalActivity.ScreenBuffer buf) {
        // onDraw synchronizes on this object, so code that writes to the buffer should lock the
        // same object to get a consistent frame.
        this.buffer = buf;
        invalidate();
    }

    public void setKeyListener(KeyCallback cb) { keyCallback = cb; }
    public void setSizeCallback(SizeCallback cb) { sizeCallback = cb; }

    public void setConnected(boolean c) {
        connected = c;
        if (c) {
            requestFocus();
            // Removing any pending run before posting keeps repeated setConnected(true) calls from
            // starting a second loop, which would double the toggle rate.
            blinkHandler.removeCallbacks(blinkRunnable);
            blinkHandler.post(blinkRunnable);
        } else {
            blinkHandler.removeCallbacks(blinkRunnable);
        }
        // Runs in both states, so connecting or disconnecting never leaves the keyboard open.
        hideSoftKeyboard();
        invalidate();
    }

    /**
     * Posting invalidate through the view's queue lets refresh be called from a non-UI thread.
     */
    public void refresh() { post(this::invalidate); }

    // Prevent the Zebra / Android soft keyboard from opening:
    // intercept ACTION_UP and immediately dismiss the IME, and never
    // return an InputConnection so the system cannot target us as a text field.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acting only on release means a tap refocuses the view and closes the keyboard once, not
        // on every move event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            hideSoftKeyboard();
        }
        // Returning true for every action keeps this view as the receiver of the whole gesture.
        return true; // consume all touch events — don't forward to parent/IME
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Return null so the Zebra IME cannot target this view as a text field.
        // All input arrives via onKeyDown() instead.
        return null;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When disconnected or without a callback, keys fall through to default View handling
        // instead of being swallowed.
        if (keyCallback == null || !connected) return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                keyCallback.onBackspace(); return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                keyCallback.onEnter(); return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // The arrow keys send the cursor-key sequences ESC [ A to D. F1 to F4 use the ESC
                // O P to S form, while F5 and F10 use the ESC [ n ~ form.
                keyCallback.onEscapeSequence("\u001b[A"); return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyCallback.onEscapeSequence("\u001b[B"); return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyCallback.onEscapeSequence("\u001b[C"); return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyCallback.onEscapeSequence("\u001b[D"); return true;
            case KeyEvent.KEYCODE_ESCAPE:
                keyCallback.onEscapeSequence("\u001b"); return true;
            case KeyEvent.KEYCODE_F1:
                keyCallback.onEscapeSequence("\u001bOP"); return true;
            case KeyEvent.KEYCODE_F2:
                keyCallback.onEscapeSequence("\u001bOQ"); return true;
            case KeyEvent.KEYCODE_F3:
                keyCallback.onEscapeSequence("\u001bOR"); return true;
            case KeyEvent.KEYCODE_F4:
                keyCallback.onEscapeSequence("\u001bOS"); return true;
            case KeyEvent.KEYCODE_F5:
                keyCallback.onEscapeSequence("\u001b[15~"); return true;
            case KeyEvent.KEYCODE_F10:
                keyCallback.onEscapeSequence("\u001b[21~"); return true;
        }
        // getUnicodeChar returns 0 for keys with no printable character, and those go to the
        // default handler.
        int u = event.getUnicodeChar();
        if (u > 0) { keyCallback.onChar((char) u); return true; }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // Example: with density 2 and w = 1080, the bounds are 26 px and 32 px and 1080 / 38 is
        // about 28.4, so the text size is 28.4 px. A 600 px view gives 15.8, which is clamped up
        // to 26.
        float density = getResources().getDisplayMetrics().density;
        // Font target: 13–16 dp based on view width
        float textSizePx = Math.max(13 * density, Math.min(16 * density, w / 38f));
        for (Paint p : new Paint[]{paintBright, paintMid, paintDim, paintRevText, paintCurTxt}) {
            p.setTextSize(textSizePx);
        }

        // In a monospace face the width of "M" equals every glyph's advance, so it serves as the
        // cell width.
        cellW = paintMid.measureText("M");
        Paint.FontMetrics fm = paintMid.getFontMetrics();
        // ascent is negative, so descent - ascent is the full glyph height. Setting baseline to
        // -ascent puts the tallest glyph's top at the cell's top edge.
        cellH = (fm.descent - fm.ascent) + 1.5f;
        baseline = -fm.ascent;

        if (cellW > 0 && cellH > 0 && w > 0 && h > 0) {
            // Example: if cellW were 17 px on a 1080 px view, floor(63.5) gives 63 columns. The
            // floors of 20 and 8 can make the grid wider or taller than a very small view.
            int newCols = Math.max(20, (int) Math.floor(w / cellW));
            int newRows = Math.max(8,  (int) Math.floor(h / cellH));
            // The size callback fires only when the grid dimensions actually change, so relayouts
            // at the same size do not notify it again.
            if (newCols != cols || newRows != rows) {
                cols = newCols;
                rows = newRows;
                if (sizeCallback != null) sizeCallback.onTerminalSized(cols, rows);
            }
        }

        // Radial centre bloom
        if (w > 0 && h > 0) {
            float cx = w * 0.5f;
            // The bloom is centred horizontally and sits at 45% of the height.
            float cy = h * 0.45f;   // slightly above centre
            // The radius is 60% of the larger side. With CLAMP, everything beyond the radius gets
            // the transparent edge colour.
            float radius = Math.max(w, h) * 0.60f;
            RadialGradient shader = new RadialGradient(
                    cx, cy, radius, COL_BLOOM_CENTRE, COL_BLOOM_EDGE,
                    Shader.TileMode.CLAMP);
            paintBloom.setShader(shader);
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // ── Rendering ─────────────────────────────────────────────────────────────
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();

        // Background
        canvas.drawRect(0, 0, w, h, paintBg);

        // The background is still painted when no buffer is set, so the view shows a blank themed
        // screen.
        if (buffer == null) return;

        char[][] chars; boolean[][] rev;
        int curRow, curCol;
        // The grid references and the cursor position are fetched together under the buffer's
        // monitor, so they come from the same locked moment.
        synchronized (buffer) {
            chars = buffer.getCharGrid();
            rev   = buffer.getRevGrid();
            curRow = buffer.getCursorRow();
            curCol = buffer.getCursorCol();
        }

        // Radial centre bloom (drawn behind all text)
        if (paintBloom.getShader() != null) {
            canvas.drawRect(0, 0, w, h, paintBloom);
        }

        // Bounding by both rows and chars.length (and cols and chars[r].length below) clips a
        // buffer larger than the view and avoids indexing past a smaller one.
        for (int r = 0; r < rows && r < chars.length; r++) {
            float y = r * cellH;

            // ── Row-depth: rows near the cursor are bright, far rows are dim ──
            Paint rowPaint = rowTextPaint(r, curRow);

            for (int c = 0; c < cols && c < chars[r].length; c++) {
                float x = c * cellW;
                char ch = chars[r][c];

                // The cursor cell is drawn only when connected and in the visible blink phase. It
                // takes precedence over reverse video on the same cell.
                boolean isCursor = connected && cursorVisible && r == curRow && c == curCol;
                boolean isRev    = rev[r][c];

                if (isCursor) {
                    cursorRect.set(x, y, x + cellW, y + cellH);
                    // Rounded cursor (softer)
                    canvas.drawRoundRect(cursorRect, 2f, 2f, paintCursor);
                    // Spaces skip drawText, because the filled background already shows the cell.
                    if (ch != ' ') canvas.drawText(String.valueOf(ch), x, y + baseline, paintCurTxt);

                } else if (isRev) {
                    // The shared cursorRect is reused for reverse cells, so no rectangle is
                    // allocated per cell during drawing.
                    cursorRect.set(x, y, x + cellW, y + cellH);
                    canvas.drawRect(cursorRect, paintRevBg);
                    if (ch != ' ') canvas.drawText(String.valueOf(ch), x, y + baseline, paintRevText);

                } else {
                    if (ch != ' ') canvas.drawText(String.valueOf(ch), x, y + baseline, rowPaint);
                }
            }
        }
    }

    /**
     * Returns the appropriate text Paint for row {@code row} given that the
     * cursor is on {@code cursorRow}.
     *
     * The top row and rows within one row of the cursor are bright.
     * Rows within FOCAL_BAND of the cursor are mid; more distant rows are dim.
     */
    private Paint rowTextPaint(int row, int cursorRow) {
        // Header row is always bright
        if (row == 0) return paintBright;
        // Example: with the cursor on row 10, rows 9 to 11 are bright, rows 4 to 8 and 12 to 16
        // are mid, and all other rows are dim. Row 0 returns bright before this check.
        int dist = Math.abs(row - cursorRow);
        if (dist <= 1)          return paintBright;
        if (dist <= FOCAL_BAND) return paintMid;
        return paintDim;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the blink loop here keeps the main-looper handler from reposting and
        // invalidating a view that is no longer attached.
        blinkHandler.removeCallbacks(blinkRunnable);
    }
}
