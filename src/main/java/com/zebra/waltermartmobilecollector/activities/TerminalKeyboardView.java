package com.zebra.waltermartmobilecollector.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class TerminalKeyboardView extends LinearLayout
{
    // ── Palette ───────────────────────────────────────────────────────────────
    private static final int COL_KB_BG     = Color.parseColor("#0B0B14");
    private static final int COL_NORMAL    = Color.parseColor("#141420");
    private static final int COL_ACTION    = Color.parseColor("#0F1E14");
    private static final int COL_NAV       = Color.parseColor("#0C0C22");
    private static final int COL_ESC       = Color.parseColor("#1A0A0A");
    private static final int COL_CTRL      = Color.parseColor("#130C22");
    private static final int COL_SHIFT     = Color.parseColor("#10101E");
    private static final int COL_SHIFT_ON  = Color.parseColor("#302880");
    private static final int COL_SYM       = Color.parseColor("#0E1418");
    private static final int COL_TOGGLE_BAR= Color.parseColor("#080810");

    private static final int COL_TEXT_MAIN = Color.parseColor("#9ABCDC");
    private static final int COL_TEXT_DIM  = Color.parseColor("#506888");
    private static final int COL_TEXT_CTRL = Color.parseColor("#B89AE0");
    private static final int COL_TEXT_ESC  = Color.parseColor("#E07878");
    private static final int COL_TEXT_NAV  = Color.parseColor("#7EB8E8");
    private static final int COL_TEXT_ACT  = Color.parseColor("#70DDAA");

    // ── 3-page layout ─────────────────────────────────────────────────────────
    // Page 0: QWERTY + numbers
    // Page 1: Symbols + brackets
    // Page 2: F1-F12, arrows, Ctrl+keys
    private static final String[] PAGE_LABELS = { "▲   SYM   ▲", "▲   F1–F12 / SPECIAL   ▲", "▼   LETTERS   ▼" };
    private int currentPage = 0;

    // ── State ─────────────────────────────────────────────────────────────────
    private boolean shiftOn = false;
    private boolean ctrlOn  = false;
    private Button btnPageToggle;
    private Button shiftBtn, ctrlBtn;

    // ── Pages ─────────────────────────────────────────────────────────────────
    private LinearLayout pageMain, pageSym, pageFn;

    // ── Listener ──────────────────────────────────────────────────────────────
    public interface KeyListener { void onKey(String value); }
    private KeyListener keyListener;
    public void setKeyListener(KeyListener l) { this.keyListener = l; }

    // ── Constructors ──────────────────────────────────────────────────────────
    public TerminalKeyboardView(Context ctx) { super(ctx); build(); }
    public TerminalKeyboardView(Context ctx, AttributeSet attrs) { super(ctx, attrs); build(); }
    public TerminalKeyboardView(Context ctx, AttributeSet attrs, int defStyleAttr) { super(ctx, attrs, defStyleAttr); build(); }

    // ── Build ─────────────────────────────────────────────────────────────────
    private void build()
    {
        setOrientation(VERTICAL);
        setBackgroundColor(COL_KB_BG);

        // Page toggle bar — always visible
        btnPageToggle = makePageToggle();
        addView(btnPageToggle);

        // Three pages
        pageMain = new LinearLayout(getContext());
        pageMain.setOrientation(VERTICAL);
        buildMainPage(pageMain);
        addView(pageMain);

        pageSym = new LinearLayout(getContext());
        pageSym.setOrientation(VERTICAL);
        pageSym.setVisibility(GONE);
        buildSymPage(pageSym);
        addView(pageSym);

        pageFn = new LinearLayout(getContext());
        pageFn.setOrientation(VERTICAL);
        pageFn.setVisibility(GONE);
        buildFnPage(pageFn);
        addView(pageFn);
    }

    // ── Page toggle ───────────────────────────────────────────────────────────
    private Button makePageToggle()
    {
        Button b = new Button(getContext());
        b.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp(26)));
        b.setBackgroundColor(COL_TOGGLE_BAR);
        b.setText(PAGE_LABELS[0]);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        b.setTextColor(Color.parseColor("#3A5570"));
        b.setTypeface(Typeface.MONOSPACE);
        b.setPadding(0, 0, 0, 0);
        b.setAllCaps(false);
        b.setLetterSpacing(0.12f);
        b.setOnClickListener(v -> flipPage());
        return b;
    }

    private void flipPage()
    {
        currentPage = (currentPage + 1) % PAGE_LABELS.length;
        pageMain.setVisibility(currentPage == 0 ? VISIBLE : GONE);
        pageSym .setVisibility(currentPage == 1 ? VISIBLE : GONE);
        pageFn  .setVisibility(currentPage == 2 ? VISIBLE : GONE);
        btnPageToggle.setText(PAGE_LABELS[currentPage]);
    }

    // ── PAGE MAIN: QWERTY + numbers + backspace ───────────────────────────────
    private void buildMainPage(LinearLayout p)
    {
        // Row 1 — numbers  (Backspace at far right)
        p.addView(row(
                numKey('1','!'), numKey('2','@'), numKey('3','#'),
                numKey('4','$'), numKey('5','%'), numKey('6','^'),
                numKey('7','&'), numKey('8','*'), numKey('9','('),
                numKey('0',')'),
                key("⌫","\u007f",1.6f, COL_ACTION, COL_TEXT_ACT)
        ));

        // Row 2 — QWERTY
        p.addView(row(
                key("q","q"), key("w","w"), key("e","e"), key("r","r"), key("t","t"),
                key("y","y"), key("u","u"), key("i","i"), key("o","o"), key("p","p"),
                key("↵","\r",1.6f, COL_ACTION, COL_TEXT_ACT)
        ));

        // Row 3 — ASDF
        p.addView(row(
                key("a","a"), key("s","s"), key("d","d"), key("f","f"), key("g","g"),
                key("h","h"), key("j","j"), key("k","k"), key("l","l"),
                key(";",";"), key("'","'")
        ));

        // Row 4 — ZXCV + Shift
        p.addView(row(
                shiftKey(),
                key("z","z"), key("x","x"), key("c","c"), key("v","v"),
                key("b","b"), key("n","n"), key("m","m"),
                key(",",","), key(".","."), key("/","/")
        ));

        // Row 5 — Bottom bar  (Ctrl · Tab · Space · ← ↑ ↓ →)
        p.addView(row(
                ctrlKey(),
                key("Tab","\t",1.3f, COL_NAV, COL_TEXT_NAV),
                key("Space"," ",3.2f, COL_NORMAL, COL_TEXT_DIM),
                key("←","\u001b[D",1f, COL_NAV, COL_TEXT_NAV),
                key("↑","\u001b[A",1f, COL_NAV, COL_TEXT_NAV),
                key("↓","\u001b[B",1f, COL_NAV, COL_TEXT_NAV),
                key("→","\u001b[C",1f, COL_NAV, COL_TEXT_NAV)
        ));
    }

    // ── PAGE SYM: symbols + bracket keyboard ─────────────────────────────────
    private void buildSymPage(LinearLayout p)
    {
        // Row 1 — brackets & braces
        p.addView(row(
                key("(","(",1f, COL_SYM, COL_TEXT_MAIN),
                key(")",")",1f, COL_SYM, COL_TEXT_MAIN),
                key("[","[",1f, COL_SYM, COL_TEXT_MAIN),
                key("]","]",1f, COL_SYM, COL_TEXT_MAIN),
                key("{","{",1f, COL_SYM, COL_TEXT_MAIN),
                key("}","}",1f, COL_SYM, COL_TEXT_MAIN),
                key("<","<",1f, COL_SYM, COL_TEXT_MAIN),
                key(">",">",1f, COL_SYM, COL_TEXT_MAIN),
                key("↵","\r",1.6f, COL_ACTION, COL_TEXT_ACT)
        ));

        // Row 2 — operators & specials
        p.addView(row(
                key("+","+",1f, COL_SYM, COL_TEXT_MAIN),
                key("-","-",1f, COL_SYM, COL_TEXT_MAIN),
                key("*","*",1f, COL_SYM, COL_TEXT_MAIN),
                key("/","/",1f, COL_SYM, COL_TEXT_MAIN),
                key("=","=",1f, COL_SYM, COL_TEXT_MAIN),
                key("%","%",1f, COL_SYM, COL_TEXT_MAIN),
                key("^","^",1f, COL_SYM, COL_TEXT_MAIN),
                key("~","~",1f, COL_SYM, COL_TEXT_MAIN),
                key("⌫","\u007f",1.6f, COL_ACTION, COL_TEXT_ACT)
        ));

        // Row 3 — more symbols
        p.addView(row(
                key("|","|",1f, COL_SYM, COL_TEXT_MAIN),
                key("\\","\\",1f, COL_SYM, COL_TEXT_MAIN),
                key("&","&",1f, COL_SYM, COL_TEXT_MAIN),
                key("!","!",1f, COL_SYM, COL_TEXT_MAIN),
                key("?","?",1f, COL_SYM, COL_TEXT_MAIN),
                key("@","@",1f, COL_SYM, COL_TEXT_MAIN),
                key("#","#",1f, COL_SYM, COL_TEXT_MAIN),
                key("$","$",1f, COL_SYM, COL_TEXT_MAIN),
                key("_","_",1f, COL_SYM, COL_TEXT_MAIN),
                key("`","`",1f, COL_SYM, COL_TEXT_MAIN)
        ));

        // Row 4 — quotes & extras + Tab + Esc
        p.addView(row(
                key("\"","\"",1f, COL_SYM, COL_TEXT_MAIN),
                key("'","'",1f, COL_SYM, COL_TEXT_MAIN),
                key("`","`",1f, COL_SYM, COL_TEXT_MAIN),
                key(",",",",1f, COL_SYM, COL_TEXT_MAIN),
                key(".","."),
                key(";",";",1f, COL_SYM, COL_TEXT_MAIN),
                key(":",":",1f, COL_SYM, COL_TEXT_MAIN),
                key("Tab","\t",1.4f, COL_NAV, COL_TEXT_NAV),
                key("Esc","\u001b",1.4f, COL_ESC, COL_TEXT_ESC)
        ));

        // Row 5 — Space + arrows
        p.addView(row(
                key("Space"," ",3.5f, COL_NORMAL, COL_TEXT_DIM),
                key("←","\u001b[D",1f, COL_NAV, COL_TEXT_NAV),
                key("↑","\u001b[A",1f, COL_NAV, COL_TEXT_NAV),
                key("↓","\u001b[B",1f, COL_NAV, COL_TEXT_NAV),
                key("→","\u001b[C",1f, COL_NAV, COL_TEXT_NAV)
        ));
    }

    // ── PAGE FN: F1-F12, nav cluster, Ctrl+combos ─────────────────────────────
    private void buildFnPage(LinearLayout p)
    {
        // Row 1 — F1-F6
        p.addView(row(
                key("ESC","\u001b",1.4f, COL_ESC, COL_TEXT_ESC),
                key("F1","\u001bOP"),
                key("F2","\u001bOQ"),
                key("F3","\u001bOR"),
                key("F4","\u001bOS"),
                key("F5","\u001b[15~"),
                key("F6","\u001b[17~")
        ));

        // Row 2 — F7-F12
        p.addView(row(
                key("F7","\u001b[18~"),
                key("F8","\u001b[19~"),
                key("F9","\u001b[20~"),
                key("F10","\u001b[21~"),
                key("F11","\u001b[23~"),
                key("F12","\u001b[24~")
        ));

        // Row 3 — Navigation cluster
        p.addView(row(
                key("Home","\u001b[1~",1.2f, COL_NAV, COL_TEXT_NAV),
                key("End","\u001b[4~",1.2f, COL_NAV, COL_TEXT_NAV),
                key("PgUp","\u001b[5~",1.2f, COL_NAV, COL_TEXT_NAV),
                key("PgDn","\u001b[6~",1.2f, COL_NAV, COL_TEXT_NAV),
                key("Ins","\u001b[2~",1.2f, COL_NAV, COL_TEXT_NAV),
                key("Del","\u001b[3~",1.2f, COL_NAV, COL_TEXT_NAV)
        ));

        // Row 4 — Arrow cluster (larger, centered)
        LinearLayout arrowRow = new LinearLayout(getContext());
        arrowRow.setOrientation(HORIZONTAL);
        arrowRow.setGravity(Gravity.CENTER);
        arrowRow.setLayoutParams(rowParams());
        arrowRow.addView(key("←","\u001b[D",1.2f, COL_NAV, COL_TEXT_NAV));
        arrowRow.addView(key("↑","\u001b[A",1.2f, COL_NAV, COL_TEXT_NAV));
        arrowRow.addView(key("↓","\u001b[B",1.2f, COL_NAV, COL_TEXT_NAV));
        arrowRow.addView(key("→","\u001b[C",1.2f, COL_NAV, COL_TEXT_NAV));
        p.addView(arrowRow);

        // Row 5 — Ctrl+ shortcuts
        p.addView(row(
                key("^C","\u0003",1.2f, COL_CTRL, COL_TEXT_CTRL),
                key("^Z","\u001a",1.2f, COL_CTRL, COL_TEXT_CTRL),
                key("^D","\u0004",1.2f, COL_CTRL, COL_TEXT_CTRL),
                key("^A","\u0001",1.2f, COL_CTRL, COL_TEXT_CTRL),
                key("^E","\u0005",1.2f, COL_CTRL, COL_TEXT_CTRL),
                key("^L","\f",1.2f, COL_CTRL, COL_TEXT_CTRL),
                key("^U","\u0015",1.2f, COL_CTRL, COL_TEXT_CTRL),
                key("^W","\u0017",1.2f, COL_CTRL, COL_TEXT_CTRL),
                key("^R","\u0012",1.2f, COL_CTRL, COL_TEXT_CTRL)
        ));
    }

    // ── Key factories ─────────────────────────────────────────────────────────
    private Button key(String label, String seq) { return key(label, seq, 1f, COL_NORMAL, COL_TEXT_MAIN); }

    private Button key(String label, String seq, float weight, int bgColor, int textColor)
    {
        Button b = new Button(getContext());
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
        lp.setMargins(2, 2, 2, 2);
        b.setLayoutParams(lp);
        b.setText(label);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        b.setTextColor(textColor);
        b.setTypeface(Typeface.MONOSPACE);
        b.setBackgroundColor(bgColor);
        b.setPadding(0, 0, 0, 0);
        b.setMinWidth(0); b.setMinHeight(0);
        b.setAllCaps(false);
        b.setLetterSpacing(0.05f);
        b.setOnClickListener(v ->
        {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            String out = seq;
            if      (ctrlOn && seq.length() == 1) { char c = Character.toUpperCase(seq.charAt(0)); if (c >= 'A' && c <= 'Z') out = String.valueOf((char)(c - 64)); ctrlOn = false; refreshCtrlButton(); }
            else if (shiftOn && seq.length() == 1) { char c = seq.charAt(0); if (c >= 'a' && c <= 'z') out = String.valueOf((char)(c - 32)); shiftOn = false; refreshShiftButton(); }
            if (keyListener != null) keyListener.onKey(out);
        });
        return b;
    }

    // Dual-label number key: shifted symbol on top, digit below; shift sends the symbol, ctrl is cleared and the digit sent
    private Button numKey(char digit, char symbol)
    {
        Button b = new Button(getContext());
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        lp.setMargins(2, 2, 2, 2);
        b.setLayoutParams(lp);
        b.setText(symbol + "\n" + digit);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        b.setTextColor(COL_TEXT_MAIN);
        b.setTypeface(Typeface.MONOSPACE);
        b.setBackgroundColor(COL_NORMAL);
        b.setPadding(0, 0, 0, 0);
        b.setMinWidth(0); b.setMinHeight(0);
        b.setAllCaps(false);
        b.setLineSpacing(0f, 0.85f);
        b.setOnClickListener(v ->
        {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            String out;
            if      (shiftOn) { out = String.valueOf(symbol); shiftOn = false; refreshShiftButton(); }
            else if (ctrlOn)  { out = String.valueOf(digit);  ctrlOn  = false; refreshCtrlButton();  }
            else out = String.valueOf(digit);
            if (keyListener != null) keyListener.onKey(out);
        });
        return b;
    }

    // Shift / Ctrl latch buttons
    private Button shiftKey()
    {
        shiftBtn = key("⇧", "", 1.5f, COL_SHIFT, COL_TEXT_MAIN);
        shiftBtn.setOnClickListener(v ->
        {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            shiftOn = !shiftOn;
            refreshShiftButton();
        });
        return shiftBtn;
    }
    private void refreshShiftButton() { if (shiftBtn == null) return; shiftBtn.setBackgroundColor(shiftOn ? COL_SHIFT_ON : COL_SHIFT); shiftBtn.setTextColor(shiftOn ? Color.WHITE : COL_TEXT_MAIN); }

    private Button ctrlKey()
    {
        ctrlBtn = key("Ctrl", "", 1.2f, COL_CTRL, COL_TEXT_CTRL);
        ctrlBtn.setOnClickListener(v -> { v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP); ctrlOn = !ctrlOn; refreshCtrlButton(); });
        return ctrlBtn;
    }
    private void refreshCtrlButton() { if (ctrlBtn == null) return; ctrlBtn.setBackgroundColor(ctrlOn ? Color.parseColor("#5018A0") : COL_CTRL); ctrlBtn.setTextColor(ctrlOn ? Color.WHITE : COL_TEXT_CTRL); }

    // ── Layout helpers ────────────────────────────────────────────────────────
    private LinearLayout row(View... keys)
    {
        LinearLayout r = new LinearLayout(getContext());
        r.setOrientation(HORIZONTAL);
        r.setLayoutParams(rowParams());
        for (View k : keys) r.addView(k);
        return r;
    }
    private LayoutParams rowParams()
    {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, dp(38));
        lp.setMargins(2, 1, 2, 1);
        return lp;
    }
    private int dp(int v) { return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics())); }
}
