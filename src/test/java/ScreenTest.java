/*
 * Drives Screen through setup, painting, highlight movement and pop-ups against a started emulator
 * and the shipped art. A class-level setup starts the emulator once, installs three fonts that
 * share one two-shade colour table, and loads images and sprites into a shared MAM under fixed
 * handles that the tests refer to by number. Each test builds screens, calls completeSetup before
 * reading heights or painting, then checks item heights, highlight indices or pixel colours read
 * back from a 240 by 320 image. The box and countIn helpers find and count colours in that flat
 * pixel array, whose index is y * 240 + x.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Screen with the shipped font and art: title lines 16 high, menu lines 13, text area at 10, 40
public class ScreenTest
{
    private static final int BG = 0x101830;       // menu_bg.png
    private static final int SELECTION = 0xFF8000; // selection.png
    private static final int ICON_ALT = 0xFF4000;  // icon_alt.png
    private static final int HIGHLIGHT = 0xFE0000; // full ink of shade 1, red on black
    private static final int ARROW = 0xFFFFFF;

    /**
     * Filled once in startEmulator and shared by every test, so its handles (images 0 and 3 to 7,
     * sprites 0, 1, 6 and 7) must match the numbers the tests pass to bgImageHandle,
     * setSelectionSprite, setScrollSprites and getSpriteRefFromHandle.
     */
    private static MAM mam;
    /**
     * Rebuilt before each test; paint swaps its graphics target on every call.
     */
    private GraphicsHelper gh;
    private final Action one = new Action(1);
    private final Action two = new Action(2);

    @BeforeClass
    public static void startEmulator() throws Exception
    {
        Emulator.start(null);
        // A single shade list of two colours, shared by all three fonts.
        int[][] cols = { {0x000000, 0xFF0000} };
        Screen.setupInitialHFonts(new HFont("/font", cols), new HFont("/font", cols), new HFont("/font", cols));
        mam = new MAM();
        mam.loadImage(0, "/menu_bg.png");
        mam.loadImage(3, "/sub_menu.png");
        mam.loadImage(4, "/info_panel.png");
        mam.loadImage(5, "/text_panel.png");
        mam.loadImage(6, "/icon.png");
        mam.loadImage(7, "/icon_alt.png");
        mam.loadSprite(0, "/selection.png", 1, 0);
        mam.loadSprite(1, "/softkeys.png", 6, 0);
        mam.loadSprite(6, "/arrow_up.png", 1, 0);
        mam.loadSprite(7, "/arrow_down.png", 1, 0);
    }

    @Before
    public void makeHelper()
    {
        gh = new GraphicsHelper(240, 320, Screen.hfontRefs[Screen.FONT_TYPE_MENU]);
    }

    /**
     * The text area set here, at x 0, y 40, 200 wide and 150 high, is what the pixel positions in
     * the tests are measured from; callers still add items and call completeSetup.
     */
    private static Screen menu(int id)
    {
        Screen s = new Screen(id);
        s.bgImageHandle = 0;
        s.setFonts(0, 1, 2, 0, 0, 1);
        s.setSelectionSprite(0, -1);
        s.setScrollSprites(6, 7, 0, 0, 0);
        s.setMenuTextArea(0, 40, 200, 150);
        s.setFontSpacing(0, -3, 0);
        return s;
    }

    private int[] paint(Screen s)
    {
        // A fresh image on every call, so pixels from an earlier paint can't leak into the result.
        Image img = Image.createImage(240, 320);
        gh.g = img.getGraphics();
        s.paint(gh, new TimeLord(), 20, mam);
        return Emulator.pixels(img);
    }

    // {min x, min y, max x, max y} of the pixels of one colour in a 240-wide picture
    private static int[] box(int[] px, int rgb)
    {
        // Starts inverted so the first match narrows it; with no match the result stays {240, 320,
        // -1, -1}.
        int[] b = {240, 320, -1, -1};
        for(int i = 0; i < px.length; i++)
            if(px[i] == rgb)
            {
                // Column is i % 240 and row is i / 240; for example index 14641 gives x 1, y 61.
                b[0] = Math.min(b[0], i % 240);
                b[1] = Math.min(b[1], i / 240);
                b[2] = Math.max(b[2], i % 240);
                b[3] = Math.max(b[3], i / 240);
            }
        return b;
    }

    /**
     * Both corners are inclusive and must lie inside the 240 by 320 picture, or the index runs
     * past the array.
     */
    private static int countIn(int[] px, int rgb, int x0, int y0, int x1, int y1)
    {
        int n = 0;
        for(int y = y0; y <= y1; y++)
            for(int x = x0; x <= x1; x++)
                if(px[y * 240 + x] == rgb) n++;
        return n;
    }

    private static String text(Item item)
    {
        // Only valid after completeSetup has turned the item into bytes; the first four bytes are
        // skipped and the rest decoded with the default charset.
        byte[] b = (byte[])item.item;
        return new String(b, 4, b.length - 4);
    }

    @Test
    public void completeSetupLaysOutHeaderItemsSpacersAndFooter()
    {
        Screen s = menu(200);
        s.addHeaderWithSpacer("Title", 10);
        s.add("One", one);
        s.add("Two", Screen.ITEM_FLAG_NO_HIGHLIGHT);
        s.addSpacer(7);
        s.add("a long line of words that has to wrap over more than one line", two);
        s.add("a long line of words cut to one line that ends with dots", two, Screen.ITEM_FLAG_NO_TEXT_WRAP);
        s.addFooter("Foot");
        s.completeSetup(gh, 20, mam);

        int[] heights = {16, 10, 5, 13, 13, 7, -1, 13, 5, 13};
        for(int i = 0; i < heights.length; i++)
            if(heights[i] != -1) assertEquals("item " + i, heights[i], s.getItem(i).getHeight());
        String wrapped = text(s.getItem(6));
        // Each '\r' starts another 13-high line, so text split into three lines must give 39.
        assertEquals(13 * (wrapped.split("\r").length), s.getItem(6).getHeight());
        assertTrue(wrapped.indexOf('\r') > 0);
        String cut = text(s.getItem(7));
        assertTrue(cut.endsWith("..."));
        // Measured with font 1, the cut text must fit in 200 - 20 - 4 = 176 pixels.
        assertTrue(Screen.hfontRefs[1].stringWidth(cut) <= 200 - 20 - 4);
        assertEquals(3, s.getHighlightPtr()); // the first highlightable item

        Screen selected = menu(200);
        selected.noHeader();
        selected.add("One", one);
        // With the header and boundary at 0 and 1, this flag moves the first highlight to "Two" at
        // index 3 instead of "One" at 2.
        selected.add("Two", two, Screen.ITEM_FLAG_SELECTED);
        selected.completeSetup(gh, 20, mam);
        assertEquals(0, selected.getItem(0).getHeight()); // the empty header takes no room
        assertEquals(3, selected.getHighlightPtr());

        Screen swapped = menu(200);
        swapped.setFonts(1, 0, 2, 0, 0, 1); // each type keeps its own spacing on the other's font
        swapped.addHeader("Title");
        swapped.add("One", one);
        swapped.completeSetup(gh, 20, mam);
        assertEquals(16, swapped.getItem(0).getHeight());
        assertEquals(13, swapped.getItem(2).getHeight());

        Screen noBackground = new Screen(200);
        noBackground.add("One", one);
        noBackground.completeSetup(gh, 20, mam);
        // Without menu's settings, the item is left as a String rather than the byte form that
        // text reads.
        assertTrue(noBackground.getItem(0).item instanceof String);
    }

    @Test
    public void paintDrawsBackgroundItemsInTheirShadesSpritesSoftKeysAndTimeoutBar() throws Exception
    {
        Screen s = menu(200);
        s.addHeader("Title");
        s.add("One", one);
        s.add(new MenuTextImage((Image)mam.getRefFromHandle(0, 6), (Image)mam.getRefFromHandle(0, 7), 1, 0, -8, 1),
              Screen.ITEM_FLAG_DRAW_IN_FRONT_OF_LAST_TEXT | Screen.ITEM_FLAG_NO_HIGHLIGHT);
        s.add("Two", two);
        s.setLSK("Back", one);
        s.bIsTimeoutVisible = true;
        s.setDefaultActionTimeout(1);
        s.completeSetup(gh, 20, mam);
        // With a timeout of 1 and this 20 ms wait, the timeout has run out before paint, which the
        // bar check below relies on.
        Thread.sleep(20);
        int[] px = paint(s);

        // More than 200 full rows' worth of pixels must show the background.
        assertTrue(Emulator.count(px, BG) > 240 * 200);
        // "One" is highlighted: its line, 16 + 5 below the text area's top, is red
        int[] red = box(px, HIGHLIGHT);
        // The highlighted line starts at 40 + 16 + 5 = 61, with header 16 and boundary 5, and is
        // under 16 rows tall.
        assertTrue(red[1] >= 61 && red[3] < 61 + 16);
        assertTrue(Emulator.count(px, HIGHLIGHT) >= 10);
        // "Two" in the normal shade, the next line down
        assertTrue(countIn(px, 0xFFFFFF, 0, 74, 239, 90) >= 10);
        // the selection sprite and the icon in its alternate form stand in front of "One"
        int[] sel = box(px, SELECTION);
        assertEquals(64, Emulator.count(px, SELECTION));
        // sel[2] < red[0] means the sprite's right edge lies left of the first red text pixel.
        assertTrue(sel[2] < red[0] && sel[1] >= 61 && sel[3] < 61 + 16);
        assertEquals(100, Emulator.count(px, ICON_ALT));
        assertTrue(box(px, ICON_ALT)[2] < red[0]);
        // the left soft key's text, bottom left
        assertTrue(countIn(px, 0xFFFFFF, 0, 300, 40, 319) > 10);
        // the run-out timeout bar fills its box at the top right
        assertEquals(0xFF0000, px[10 * 240 + 200]);
        assertEquals(0xFFFFFF, px[5 * 240 + 200]);
    }

    @Test
    public void highlightSkipsItemsClampsAndActionsFallBackToTheDefault()
    {
        Screen s = menu(200);
        s.addHeader("Title");     // 0, boundary 1
        s.add("One", one);        // 2
        s.add("Two", Screen.ITEM_FLAG_NO_HIGHLIGHT);
        s.add("Three");           // 4, no action of its own
        s.defaultAction = two;
        s.completeSetup(gh, 20, mam);

        assertEquals(2, s.getHighlightPtr());
        assertSame(one, s.getActiveAction());
        // setHighlightPtr returns where it settles: 1 is the boundary, so 2; 3 is not
        // highlightable, so on to 4; 5 is past the end, so 4 stays.
        assertEquals(2, s.setHighlightPtr(1));
        assertEquals(4, s.setHighlightPtr(3));
        // "Three" has no action, so getActiveAction falls back to defaultAction.
        assertSame(two, s.getActiveAction());
        assertEquals(4, s.setHighlightPtr(5));
        assertEquals(2, s.setHighlightPtr(3)); // moving up skips "Two" too
        // Key code -2 is not consumed, so handleKeyPress reports false.
        assertFalse(s.handleKeyPress(-2, null));
    }

    private Screen longMenu()
    {
        Screen s = menu(200);
        s.addHeader("Title");
        for(int i = 0; i < 20; i++)
            s.add("Item " + i, one);
        s.completeSetup(gh, 20, mam);
        return s;
    }

    @Test
    public void movingDownScrollsTheHighlightIntoView()
    {
        Screen s = longMenu();
        for(int i = 0; i < 40; i++)
            s.setHighlightPtr(s.getHighlightPtr() + 1);
        // 21 is the last item: header and boundary at 0 and 1, twenty items at 2 to 21; the
        // remaining moves clamp there.
        assertEquals(21, s.getHighlightPtr());
        // the last item is drawn in the highlight shade, above the menu's bottom
        int[] red = box(paint(s), HIGHLIGHT);
        // The last line ends inside the text area, below row 100 and above 40 + 150 = 190.
        assertTrue(red[3] > 100 && red[3] < 40 + 150);
    }

    @Test
    public void scrollArrowsStandAtTheRightOfTheTextArea()
    {
        Screen s = longMenu();
        int[] px = paint(s);
        // only the down arrow, centred on TEXT_X + TEXT_WIDTH = 200
        assertEquals(60, countIn(px, ARROW, 195, 100, 204, 319));
        assertEquals(0, countIn(px, ARROW, 0, 0, 4, 319));

        for(int i = 0; i < 40; i++)
            s.setHighlightPtr(s.getHighlightPtr() + 1);
        px = paint(s);
        assertEquals(60, countIn(px, ARROW, 195, 61, 204, 80)); // the up arrow below the header
        assertEquals(0, countIn(px, ARROW, 0, 0, 4, 319));
    }

    @Test
    public void softKeySpritesStandOnTheirOwnSides()
    {
        Screen s = menu(200);
        s.addHeader("Exit?");
        s.setSoftKeySprite(mam.getSpriteRefFromHandle(1));
        s.setLSKSpriteFrame(Const.LEFT_SOFTKEY_FRAME_INDEX_NO, one);
        s.setRSKSpriteFrame(Const.RIGHT_SOFTKEY_FRAME_INDEX_YES, two);
        s.completeSetup(gh, 20, mam);
        int[] px = paint(s);
        // Row 315 near each edge shows which soft key frame was drawn on that side.
        assertEquals(0xC02020, px[315 * 240 + 5]);   // "no" frame, left
        assertEquals(0x20A020, px[315 * 240 + 234]); // "yes" frame, right
    }

    @Test
    public void popUpsTakeTheirPlaceAndPaintOverTheScreenBeneath()
    {
        Screen base = menu(200);
        base.addHeader("Title");
        base.add("One", one);
        base.completeSetup(gh, 20, mam);

        // Each row gives pop-up type, background image handle, expected SCREEN_X, expected
        // SCREEN_Y, and the colour expected just inside the panel's top right corner.
        int[][] placed = { {Screen.POPUP_TYPE_SUB_MENU, 3, 130, 240, 0x603010},
                           {Screen.POPUP_TYPE_INFO_DISPLAY, 4, 20, 40 + 16 - 8 + 25, 0x303060},
                           {Screen.POPUP_TYPE_TEXT_FIELD, 5, 20, 100, 0x306030} };
        for(int i = 0; i < placed.length; i++)
        {
            Screen pop = menu(201);
            pop.setPopUpType(placed[i][0]);
            pop.bgImageHandle = placed[i][1];
            pop.noHeader();
            pop.add("Help", one, Screen.ITEM_FLAG_TEXT_LEFT);
            // Linking base here is what lets painting the pop-up show base's background and title
            // around it, which the checks below require.
            pop.prevScreen = base;
            pop.completeSetup(gh, 20, mam);
            assertEquals(placed[i][2], pop.SCREEN_X);
            assertEquals(placed[i][3], pop.SCREEN_Y);

            int[] px = paint(pop);
            assertEquals(BG, px[5 * 240 + 5]);
            // One row down and two columns in from the right edge must show the panel's own
            // colour.
            assertEquals(placed[i][4], px[(pop.SCREEN_Y + 1) * 240 + pop.SCREEN_X + pop.SCREEN_WIDTH - 2]);
            // the pop-up's highlighted item inside its panel, the base's title above it
            assertTrue(countIn(px, HIGHLIGHT, pop.SCREEN_X, pop.SCREEN_Y, pop.SCREEN_X + pop.SCREEN_WIDTH - 1,
                               pop.SCREEN_Y + pop.SCREEN_HEIGHT - 1) >= 10);
            // Rows 40 to 56 cover base's 16-high title line at the top of the text area.
            assertTrue(countIn(px, 0xFFFFFF, 0, 40, 239, 56) > 10);
        }
    }
}
