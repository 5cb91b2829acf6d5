package com.zebra.waltermartmobilecollector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The VT100 rules of the terminal's screen buffer, on a 4-row, 10-column screen. */
public class ScreenBufferTest {
    private final SSHTerminalActivity.ScreenBuffer screen = new SSHTerminalActivity.ScreenBuffer(4, 10);

    private void feed(String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        screen.feed(b, b.length);
    }

    private void assertCursor(int row, int col) {
        assertEquals(row + "," + col, screen.getCursorRow() + "," + screen.getCursorCol());
    }

    @Test
    public void movesTheCursorAndErases() {
        feed("\u001b[3;5H");
        assertCursor(2, 4);
        feed("\u001b[A\u001b[2C");
        assertCursor(1, 6);
        feed("\u001b[9B\u001b[99D");
        assertCursor(3, 0);
        feed("\u001b[H\u001b[0;0f");
        assertCursor(0, 0);
        feed("\u001b[4G\u001b[2d\u001b[s\u001b[H\u001b[u");
        assertCursor(1, 3);
        feed("\u001b7\u001b[4;10H\u001b8");
        assertCursor(1, 3);

        feed("\u001b[Habcdefghij\r\nklmnopqrst\r\nuvwxyz");
        feed("\u001b[1;4H\u001b[K\u001b[2;3H\u001b[1K\u001b[3;2H\u001b[2K");
        assertEquals("abc\n   nopqrst", screen.render());

        feed("\u001b[Habcdefghij\r\nklmnopqrst\r\nuvwxyz\u001b[2;5H\u001b[J");
        assertEquals("abcdefghij\nklmn", screen.render());
        feed("\u001b[2;1H\u001b[1J");
        assertEquals("\n lmn", screen.render());
        feed("\u001b[2J");
        assertEquals("", screen.render());
        assertCursor(1, 0);
    }

    @Test
    public void wrapsAtTheLastColumnAndScrollsAtTheBottom() {
        feed("0123456789");
        assertCursor(0, 10);
        feed("\r");
        assertCursor(0, 0);
        feed("\u001b[10GXY");
        assertEquals("012345678X\nY", screen.render());

        feed("\tT\bU\u0001");
        assertEquals("012345678X\nY       U", screen.render());
        feed("\r\nthree\r\nfour\r\nfive");
        assertEquals("Y       U\nthree\nfour\nfive", screen.render());
        assertCursor(3, 4);

        feed("\u001bc\u001bMtop\u001bEnext\u001bDx");
        assertEquals("top\nnext\n    x", screen.render());
    }

    @Test
    public void drawsReverseVideoUntilItIsReset() {
        feed("a\u001b[1;7mbc\u001b[27md\u001b[7me\u001b[0mf\u001b[7mg\u001b[mh");
        boolean[] row = screen.getRevGrid()[0];
        assertEquals("abcdefgh", screen.render());
        assertEquals("FTTFTFTF", flags(row, 8));

        feed("\u001b[7m\u001b[1;3H\u001b[K");
        assertEquals("FTFFFFFFFF", flags(screen.getRevGrid()[0], 10));
        feed("\u001b[4;1H\n");
        assertEquals("FFFFFFFFFF", flags(screen.getRevGrid()[3], 10));
        feed("z");
        assertTrue(screen.getRevGrid()[3][0]);
        assertFalse(screen.getRevGrid()[2][0]);
    }

    @Test
    public void completesEscapeSequencesSplitAcrossReads() {
        feed("A\u001b");
        feed("[");
        feed("2");
        feed(";4");
        assertEquals("A", screen.render());
        feed("HB\u001b]0;title\r\nstill the title");
        assertEquals("A\n   B", screen.render());
        feed("\u0007C\u001b(");
        feed("BD\u001b");
        feed("[1;7mE\u001b[0mF");
        assertEquals("A\n   BCDEF", screen.render());
        assertTrue(screen.getRevGrid()[1][6]);
        assertFalse(screen.getRevGrid()[1][7]);
        feed("\u001b]2;title\u001b\\G");
        assertEquals("A\n   BCDEFG", screen.render());
    }

    private static String flags(boolean[] row, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(row[i] ? 'T' : 'F');
        return sb.toString();
    }
}
