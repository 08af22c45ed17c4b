/*
 * Checks HFont against the shipped "/font" resource inside headless MicroEmulator: shades,
 * metrics, wrapping, anchored and boxed drawing, scroll flags, accented letters and the shared
 * string cache. Each test starts from a fresh cache and a font with two shades. Pixel checks draw
 * into 80x40 images and test which rows or columns differ from the fill colour, not exact glyph
 * shapes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// HFont with the shipped font: 'H' 8 px wide, 'e' and 'a' 7, space 3, char spacing 1, line 16
public class HFontTest
{
    /**
     * Flag bits in drawText's result, above the height (low 10 bits) and the width (from bit 10).
     */
    private static final int CANSCROLLUP = 0x00200000;
    private static final int CANSCROLLDOWN = 0x00400000;
    /**
     * Rows are {background, foreground}; shade id 1 picks the first row and id 2 the second.
     */
    private static final int[][] COLS = { {0xFFFFFF, 0x000000}, {0x000000, 0xFF0000} };

    private HFont font;

    @BeforeClass
    public static void startEmulator()
    {
        Emulator.start(null);
    }

    @Before
    public void loadFont()
    {
        // Resets the cache to 16 entries and 0x800 bytes, so buffers cached by one test never
        // reach the next.
        HFont.cacheInit(16, 0x800);
        font = new HFont("/font", COLS);
    }

    private static Image blank(int bg)
    {
        // 80 wide to match the divisor used by inkRows and inkColumns.
        Image img = Image.createImage(80, 40);
        Graphics g = img.getGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, 80, 40);
        return img;
    }

    private int[] draw(HFont f, String s, int bg)
    {
        Image img = blank(bg);
        f.drawString(img.getGraphics(), s, 10, 10, 0);
        return Emulator.pixels(img);
    }

    // the rows of an 80-wide image that hold anything but bg
    private static boolean[] inkRows(int[] px, int bg)
    {
        // 3200 pixels / 80 = 40 rows; pixel i lies in row i / 80.
        boolean[] rows = new boolean[px.length / 80];
        for(int i = 0; i < px.length; i++)
            if(px[i] != bg) rows[i / 80] = true;
        return rows;
    }

    // first and last column holding anything but bg, {-1, -1} for none
    private static int[] inkColumns(int[] px, int bg)
    {
        int[] span = {-1, -1};
        for(int i = 0; i < px.length; i++)
            if(px[i] != bg)
            {
                int x = i % 80;
                if(span[0] == -1 || x < span[0]) span[0] = x;
                if(x > span[1]) span[1] = x;
            }
        return span;
    }

    @Test
    public void fontLoadsPlainAndInShadesAndEachShadeTakesItsColours()
    {
        // the plain font draws its own white glyphs
        assertTrue(Emulator.count(draw(new HFont("/font"), "H", 0), 0xFFFFFF) > 0);

        font.setCurrentColor(1); // black on white: full ink black, edges towards white
        int[] px = draw(font, "He", 0xFFFFFF);
        assertTrue(Emulator.count(px, 0x000000) > 10);
        for(int i = 0; i < px.length; i++)
            assertTrue((px[i] >> 16) == (px[i] & 0xFF)); // greys only

        font.setCurrentColor(2); // red on black: full ink 0xFE0000, no green or blue anywhere
        px = draw(font, "He", 0x000000);
        assertTrue(Emulator.count(px, 0xFE0000) > 10);
        for(int i = 0; i < px.length; i++)
            assertEquals(0, px[i] & 0xFFFF);

        font.setCurrentColor(7); // out of range: the font's own colours
        assertTrue(Emulator.count(draw(font, "H", 0), 0xFFFFFF) > 0);
        assertEquals(0, Emulator.count(draw(font, "H", 0), 0xFE0000));
    }

    @Test
    public void measuresFromTheShippedMetrics()
    {
        // One line is 16 px tall.
        assertEquals(16, font.getHeight());
        // 'H' is 8 px plus 1 px of spacing.
        assertEquals(9, font.charWidth('H'));
        // Spacing falls only between letters, so "He" is 8 + 1 + 7 = 16, with none after the last
        // letter.
        assertEquals(8 + 1 + 7, font.stringWidth("He"));
        assertEquals(0, font.stringWidth(""));
        // the widest line, not the first
        assertEquals(8 + 1 + 8 + 1 + 8, font.getMaxWidth(font.getFromString("e\nHHH")));
        // 'é' is as wide as 'e'; a letter with no glyph adds nothing
        assertEquals(font.stringWidth("e"), font.stringWidth("\u00e9"));
        assertEquals(font.stringWidth("e"), font.stringWidth("e\u00f1"));
        // 9 + 9 reach 18, and the third H would reach 27
        assertEquals(2, font.getSubstringIndexForWidth("HHHH", 20));
        // A newline ends the measured part at index 1, however much width is left.
        assertEquals(1, font.getSubstringIndexForWidth("H\nHHH", 100));

        // Returns the new line height, 16 + 2.
        assertEquals(18, font.setLineSpacing(2));
        assertEquals(18, font.getHeight());
        // After this call the test expects 'H' to be 10 wide and "He" 17, one more than before.
        font.setCharSpacing(1);
        assertEquals(9 + 1 + 8 + 1 - 2, font.stringWidth("He"));
        assertEquals(10, font.charWidth('H'));
    }

    @Test
    public void wrapsAtSpacesIntoLines()
    {
        // "aaa " is 32 wide, so at 40 each word takes a line
        byte[] b = font.getFromString("aaa aaa aaa");
        // Buffers carry 4 leading bytes, so b[4 + 3] and b[4 + 7] are the two spaces, now turned
        // into 0x0D breaks.
        assertEquals(3, font.doLinebreaks(b, 40));
        assertEquals(0x0D, b[4 + 3]);
        assertEquals(0x0D, b[4 + 7]);
        assertEquals(3, font.doLinebreaks(b, 40)); // same width: kept
        // a wider wrap takes the old breaks out
        assertEquals(1, font.doLinebreaks(b, 1000));
        for(int i = 4; i < b.length; i++)
            assertTrue(b[i] != 0x0D);
        // A buffer holding only its 4 leading bytes has no text and no lines.
        assertEquals(0, font.doLinebreaks(new byte[4], 40));
    }

    @Test
    public void neverBreaksBeforePunctuation()
    {
        // breaking at the last space would start a line with "!": the break goes one word earlier
        byte[] b = font.getFromString("aaa aa !");
        // At 50 px "aaa aa" would fit on one line, but then "!" would start the second line, so
        // the break moves to the first space and the later space stays.
        assertEquals(2, font.doLinebreaks(b, 50));
        assertEquals(0x0D, b[4 + 3]);
        assertEquals(' ', b[4 + 6]);
    }

    @Test
    public void drawsTextAtItsAnchorAndReportsItsSize()
    {
        Image img = blank(0);
        Graphics g = img.getGraphics();
        int ret = font.drawText(g, font.getFromString("He"), 10, 5, -1, -1, 0, 0);
        // Height 16 in the low bits and width 17 above them: the drawn width includes the trailing
        // spacing that stringWidth leaves out.
        assertEquals(16, ret & 0x3FF);
        assertEquals(8 + 1 + 7 + 1, ret >> 10);
        int[] cols = inkColumns(Emulator.pixels(img), 0);
        // With anchor 0 the ink starts at x 10 and stays within the 16 px width.
        assertTrue(cols[0] >= 10 && cols[1] < 10 + 16);

        img = blank(0);
        font.drawString(img.getGraphics(), "He", 60, 5, Graphics.TOP | Graphics.RIGHT);
        cols = inkColumns(Emulator.pixels(img), 0);
        // With a RIGHT anchor the ink ends left of x 60.
        assertTrue(cols[1] < 60 && cols[0] >= 60 - 16);

        img = blank(0);
        font.drawString(img.getGraphics(), "He", 40, 5, Graphics.TOP | Graphics.HCENTER);
        cols = inkColumns(Emulator.pixels(img), 0);
        // With HCENTER the text, about 17 px wide, starts 6 to 8 px left of x 40.
        assertTrue(cols[0] >= 40 - 8 && cols[0] <= 40 - 6 && cols[1] < 40 + 8);

        img = blank(0);
        // With a BOTTOM anchor the 16 px line ends at y 30, so rows 30 to 39 stay blank and row 20
        // holds ink.
        assertEquals(8 + 1 + 7 + 1, font.drawString(img.getGraphics(), "He", 10, 30, Graphics.BOTTOM | Graphics.LEFT));
        boolean[] rows = inkRows(Emulator.pixels(img), 0);
        for(int y = 30; y < 40; y++)
            assertFalse(rows[y]);
        assertTrue(rows[20]);

        // three wrapped lines, 16 each
        assertEquals(48, font.drawStringWrapped(blank(0).getGraphics(), "aaa aaa aaa", 0, 0, 40, 0) & 0x3FF);
        // An empty string draws nothing and returns 0.
        assertEquals(0, font.drawStringWrapped(g, "", 0, 0, 40, 0));
    }

    @Test
    public void drawsInsideItsBoxAndRestoresTheClip()
    {
        Image img = blank(0);
        Graphics g = img.getGraphics();
        g.setClip(5, 0, 60, 40);
        // A 20 px box from x 10 keeps the six H's within columns 10 to 29. The caller's clip of x
        // 5, width 60 is set back afterwards.
        font.drawText(g, font.getFromString("HHHHHH"), 10, 5, 20, -1, 0, 0);
        assertEquals(5, g.getClipX());
        assertEquals(60, g.getClipWidth());
        int[] cols = inkColumns(Emulator.pixels(img), 0);
        assertTrue(cols[0] >= 10 && cols[1] < 30);
    }

    @Test
    public void scrollsThroughABoxOfOneLineAndAPart()
    {
        byte[] b = font.getFromString("aaa aaa aaa");
        font.doLinebreaks(b, 40);
        Graphics g = blank(0).getGraphics();
        // A 20 px box holds one line and a part. At scroll 0 the text can only scroll down, at 16
        // both ways, and at 32 (last line on top) only up. At 48 the result is exactly
        // CANSCROLLUP, so height and width are 0.
        assertEquals(CANSCROLLDOWN, font.drawText(g, b, 0, 0, 40, 20, 0, 0) & (CANSCROLLUP | CANSCROLLDOWN));
        assertEquals(CANSCROLLUP | CANSCROLLDOWN, font.drawText(g, b, 0, 0, 40, 20, 16, 0) & (CANSCROLLUP | CANSCROLLDOWN));
        assertEquals(CANSCROLLUP, font.drawText(g, b, 0, 0, 40, 20, 32, 0) & (CANSCROLLUP | CANSCROLLDOWN));
        assertEquals(CANSCROLLUP, font.drawText(g, b, 0, 0, 40, 20, 48, 0));

        // the second line drawn at the top of the box
        Image img = blank(0);
        // Scroll 16 puts the second line at the box top, y 10. The box ends at y 30, so row 34, in
        // the third line, stays blank.
        font.drawText(img.getGraphics(), b, 0, 10, 40, 20, 16, 0);
        boolean[] rows = inkRows(Emulator.pixels(img), 0);
        assertTrue(rows[10 + 8]);
        assertFalse(rows[10 + 16 + 8]);
    }

    @Test
    public void accentedLetterDrawsItsTwoGlyphs()
    {
        boolean[] plain = inkRows(draw(font, "e", 0), 0);
        int[] px = draw(font, "\u00e9", 0);
        boolean[] accented = inkRows(px, 0);
        int top = 0;
        while(!plain[top]) top++;
        boolean accentAbove = false;
        for(int y = 0; y < top; y++)
            accentAbove |= accented[y];
        assertTrue(accentAbove);
        for(int y = top; y < accented.length; y++)
            assertEquals(plain[y], accented[y]);
        // drawn centred in the combined width of 7
        int[] cols = inkColumns(px, 0);
        // Both glyphs fit in 'e''s 7 px from x 10.
        assertTrue(cols[0] >= 10 && cols[1] < 17);
    }

    @Test
    public void cacheSelfCheckPassesAndSharesBuffers()
    {
        assertTrue(HFont.cacheDebugUnitTest());

        byte[] b = font.getFromString("Hello");
        // The same font and string give back the same cached buffer. Another font gets its own
        // buffer, and a purge empties the cache.
        assertSame(b, font.getFromString("Hello"));
        assertNotSame(b, new HFont("/font").getFromString("Hello"));
        HFont.cachePurge();
        assertNotSame(b, font.getFromString("Hello"));
    }

    @Test
    public void cacheDropsTheLeastRecentlyUsedWithinItsLimits()
    {
        // Four entries: s0 to s3 fill it, and using s0 again leaves s1 oldest, so s4 pushes s1
        // out.
        HFont.cacheInit(4, 0x10000);
        byte[] first = font.getFromString("s0");
        byte[] second = font.getFromString("s1");
        font.getFromString("s2");
        font.getFromString("s3");
        assertSame(first, font.getFromString("s0")); // s0 used again: s1 is now the oldest
        font.getFromString("s4");
        assertSame(first, font.getFromString("s0"));
        assertNotSame(second, font.getFromString("s1"));

        // "long string" costs 2 * 11 + 15 bytes, over a 30 byte cache
        HFont.cacheInit(4, 30);
        byte[] big = font.getFromString("long string");
        // 37 bytes will not fit, so the string is never kept and each call builds a new buffer.
        assertNotSame(big, font.getFromString("long string"));

        // cells past 127 are still found and linked
        HFont.cacheInit(200, 0x10000);
        byte[] oldest = font.getFromString("s0");
        byte[] next = font.getFromString("s1");
        for(int i = 2; i < 200; i++)
            font.getFromString("s" + i);
        assertSame(oldest, font.getFromString("s0"));
        // s0 was just used, so s200 pushes out s1, the oldest.
        font.getFromString("s200");
        assertSame(oldest, font.getFromString("s0"));
        assertNotSame(next, font.getFromString("s1"));
    }

    @Test
    public void charSpacingDropsOnlyThatFontsCachedBuffers()
    {
        HFont other = new HFont("/font");
        byte[] mine = font.getFromString("x");
        byte[] theirs = other.getFromString("x");
        // Changing spacing drops only this font's cached buffers; the other font's "x" stays
        // cached.
        font.setCharSpacing(0);
        assertNotSame(mine, font.getFromString("x"));
        assertSame(theirs, other.getFromString("x"));
    }
}
