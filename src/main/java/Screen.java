/*
 * Stores one game screen as an ordered list of items and paints it, along with a list of
 * decoration sprite handles. The items are header text, a header boundary marker, main menu
 * entries, spacers, embedded images and footer text. Callers fill the list with the add and
 * header/footer methods, then call completeSetup, which fixes the text and screen rectangles,
 * turns text into wrapped byte arrays, measures section heights and places the first highlight.
 * setHighlightPtr and fixScroll then move the highlight and adjust scrollPixels so it stays
 * between the header bottom and menuBottomY. The font tables and the gameplay scene are static and
 * shared by all screens, and pop-up screens paint their previous screen first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a class for storing & painting a single screen of the game
public final class Screen
{
    /**
     * Written by paint for each drawn main-section item: it first becomes menuBottomY, because the
     * two header terms cancel, and is then reset to the full display height unless this is the
     * simple text screen.
     */
    public static int manualClip = 0;
    
    /**
     * Slot table shared by every screen, filled by setupInitialHFonts; the values in hfontMapping
     * are indexes into it, so they must be 0, 1 or 2.
     */
    public static HFont[] hfontRefs = null;
    /**
     * Heights captured once in setupInitialHFonts, so getFontHeight uses these fixed values rather
     * than asking the font objects again.
     */
    private static int[] hfontBaseSizes = null;
    /**
     * Indexed by font type, like hfontMapping; getFontHeight adds it to the mapped font's height.
     */
    private int[] hfontLineSpacing = {0, 0, 0};
    /**
     * Maps each font type (title, menu, chat) to a slot in hfontRefs; it starts as the identity
     * and setFonts replaces it.
     */
    private int[] hfontMapping = {0, 1, 2};
    
    public static final int FONT_TYPE_TITLE = 0;
    public static final int FONT_TYPE_MENU = 1;
    public static final int FONT_TYPE_CHAT = 2;
    
    public static final int TYPE_SCREEN_MENU = 0; // a generic scrolling text menu
    public static final int TYPE_SCREEN_GAMEPLAY = 1; // the game
    public static final int TYPE_SCREEN_SPLASH = 2; // one of the splash images displayed on start-up
    
    public static final int POPUP_TYPE_NONE = 0; // used if none of the following are applicable
    public static final int POPUP_TYPE_SUB_MENU = 1; // a sub menu placed in the bottom right corner of the screen
    public static final int POPUP_TYPE_INFO_DISPLAY = 2; // an info panel placed below the banner text
    public static final int POPUP_TYPE_TEXT_FIELD = 3; // a centred pop-up screen
    public static final int POPUP_TYPE_BATTLE_CHAT_ENTRY = 4; // a pop-up drawn over the previous screen
                                         
    /**
     * Reset at the start of each paint and set by drawTextByteArray from bits 10 to 17 of what
     * drawText returns, so it is 0 to 255; drawMenuTextImage adds it to lastDrawMenuX to place an
     * image at the end of the preceding text.
     */
    private int lastDrawTextWidth = 0;  //used for item alignment, holds details of last draw
    private int lastDrawMenuX =0;
    private int lastDrawMenuY =0;
    private static final int OFFSCREEN_COORDINATE = -1234; // used for setting hidden sprite coordinates   
    
    /**
     * Compared against Const screen IDs, and the literal 98 in demo mode, to switch on per-screen
     * rules in paint, drawTextByteArray and fixScroll.
     */
    final int screenID; 
      
    /**
     * For pop-up screens paint draws this screen first, without soft keys, so the pop-up appears
     * over it; a chain of pop-ups paints recursively.
     */
    Screen prevScreen = null;
    
    int typeScreen = TYPE_SCREEN_MENU; // the type of screen this is (eg. generic, gameplay, splash)
    int popUpType = POPUP_TYPE_NONE;
    
    boolean toleratesLowPriorityActions = false; // for some lowish priority actions (eg. scrolling)
    
    int bgImageHandle = -1; // handle of the background asset, -1 for none
    /**
     * Passed with bgImageHandle to mam.getRefFromHandle to look up the background image.
     */
    int bgAssetType   = 0;
    int bgColor = 0; // default black BG color
    int softkeyHeight = 0;
    
    /**
     * Set only by addHeaderWithSpacer. When true, completeSetup and paint treat items as header
     * until they reach the headerBoundary item; when false every item is main section from index
     * 0.
     */
    boolean hasHeader = false;
    /**
     * The two markers are stored as an Item's object and are recognised only by reference
     * comparison. completeSetup gives a marker a height of 5, or 0 in a header whose text is
     * empty.
     */
    private static final Object headerBoundary = new Object();
    private static final Object footerBoundary = new Object();    
    
    /**
     * Each Item's object is a String until completeSetup replaces it with a byte array; it can
     * also be a MenuTextImage, a boundary marker, a Vector of Strings, or null for a spacer.
     */
    private final Vector items = new Vector(); // holds Items (Text, images)
    /**
     * Stored as Integer sprite handles and resolved through mam on every paint and
     * moveDecorations, so a handle whose sprite is missing is skipped.
     */
    private final Vector decorations = new Vector(); // holds sprite handles
    
    private Sprite sprSoftKey = null;
    /**
     * A frame of -1 means that soft key is drawn from its text instead; paint uses the sprite only
     * when both the frame and sprSoftKey are set.
     */
    private int lskSpriteFrame = -1;
    private int rskSpriteFrame= -1;
    private String LSKText = null;
    private String RSKText = null;
    public Action RSKAction = null;
    public Action LSKAction = null;
    public Action scrollLeftAction = null;
    public Action scrollRightAction = null;
    public Action animationMonitorActon = null;
    private static final int BANNER_TEXT_BACKGROUND_COLOR = 0xAAAAAA;

    /**
     * The banner layout values; completeSetup recomputes QVGA_BANNER_TEXT_POS_Y for info pop-ups
     * and places the pop-up just below the banner strip.
     */
    private int QVGA_BANNER_TEXT_POS_X = 10;
    private int QVGA_BANNER_TEXT_WIDTH = 220;
    private int QVGA_BANNER_TEXT_POS_Y = 65;
    private int QVGA_BANNER_TEXT_HEIGHT = 25;

    
    private String bannerText = null;
    private int hfontBannerTextColor = 0;
    private int hfontChatTextColor = 0;
    private String infoBannerText = null;
    private int hfontInfoBannerTextColor = 0;
    private Image infoBannerBackground = null;
    private Image standardBannerBackground = null;
    private Vector chatTextVector = null;
    /**
     * Screen-level bits from the FLAG_ constants, separate from the per-item ITEM_FLAG_ bits kept
     * on each Item.
     */
    private int flags = 0;
    public static final int FLAG_UPDATE_EVERY_FRAME = 0x0001;
    public static final int FLAG_KEEP_SCROLLING_UNTIL_SELECTION_VISIBLE = 0x0002; // scroll the full distance instead of limiting each step

    // some flags for individual items
    public static final int ITEM_FLAG_NO_HIGHLIGHT = 0x01;
    
    /**
     * With TEXT_LEFT, drawTextByteArray starts text at TEXT_X; otherwise it centres the text on
     * the display width. drawMenuTextImage also reads both flags to place images.
     */
    public static final int ITEM_FLAG_TEXT_CENTER = 0x02;
    public static final int ITEM_FLAG_TEXT_LEFT = 0x04;
    
    public static final int ITEM_FLAG_IS_VENU_NAME_retired = 0x08;
    
    // some flags to determine if MenuTextImage is at the end, in front, or below previous text item
    public static final int ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT = 0x10;
    /**
     * DRAW_IN_FRONT places the image half its width to the left of the previous text's x;
     * DRAW_BELOW places it under the previous text using the running y.
     */
    public static final int ITEM_FLAG_DRAW_IN_FRONT_OF_LAST_TEXT = 0x20;
    public static final int ITEM_FLAG_DRAW_BELOW_LAST_TEXT = 0x40;
    public static final int ITEM_FLAG_DRAW_IF_LAST_TEXT_HAS_HIGHLIGHT = 0x80;
    /**
     * The image is drawn with x and y of 0 and the absolute argument set, so its own offsets
     * decide its position.
     */
    public static final int ITEM_FLAG_USE_OFFSETS_AS_ABSOLUTE = 0x100;
    public static final int ITEM_FLAG_OVERLAY_ALTERNATE_IF_HIGHLIGHT = 0x200; // draw the image twice, the alternate one on top of the normal one
    public static final int ITEM_FLAG_NO_TEXT_WRAP = 0x0400; // for use with single lines of text only, no line breaks allowed, cut off with dots
    /**
     * Used together with DRAW_AT_END_OF_LAST_TEXT to line the image up from the right page edge
     * instead of after the text.
     */
    public static final int ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT_RIGHT_COLUMN = 0x0800;
    /**
     * completeSetup starts the highlight on the first item carrying this flag, or tries index 0
     * when none does.
     */
    public static final int ITEM_FLAG_SELECTED = 0x1000;
    /**
     * The text's wrap width is reduced by the width of the following MenuTextImage plus 4, and
     * left-aligned text is shifted right by the same amount.
     */
    public static final int ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE = 0x2000;
    
    /**
     * One extra line of text that paint draws after the soft keys with the menu font and default
     * colour, at an arbitrary position and alignment.
     */
    private String freeRangeText = null;
    private int freeRangeTextX = 0;
    private int freeRangeTextY = 0;
    private int freeRangeTextAlign = Graphics.LEFT | Graphics.TOP;
    public int  exceptionFlagsHandled = 0;

// initial font definitions
    HFont paintTitleFont = null; // for the screen titles
    /**
     * Resolved from hfontMapping by setUpFontSpacing on every completeSetup and paint; paint uses
     * the device default font only when both the title and menu fonts are null.
     */
    HFont paintMenuItemFont = null; // for the text on the screen
    HFont paintChatTextFont = null;
    /**
     * Colour indexes passed to setCurrentColor: normal text, the highlighted selectable item, and
     * header text drawn with the title font.
     */
    int hfontDefaultIndex = 0;
    int hfontHighlightIndex = 0;
    int hfontHeaderDefaultIndex = 0;
    // fonts line spacing
    int titleFontLineSpacing = 0;
    /**
     * These are pushed into the shared font objects by setUpFontSpacing. getFontHeight instead
     * reads hfontLineSpacing, which only setFontSpacing keeps in step with these values.
     */
    int menuFontLineSpacing = -3;
    int chatFontLineSpacing = -1;

    /**
     * Takes effect at the next completeSetup or paint. The three font choices must be 0 to 2
     * because they index hfontRefs.
     */
    void setFonts(int titleFontChoice, int menuFontChoice, int chatFontChoice, int headerColorIndex, int normal, int highlight)
    {
        hfontMapping[FONT_TYPE_TITLE] = titleFontChoice;
        hfontMapping[FONT_TYPE_MENU] = menuFontChoice;
        hfontMapping[FONT_TYPE_CHAT] = chatFontChoice;
        hfontHeaderDefaultIndex = headerColorIndex;
        hfontDefaultIndex = normal;
        hfontHighlightIndex = highlight;
    }
    
    // scrolling stuff
    private int totalHeaderSectionHeight = 0;
    private int totalMainSectionHeight = 0;
    private int totalMainSectionFilledHeight = 0; // height of totalMainSectionHeight minus any trailing 'dummy item' spaces
    /**
     * Set by completeSetup. isHighlightableItem rejects any index outside this range, which keeps
     * header items from ever being highlighted.
     */
    private int firstMainSectionItemPtr = 0;
    private int lastMainSectionItemPtr = 0;
    private int highlightPtr = 0; // references a vector item, must be between firstMainSectionItemPtr and lastMainSectionItemPtr

    /**
     * Vertical offset added to every main-section item's y. It is 0 or negative: fixScroll keeps
     * it between -totalMainSectionHeight and 0, and a negative value makes paint show the up
     * arrow.
     */
    private int scrollPixels = 0;
    
    Action defaultAction = null; // used when the highlighted item has no action of its own
    Action backAction = null;
    private long defaultActionTimeout = -1; // -1 means no timeout, otherwise the time at which the timeout ends
    private long lengthOfTimeout = -1; // the originally requested length of the timeout
    /**
     * paint draws the timeout bar when this is set and a positive timeout length exists.
     */
    boolean bIsTimeoutVisible = false;
    /**
     * When set, paint still updates timeRemaining but draws no bar.
     */
    boolean bIsChildOfTimeoutScreen = false;
    /**
     * Updated on each paint as the time to the deadline modulo 60000 ms.
     */
    public long timeRemaining = -1;
    
    boolean shareScrollingOverNetwork = false;
    boolean suppressUserScrollingAndSelecting = false; // this is used to prevent the user interfering with what is happening onscreen
    boolean sendJCIDisconnectOnHide = false;
    
    // the text coords represent the area available for printing menu options inside of
    int TEXT_X = 0;
    int TEXT_Y = 0;
    /**
     * setMenuTextArea may preset width and height. completeSetup replaces a zero width with the
     * display width and a zero height with the space below menuTopY less 4, then pop-up types may
     * override both.
     */
    int TEXT_WIDTH = 0;
    int TEXT_HEIGHT = 0;
    
    // the screen coords represent the total area occupied by the menu
    int SCREEN_X = 0;
    /**
     * The whole display unless a pop-up type shrinks it; paint clips to this rectangle and fills
     * it with bgColor.
     */
    int SCREEN_Y = 0;
    int SCREEN_WIDTH = 0;
    int SCREEN_HEIGHT = 0;   
    
    // top and left tell us where the text menu will start
    int menuTopY = 0;
    /**
     * Copied into TEXT_X and TEXT_Y by completeSetup before any pop-up adjustment.
     */
    int menuLeftX = 0;
    
    // lowest y at which menu text may be drawn; also used to decide when to show scrolling arrows
    int menuBottomY = 0;
    
    int sprSelectionHandle = -1; // selection sprite
    int imgSelectionHandle = -1;
    /**
     * completeSetup reads these only to check arrow sprite speed; paint draws the arrows from the
     * fixed sprite handles 6 and 7.
     */
    int sprScrollArrowUpHandle = -1;
    int sprScrollArrowDownHandle = -1;
    
    /**
     * A nonzero value replaces the arrow position paint computes; zero keeps the computed one.
     */
    int scrollArrowTop = 0;
    int scrollArrowBottom = 0;
    int scrollArrowXPos = 0;
    
    /**
     * Static, so all gameplay screens share one scene; destroyScene clears it.
     */
    static Scene scene = null; // this is the gameplay scene
    
    /**
     * The base heights are read from the fonts only here. This must run before any completeSetup
     * or paint, because those index hfontRefs without a null check.
     */
    public static void setupInitialHFonts(HFont title, HFont menu, HFont chat) // these must be supplied before any screen is set up or painted
    {
        hfontRefs = new HFont[3];
        hfontRefs[FONT_TYPE_TITLE] = title;
        hfontRefs[FONT_TYPE_MENU] = menu;
        hfontRefs[FONT_TYPE_CHAT] = chat;
        hfontBaseSizes = new int[3];
        hfontBaseSizes[FONT_TYPE_TITLE] = hfontRefs[FONT_TYPE_TITLE].getHeight();
        hfontBaseSizes[FONT_TYPE_MENU] = hfontRefs[FONT_TYPE_MENU].getHeight();
        hfontBaseSizes[FONT_TYPE_CHAT] = hfontRefs[FONT_TYPE_CHAT].getHeight();
    }
  
    /**
     * Only the ID is set here; the layout, items and soft keys are configured through setters
     * before completeSetup.
     */
    public Screen(int screenID)
    {
        this.screenID = screenID;
    }
    /**
     * The handle is also added to the decorations, so the selection sprite is painted with them
     * after drawTextByteArray has moved it next to the highlighted item.
     */
    public void setSelectionSprite(int sprHandle, int sprImage) // this will have an image attached (eg. a rectangular box)
    {
        sprSelectionHandle = sprHandle;
        imgSelectionHandle = sprImage;
        add(sprHandle);
    }
    /**
     * Zero for top, bottom or xpos keeps the position paint computes for that coordinate.
     */
    public void setScrollSprites(int spriteUpHandle, int spriteDownHandle, int top, int bottom, int xpos)
    {
        sprScrollArrowUpHandle = spriteUpHandle;
        sprScrollArrowDownHandle = spriteDownHandle;
        scrollArrowTop = top;
        scrollArrowBottom = bottom;
        scrollArrowXPos = xpos;
    }
    /**
     * A width or height of 0 lets completeSetup choose the default for that dimension.
     */
    public void setMenuTextArea(int left, int top, int width, int height)
    {
        menuLeftX = left;
        menuTopY = top;
        TEXT_HEIGHT = height;
        TEXT_WIDTH = width;
    }
    public void setMenuTop(int x, int y)
    {
        menuLeftX = x;
        menuTopY = y;
    }

    /**
     * An empty header still sets hasHeader and inserts the boundary, but completeSetup gives the
     * text and the marker zero height, so the main section starts at TEXT_Y.
     */
    void noHeader()
    {
        addHeader("");
    }
    
    void addHeader(String text)
    {
        addHeaderWithSpacer(text, 0);
    }
    
    /**
     * The first call inserts the text at index 0, then an optional spacer, then the boundary.
     * Later calls insert their text just before the boundary, so header lines keep call order, and
     * their spacing is ignored. For example, addHeader("A") then addHeader("B") gives A, B,
     * boundary.
     */
    void addHeaderWithSpacer(String text, int spacing)
    {
        hasHeader = true;
        for(int i=0;i<items.size();i++)
        {
            Object obj = ((Item)items.elementAt(i)).item;
            if(headerBoundary == obj)
            {
                items.insertElementAt(new Item(text), i);
                return;
            }
        }
        
        // else, no boundary set yet. Add before any other items
        if(spacing == 0)
        {
            items.insertElementAt(new Item(text), 0);
            items.insertElementAt(new Item(headerBoundary), 1);
        } 
        else
        {
            Item spacer = new Item(null, null);
            spacer.setHeight(spacing);
            items.insertElementAt(new Item(text), 0);
            items.insertElementAt(spacer, 1);
            items.insertElementAt(new Item(headerBoundary), 2);
        }
    }
    
    /**
     * Null text is ignored. The first call appends the footer marker and the text; each later call
     * appends its text at the very end of the list, after anything added since.
     */
    void addFooter(String text)
    {
        if(null == text) return;
        for(int i=items.size()-1;i>=0;i--)
        {
            Object obj = ((Item)items.elementAt(i)).item;
            if(footerBoundary == obj)
            {
                items.addElement(new Item(text));
                return; // simply add after last item
            }    
        }
        // else, no boundary set yet. Add at end of vector
        items.addElement(new Item(footerBoundary));
        items.addElement(new Item(text));
    }    
        
    /**
     * A spacer is recognised by a null object and a null action. NO_HIGHLIGHT keeps it from
     * holding the highlight, and trailing spacers are left out of totalMainSectionFilledHeight.
     */
    void addSpacer(int height)
    {
        Item spacer = new Item(null, null);
        spacer.setHeight(height);
        spacer.setFlags(ITEM_FLAG_NO_HIGHLIGHT);
        items.addElement(spacer);        
    }
    /**
     * An item with an action is selectable: when it is highlighted it gets the highlight colour
     * and selection sprite, and getActiveAction returns its action.
     */
    void add(String text, Action action)
    {
        if(null == text) return;
        
        items.addElement(new Item(text, action));
    }

    void add(String text, Action action, int flags)
    {
        if(null == text) return;
        Item myItem = new Item(text, action);
        myItem.setFlags(flags);
        items.addElement(myItem);
    }
    /**
     * Without an action the item can still hold the highlight unless flagged NO_HIGHLIGHT, but it
     * is drawn in the normal colour and getActiveAction falls back to defaultAction.
     */
    void add(String text)
    {
        if(null == text) return;
        
         items.addElement(new Item(text));
    }
    
    void add(String text, int flags)
    {
        if(null == text) return;
        Item myItem = new Item(text);
        myItem.setFlags(flags);
        items.addElement(myItem);
    }

    /**
     * A handle of -1 is ignored, so callers can pass an unset handle.
     */
    void add(int sprHandle)
    {
        // decorations are sprite handles
        
        if(-1 == sprHandle) return;
        
        decorations.addElement(new Integer(sprHandle));
    }

    /**
     * The image gets zero height in completeSetup and is drawn relative to the text item just
     * before it. It can take the highlight unless flags include NO_HIGHLIGHT.
     */
    void add(MenuTextImage embeddedImage, int flags)
    {
        if(null == embeddedImage) return;
        Item myItem = new Item(embeddedImage);
        myItem.setFlags(flags);
        items.addElement(myItem);
    }
    
    /**
     * Must run after all items are added and before paint or any highlight move, because paint and
     * fixScroll rely on the areas, heights and section pointers it computes. It also converts each
     * String item to a byte array in place.
     */
    void completeSetup(GraphicsHelper gh, int textHPos, MAM mam)
    {
        // With no background handle, setup only continues for battle chat pop-ups and splash
        // screens; otherwise items stay unmeasured Strings, and paint draws only byte arrays and
        // images.
        if(bgImageHandle == -1 && popUpType != POPUP_TYPE_BATTLE_CHAT_ENTRY && typeScreen != TYPE_SCREEN_SPLASH)
            return;    

		Image bgImage = null;
		if ( bgImageHandle != -1 )
			bgImage = (Image) mam.getRefFromHandle( bgAssetType,bgImageHandle);

        // Looks up each decoration sprite through mam; the returned references are not kept.
        Integer curSpr = null;
        for(int i=0;i<decorations.size();i++)
        {
            curSpr = (Integer)(decorations.elementAt(i));
            mam.getSpriteRefFromHandle(curSpr.intValue());
        }
        
        int h=0;
        
        // check if sprites with speeds above 0 - should be setFlag(FLAG_UPDATE_EVERY_FRAME) to scroll smoothly
        
        Sprite scrollSprite = null;
        // When both arrow handles are set, the down arrow's sprite decides whether the screen
        // repaints every frame.
        if(sprScrollArrowUpHandle != -1)
            scrollSprite = mam.getSpriteRefFromHandle(sprScrollArrowUpHandle);
        if(sprScrollArrowDownHandle != -1)
            scrollSprite = mam.getSpriteRefFromHandle(sprScrollArrowDownHandle);
        
        if(scrollSprite != null)
        {
            if(scrollSprite.speed > 0)
                setFlag(FLAG_UPDATE_EVERY_FRAME);
        }
        
        // The font objects are shared by all screens, so this screen's mapping and line spacing
        // are applied before the text below is measured.
        setUpFontSpacing();
        
        TEXT_X = menuLeftX;
        TEXT_Y = menuTopY;
        // For example, a 320-pixel display with menuTopY 60 gives a text height of 256.
        if(TEXT_HEIGHT == 0)
            TEXT_HEIGHT = gh.HEIGHT - menuTopY - 4;
        if(TEXT_WIDTH == 0)
            TEXT_WIDTH = gh.WIDTH;
        
        SCREEN_X = 0;
        SCREEN_Y = 0;
        SCREEN_WIDTH = gh.WIDTH;
        SCREEN_HEIGHT = gh.HEIGHT;
        
        if(popUpType != POPUP_TYPE_NONE) // pop-ups occupy a smaller area of the screen
        {
            switch(popUpType)
            {
                // Anchors the background image to the bottom-right corner, for example x 140 and y
                // 240 for a 100 by 80 image on 240 by 320, and lifts it 20 more pixels when the
                // size category is nonzero.
                case POPUP_TYPE_SUB_MENU:
                {
                    SCREEN_X = gh.WIDTH - bgImage.getWidth();
                    SCREEN_Y = gh.HEIGHT - bgImage.getHeight();
                    
                    if(OptionsViscount.SCREEN_SIZE_CATEGORY != 0)
                        SCREEN_Y -= 20;
                    
                    SCREEN_WIDTH = bgImage.getWidth();
                    SCREEN_HEIGHT = bgImage.getHeight();
                    TEXT_X = SCREEN_X + 4;
                    TEXT_Y = SCREEN_Y + 4;
                    TEXT_HEIGHT = SCREEN_HEIGHT;
                    
                    if(OptionsViscount.SCREEN_SIZE_CATEGORY == 0)
                        TEXT_HEIGHT -= 20;

                }break;
                // Centres the panel horizontally just below the banner strip, whose y is
                // recomputed from the layout's menu top plus the title font height minus 8; text
                // is inset 16 pixels at each side and 19 from the top.
                case POPUP_TYPE_INFO_DISPLAY:
                    QVGA_BANNER_TEXT_POS_Y = OptionsViscount.getBatSkullMenuTop() + getFontHeight(Screen.FONT_TYPE_TITLE) - 8;

                    SCREEN_X = (gh.WIDTH/2) - (bgImage.getWidth() / 2);
                    SCREEN_Y = QVGA_BANNER_TEXT_POS_Y + QVGA_BANNER_TEXT_HEIGHT;
                    SCREEN_WIDTH = bgImage.getWidth();
                    SCREEN_HEIGHT = bgImage.getHeight();

                    TEXT_X = SCREEN_X + 16;
                    TEXT_Y = SCREEN_Y + 4 + 15;
                    TEXT_WIDTH = SCREEN_WIDTH - 16 - 16;
                    TEXT_HEIGHT = SCREEN_HEIGHT - 4;
                    
            	break;                        
                    
                // Keeps the full-screen rectangle and only insets the text by 4 pixels.
                case POPUP_TYPE_BATTLE_CHAT_ENTRY:
                    TEXT_X = SCREEN_X + 4;
                    TEXT_Y = SCREEN_Y + 4;
                    break;
                 // Centres the background image on the display and insets text 4 pixels across and
                 // 14 down, keeping the text width and height already set.
                 case POPUP_TYPE_TEXT_FIELD:
                    SCREEN_X = (gh.WIDTH/2) - (bgImage.getWidth() / 2);
                    SCREEN_Y = (gh.HEIGHT/2) - (bgImage.getHeight() / 2);
                    SCREEN_WIDTH = bgImage.getWidth();
                    SCREEN_HEIGHT = bgImage.getHeight();
                    TEXT_X = SCREEN_X + 4;
                    TEXT_Y = SCREEN_Y + 4 + 10;
            }
        }
        // Keeps text inside a pop-up rectangle narrower than the text area chosen earlier.
        if(TEXT_WIDTH > SCREEN_WIDTH)
            TEXT_WIDTH = SCREEN_WIDTH;


      // The lowest top y for a menu line. For example, TEXT_Y 60, TEXT_HEIGHT 256 and a menu font
      // height of 11 give 60 + 256 - 4 - 11 = 301.
      menuBottomY = (TEXT_Y + TEXT_HEIGHT - 4) - (getFontHeight(FONT_TYPE_MENU) );


        // find first item at which highlight is allowed, and also keep up a tally of various section heights
        totalHeaderSectionHeight = 0;
        totalMainSectionHeight = 0;
        totalMainSectionFilledHeight = 0;
        firstMainSectionItemPtr = 0;
        // Starting at -1 leaves no highlightable index when the list is empty.
        lastMainSectionItemPtr = -1;
        
        boolean inHeaderSection = hasHeader;
        boolean inMainSection = !inHeaderSection;
        
        int heightInSection = 0;

        boolean isHeaderEmpty = false;       
        
        for(int i=0;i<items.size();i++)
        {
            Item thisItem = (Item)items.elementAt(i);
            Object obj = thisItem.item;
            
            if(obj instanceof String)
            {
                // The wrap width for main-section text, for example 240 - 20 - 4 = 216 when
                // textHPos is 20.
                int textHSpace = TEXT_WIDTH - textHPos - 4;
                int extra_x = 0;
                if(thisItem.isFlagSet( ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE))
                	extra_x = 4 + nextItemWidthFor_ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE(i);
                
                String s = (String)obj;
                byte[] b = gh.getFromString(s);
               
                int nl = 0;

                // Header lines wrap with the title font at the full display width rather than
                // TEXT_WIDTH; the height is line count times title font height.
                if(inHeaderSection)
                {
                    if(s.length()>0)
                    {
                        nl = getFontRef(FONT_TYPE_TITLE).doLinebreaks(b, gh.WIDTH);
                        h = nl * getFontHeight(FONT_TYPE_TITLE);
                    }
                    else
                    {
                        // Remembered so that later header items, such as the boundary marker, also
                        // get zero height.
                        isHeaderEmpty = true;
                        h = 0;
                    }
                }
                else
                {
                    // If the text is wider than the space, it keeps the longest prefix that fits
                    // the space minus the width of "..." and appends "...". For example, a
                    // 250-pixel string in 216 pixels is cut to fit 216 less the dots' width.
                    if(thisItem.isFlagSet(ITEM_FLAG_NO_TEXT_WRAP)) // must fit on single line and be lopped-off if bigger
                    {
                        
                        HFont curFont = getFontRef(FONT_TYPE_MENU);
                        
                        byte[] byteStr = curFont.getFromString( s);
                        int strWidth = curFont.getMaxWidth(byteStr);
                        if(strWidth > textHSpace)
                        {
                            int strLen = curFont.getSubstringIndexForWidth(s, textHSpace - curFont.stringWidth("..." ));
                            s = s.substring(0, strLen) + "...";
                        }
                        
                        // The shortened text is re-encoded with the menu font and always takes
                        // exactly one line.
                        b = curFont.getFromString( s);
                        h = getFontHeight(FONT_TYPE_MENU);
                    }
                    else
                    {
                        // The wrap width also gives up room for an image drawn to the right of the
                        // text, if the next item is one.
                        nl = getFontRef(FONT_TYPE_MENU).doLinebreaks(b, textHSpace - extra_x);
                        h = nl * getFontHeight(FONT_TYPE_MENU);
                    }
                }

                // paint draws only byte arrays, so this replacement is what makes text visible. A
                // second completeSetup would see byte arrays and measure them as 5-pixel entries.
                thisItem.item = b;
               
                if(inHeaderSection)
                    totalHeaderSectionHeight += (h);
                else if (inMainSection)
                    totalMainSectionHeight += (h);
            }
            else if( obj instanceof MenuTextImage)
            {
            	// Images take no vertical space; they are positioned against the text item before
            	// them.
            	h = 0;
            }
            else if(obj == null && thisItem.action == null) // spacer
            {
                h = thisItem.getHeight();
                if(inHeaderSection)
                    totalHeaderSectionHeight += h;
                else if(inMainSection)
                    totalMainSectionHeight += h;
            }
            else if(inHeaderSection) // userData header
            {
                if(isHeaderEmpty)
                    h = 0;
                else
                    h = 5;
                
                totalHeaderSectionHeight += h;
            }
            else if(inMainSection) // userData main menu option
            {
                h = 5; 
                totalMainSectionHeight += h;
            }
            else // userData footer
            {
                 h=5;
            }
            
            // Every item's stored height is overwritten here, and both paint and fixScroll walk
            // the list using these heights.
            thisItem.setHeight(h);
            heightInSection += h;
            
            // The marker itself was tallied as header, and items after it start the main section,
            // which is where highlighting may begin.
            if(headerBoundary == obj)
            {
                inHeaderSection = false;
                inMainSection = true;
                firstMainSectionItemPtr = i+1;
                heightInSection = 0;
            }
            // Assigned on every item, so it ends as the last index and footer items are also
            // inside the highlightable range.
            lastMainSectionItemPtr = i;

        }
        
        // start highlight at first "ITEM_FLAG_SELECTED" item, if no such item, start at 0
        
        int ptr = 0;
        for(int i=0;i<items.size();i++)
        {
            Item thisItem = (Item)items.elementAt(i);
            if(thisItem.isFlagSet(ITEM_FLAG_SELECTED) )
            {
                ptr = i;
                break;
            }
        }
        
        // Must follow the height loop, because setHighlightPtr calls fixScroll, which reads the
        // item heights and section totals.
        highlightPtr = setHighlightPtr(ptr); // moves the highlight to an allowed item if ptr isn't one

		// If the flag was set before setup, it lets the initial placement above scroll the full
		// distance; once cleared, later moves step at most a third of the area.
		flags &= ~FLAG_KEEP_SCROLLING_UNTIL_SELECTION_VISIBLE;
       
        // Calc the height of the main section without blank / spacer items at the end.
        totalMainSectionFilledHeight = totalMainSectionHeight;
        // Walks back from the end, subtracting spacers and no-highlight items until the first
        // other item. For example, a 200-pixel main section ending in two 10-pixel spacers gives
        // 180.
        for(int i = items.size()-1; i>=0; i--)
        {
            Item tempItem = (Item)items.elementAt(i);
            if(null == tempItem.item && null == tempItem.action  || tempItem.isFlagSet(ITEM_FLAG_NO_HIGHLIGHT) )
                totalMainSectionFilledHeight -= tempItem.getHeight();
            else
                break;
        }
    }
    
    /**
     * Remaps the fonts first so the spacing goes to the fonts this screen uses.
     */
    private void setUpFontSpacing()
    {
        setUpFontMappingForPaint();
        
        if(paintTitleFont != null)
            paintTitleFont.setLineSpacing(titleFontLineSpacing);
        if(paintMenuItemFont != null)
            paintMenuItemFont.setLineSpacing(menuFontLineSpacing);
        if(paintChatTextFont != null)
            paintChatTextFont.setLineSpacing(chatFontLineSpacing);
    }
    /**
     * Indexes the static hfontRefs, so it fails if setupInitialHFonts has not run.
     */
    private void setUpFontMappingForPaint()
    {
        paintTitleFont = hfontRefs[hfontMapping[FONT_TYPE_TITLE]];
        paintMenuItemFont = hfontRefs[hfontMapping[FONT_TYPE_MENU]];
        paintChatTextFont = hfontRefs[hfontMapping[FONT_TYPE_CHAT]];
    }
    
    /**
     * Re-measures items whose object is a Vector of Strings, none of which the add methods create.
     * Each string adds its wrapped height from gh plus 4, and the main totals are corrected by the
     * difference from the old height.
     */
    void updateVectorHeights(GraphicsHelper gh, int textHPos)
    {
        int textHSpace = TEXT_WIDTH - textHPos - 4;    
        
        for(int i=0;i<items.size();i++)
        {
            Item currentItem = (Item)items.elementAt(i);
            
            Object obj = currentItem.item;
            
            if(obj instanceof Vector)
            {
                Vector v = (Vector)obj;
                
                int currentHeight = currentItem.getHeight();
                
                int height = 0;
                int h2;
                int nl = 0;
                for(int j=0;j< v.size();j++)
                {
                    String s = (String)(v.elementAt(j));
                    
                    byte[] b = gh.getFromString(s);
                    
                    nl = gh.doLinebreaks(b, textHSpace);
                    
                    h2 = gh.getFontHeight(nl) + 4;
                    
                    height += h2;
                }
                
                // correct the section totals for the new height of this item
                totalMainSectionHeight -= currentHeight;
                totalMainSectionHeight += height;
                
                totalMainSectionFilledHeight -= currentHeight;
                totalMainSectionFilledHeight += height;
                
                currentItem.setHeight(height);
            }
        }
    }  
    /**
     * Paints with soft keys, as for a top-level screen.
     */
    void paint(GraphicsHelper gh, TimeLord tl, int textHPos, MAM mam)
    {
        paint( gh, tl, textHPos, mam, true) ;
    }
     /**
      * Gameplay screens paint the shared scene. Other screens paint the background, the header and
      * the visible main items with scroll and clipping, then the decorations, soft keys, free
      * text, scroll arrows and timeout bar.
      */
     void paint(GraphicsHelper gh, TimeLord tl, int textHPos, MAM mam,boolean paintSoftKeys)
    {
        // A non-zero pop-up type draws the screen underneath first, without its soft keys.
        if(0 != popUpType && null != prevScreen)
        	prevScreen.paint(gh, tl, textHPos, mam, false);

        // Runs after the previous screen's paint because that paint set the shared fonts to its
        // own spacing.
        setUpFontSpacing();

        lastDrawMenuX=0;
        lastDrawMenuY=0;

        lastDrawTextWidth=0;
        
        switch(typeScreen)
        {
            case TYPE_SCREEN_GAMEPLAY:
            {
                // The scene is skipped while it is being created or destroyed.
                if(null != scene && !RealioCanvas.gsCreatingScene && !RealioCanvas.gsKillingScene )
                {
                    scene.paint(gh);
                    displayRuntimeStats( gh);
                }
            }break;
            default:
            {
                Graphics g = gh.getGraphics();
                
                boolean usingDefaultFont = true;
                gh.useDefaultFont();
                
                if(paintTitleFont != null || paintMenuItemFont != null)
                    usingDefaultFont = false;

                
                gh.setClip(SCREEN_X, SCREEN_Y, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.setColor(bgColor);
                g.fillRect(SCREEN_X, SCREEN_Y, SCREEN_WIDTH, SCREEN_HEIGHT);
                // With OptionsViscount.NO_BACKGROUNDS set, background handles 0, 1 and 2 are
                // replaced by a black fill; other handles still draw their image.
                if(OptionsViscount.NO_BACKGROUNDS && (1 == bgImageHandle || 0 == bgImageHandle || 2 == bgImageHandle) )
                {
                    g.setColor(Const.COLOR_BLACK);
                    g.fillRect(SCREEN_X, SCREEN_Y, SCREEN_WIDTH, SCREEN_HEIGHT);
                }
                else if (-1 != bgImageHandle)
                {
                    Image img = (Image) mam.getRefFromHandle(bgAssetType, bgImageHandle);
                    if (img != null)
                    {
                        // The image is centred in the screen rectangle; a handle that resolves to
                        // no image gives a black fill.
                        g.drawImage( img, SCREEN_X + (SCREEN_WIDTH/2), SCREEN_Y + (SCREEN_HEIGHT/2), Graphics.HCENTER | Graphics.VCENTER );
                    }
                    else
                    {
                    	g.setColor(Const.COLOR_BLACK);
                    	g.fillRect(SCREEN_X, SCREEN_Y, SCREEN_WIDTH, SCREEN_HEIGHT);
                    }
                }
    
                // hide the selection off-screen; it is moved back onto the highlighted item while drawing the menu items
                if(sprSelectionHandle != -1)
                {
                    Sprite sprSelection = mam.getSpriteRefFromHandle(sprSelectionHandle);
                    if(sprSelection != null)
                        sprSelection.setPos(OFFSCREEN_COORDINATE, OFFSCREEN_COORDINATE);
                }
    
                boolean inHeaderSection = hasHeader;
                boolean inMainSection = !inHeaderSection;
                
                boolean needScrollUp = (scrollPixels < 0);
                boolean needScrollDown = false;
                Item item = null;
                
                boolean allowPaintAfterLastText = true;
                
            	// Header lines start at TEXT_Y; the main section's start is set when the boundary
            	// is reached.
            	int currentMenuY = TEXT_Y;
                
    			int menuClipBottom = 0;
    			 
    			// Used only when no main-section item is reached; otherwise it is recomputed for
    			// each main item below.
    			int verticalSpaceAvailableForMenuDisplay = (menuBottomY - (TEXT_Y + totalHeaderSectionHeight) )  - (TEXT_Y + totalHeaderSectionHeight);
               
                for(int curItem= 0;curItem<items.size();curItem++)
                {
                    item = (Item)items.elementAt(curItem);

                    Object obj = item.item;

                    // Spacers only advance y, and they are handled before the fit test so they
                    // never stop painting.
                    if(obj == null && item.action == null)
                    {
                        currentMenuY += item.getHeight();
                        lastDrawMenuY = currentMenuY;
                        
                        continue;
                    }
                    else if(headerBoundary == obj)
                    {
                        inHeaderSection = false;
                        inMainSection = true;
                        
                        currentMenuY = TEXT_Y + totalHeaderSectionHeight + scrollPixels;

                        continue;
                    }
                    
    				if(inMainSection)
                    {
    					if(paintMenuItemFont != null)
    						gh.setFont(paintMenuItemFont);
    					else
    						gh.useDefaultFont();
    					
    					menuClipBottom = menuBottomY - (TEXT_Y + totalHeaderSectionHeight); // for clipping
    					manualClip=(TEXT_Y + totalHeaderSectionHeight) + menuBottomY- (TEXT_Y + totalHeaderSectionHeight);
    					// The height between the header bottom and menuBottomY, which the
    					// down-arrow test below compares against the filled content height.
    					verticalSpaceAvailableForMenuDisplay = (menuBottomY - (TEXT_Y + totalHeaderSectionHeight) ); // for overall space on page
    					
    					// once an item no longer fits, the remaining items are only checked for whether scrolling is needed
    					if(!allowPaintAfterLastText)
    					{
    						// Only items that could take the highlight turn on the down arrow.
    						if(!item.isFlagSet(ITEM_FLAG_NO_HIGHLIGHT) )
    							needScrollDown = true;
    						continue;
    					}
    					    					
    					// Painting stops once the next line would reach menuBottomY. The item
    					// right after the highlighted one is still drawn, and the main menu and
    					// images attached to the last text are exempt. Items after the stop are only
    					// checked to decide whether the down arrow is needed.
    					if(currentMenuY + gh.getFontHeight()>=menuBottomY && highlightPtr != (curItem - 1) && screenID != Const.SCREEN_MAIN_MENU && !(item.isFlagSet(ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT | ITEM_FLAG_DRAW_IN_FRONT_OF_LAST_TEXT) ))
                    	{
                            if(!item.isFlagSet(ITEM_FLAG_NO_HIGHLIGHT))
                                needScrollDown = true;
                            allowPaintAfterLastText = false;
                            continue;
                        }	
                    }
    		            	
                    int x = Math.max(TEXT_X + textHPos - 4, SCREEN_X);
                    	
                	final int h = item.getHeight();
					 
					// manualClip is left at menuBottomY only for the simple text screen.
					if(screenID!=Const.SCREEN_SIMPLE_TEXT)
						manualClip = gh.HEIGHT;
					
					if (obj instanceof byte[])
					{
					    // Main text is clipped to a 240-pixel-wide band from the header bottom to
					    // menuBottomY, so scrolled lines are cut off above and below. For example,
					    // TEXT_Y 60, header 30 and menuBottomY 301 give y 90 and height 211.
					    if(!inHeaderSection)
					    	g.setClip(0, TEXT_Y + totalHeaderSectionHeight, 240, menuBottomY - (TEXT_Y + totalHeaderSectionHeight));

					    drawTextByteArray(gh, g, usingDefaultFont, inHeaderSection, inMainSection, currentMenuY, curItem, obj, x, h, item, mam);       

					}
					else if ( obj instanceof MenuTextImage  ) {
						// Images return the y unchanged, and their zero height leaves the running
						// y where it was.
						currentMenuY = drawMenuTextImage(gh, currentMenuY, curItem, item, obj );	
					}

                    currentMenuY=currentMenuY+item.getHeight();		

                }
                                 	 
                // paint the decoration sprites
                Integer curSpr = null;
                
                int sprHandle = -1;
                // Decorations are drawn after the items, so the selection sprite appears at the
                // position set for the highlight during this frame.
                for(int curDecoration =0;curDecoration<decorations.size();curDecoration++)
                {
                    curSpr = (Integer)(decorations.elementAt(curDecoration));
                    sprHandle = curSpr.intValue();                
                    Sprite spr = mam.getSpriteRefFromHandle(sprHandle);
                    if(spr!=null)spr.paint(gh);
                }          
                
                if(paintSoftKeys == true)
                {
		            // A sprite frame takes priority over text for each soft key; the sprite is
		            // centred on its half-width from the screen edge and half its height above the
		            // bottom.
		            if(lskSpriteFrame != -1 && sprSoftKey != null)
		            {
		            	sprSoftKey.setFrame(lskSpriteFrame);
		            	sprSoftKey.paint( gh,  sprSoftKey.image.getWidth(0,0)/2,  gh.HEIGHT - sprSoftKey.image.getImageHeight() /2);
		            }
		            else if(LSKText != null)
		            {
		                gh.setColor( Const.COLOR_WHITE);
		                gh.setClip(0, 0,  gh.WIDTH,  gh.HEIGHT);
		
		                // This leaves RSKText non-null, so the right soft key branch below draws
		                // an empty label.
		                if(RSKText == null) RSKText = "";
		
		                gh.drawText(LSKText, Const.GUTTER,  gh.HEIGHT - gh.getFontHeight() - Const.GUTTER, 0);
		                
		            }
		            
		            if(rskSpriteFrame != -1 && sprSoftKey != null)
		            {
		            	sprSoftKey.setFrame(rskSpriteFrame);
		            	sprSoftKey.paint( gh,  gh.WIDTH - sprSoftKey.image.getWidth(0,0)/2,  gh.HEIGHT - sprSoftKey.image.getImageHeight() /2);
		            }                
		            else if (RSKText != null)
		            {
		                gh.setColor( Const.COLOR_WHITE);
		                gh.setClip(0, 0,  gh.WIDTH,  gh.HEIGHT);
		               
		                if(LSKText == null) LSKText = "";
		
		                // Right-aligned by subtracting the label width and the gutter from the
		                // display width.
		                gh.drawText(RSKText,  gh.WIDTH - gh.textWidth(RSKText) - Const.GUTTER,  gh.HEIGHT - gh.getFontHeight() - Const.GUTTER, Graphics.LEFT);
		            }
                }
              
                
                gh.setClip(0,0, gh.WIDTH,  gh.HEIGHT);
                drawFreeRangeText(gh);
                
                // Draw the scroll arrows here, only if they are needed
                try
                {
                	// Content below the visible area also needs the down arrow. For example, 211
                	// pixels of space with scrollPixels -22 gives 233, which is less than 250
                	// filled pixels.
                	if (verticalSpaceAvailableForMenuDisplay - scrollPixels < totalMainSectionFilledHeight)
	                	needScrollDown=true;

                	// The default arrow x is the right edge of the text area.
                	int scrollSpriteXPos = TEXT_X + TEXT_WIDTH;

	                // The up arrow sits one arrow height below the header bottom and the down
	                // arrow ends at menuBottomY.
	                Sprite spr=mam.getSpriteRefFromHandle(6);
	                 
	                int scrollSpriteUpperY = 0;
	                if(spr != null)
	                {
	                	scrollSpriteUpperY = (TEXT_Y + totalHeaderSectionHeight) + mam.getSpriteRefFromHandle(6).getHeight();
	                }else
						System.out.println( "spr= nullll");
	                    
	                int scrollSpriteLowerY = 0;

	                spr=mam.getSpriteRefFromHandle(7);
	                if(spr != null)
	                	scrollSpriteLowerY = (menuBottomY) - spr.getHeight();
	                
	                // Values set with setScrollSprites replace the computed positions.
	                if( scrollArrowXPos != 0) // custom if specified
	                	scrollSpriteXPos = scrollArrowXPos;
	                if( scrollArrowTop != 0)
	                	scrollSpriteUpperY = scrollArrowTop;
	                if(scrollArrowBottom != 0) 
	                	scrollSpriteLowerY = scrollArrowBottom;
	                
	                if(needScrollUp)
	                {
	                	spr = mam.getSpriteRefFromHandle(6);    
	                	if(spr !=null)mam.getSpriteRefFromHandle(6).paint(gh,scrollSpriteXPos, scrollSpriteUpperY);
	                }
	                
	                if(needScrollDown)
	                {
	                	spr = mam.getSpriteRefFromHandle(7);
	                	if(spr !=null)spr.paint(gh,scrollSpriteXPos , scrollSpriteLowerY);
	                }
                }
                catch(Exception e)
                {e.printStackTrace();}

                // timeout bar, drawn over the top so it is always visible
    			if( ( bIsTimeoutVisible && lengthOfTimeout > 0) || bIsChildOfTimeoutScreen )
    			{
    				int BOX_MAX_HEIGHT = 10;
    				int BOX_THICKNESS = 1;

    				gh.clearClip();

    		     // The remaining time is taken modulo 60000 ms. For example, a 10000 ms timeout
    		     // with 4000 ms left gives 6000 elapsed and 4000 remaining.
    		     long timeElapsed = (lengthOfTimeout - (defaultActionTimeout - System.currentTimeMillis())%60000); 
    		     timeRemaining = ( defaultActionTimeout - System.currentTimeMillis())%60000;
    		    	
    			int percentComplete = Util.PERCENT((int)timeElapsed, (int)lengthOfTimeout);
    			
    			// The bar occupies the right quarter of the display, 5 pixels from the top and 10
    			// high; on a 240-pixel display it starts at x 180 and is 60 wide.
    			int x = gh.WIDTH * 3/4;
    			int y = 5;

    			int width = gh.WIDTH/4;
    			int height = BOX_MAX_HEIGHT;
    			
    			if (!bIsChildOfTimeoutScreen)
    			{
    				// draw white border
    				gh.drawFillRect(Const.COLOR_WHITE, x,y,width ,height);

    				// draw red bar of percentage
    				gh.drawFillRect(0xFF0000 /* RED */, (x+BOX_THICKNESS) ,(y+BOX_THICKNESS) ,((percentComplete*width)/100)- BOX_THICKNESS*2 ,height- BOX_THICKNESS*2);
    			}
    		}

            displayRuntimeStats( gh);
            }break;
        }
    }

	/**
	 * Places an image item against the text item just before it, using the x, y and width that
	 * drawTextByteArray recorded. The alternate image is used when that text holds the highlight.
	 * The image obeys the current clip while drawing, and the running y is returned unchanged.
	 */
	private int drawMenuTextImage(GraphicsHelper gh, int currentMenuY,
			int curItem, Item item, Object obj) {
		MenuTextImage embeddedImage = (MenuTextImage)obj;
	
		boolean useAlternateImage = false;
		boolean previousItemHasHighlight = false;
		
		gh.bltObeyClip(true);
		
		// Only the immediately preceding item counts, so an image must be added directly after the
		// text it belongs to.
		if(highlightPtr == (curItem - 1))//previous item
		{
			useAlternateImage = true;
			previousItemHasHighlight = true;
		}
		
		// Images flagged to need a highlighted previous text are skipped otherwise; all other
		// images always draw.
		if(!item.isFlagSet(ITEM_FLAG_DRAW_IF_LAST_TEXT_HAS_HIGHLIGHT) ||  item.isFlagSet(ITEM_FLAG_DRAW_IF_LAST_TEXT_HAS_HIGHLIGHT) && previousItemHasHighlight )
    	{
			if(item.isFlagSet(ITEM_FLAG_USE_OFFSETS_AS_ABSOLUTE))
				embeddedImage.drawTextImage(gh, 0, 0, useAlternateImage,true);
			else if(item.isFlagSet(ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT))
			{
				// Leaves room for five images with four gaps at the page's right edge, 4 pixels
				// below the text. For example, right edge 230, width 16 and spacing 2 give x 140.
				if(item.isFlagSet(ITEM_FLAG_DRAW_AT_END_OF_LAST_TEXT_RIGHT_COLUMN))
					embeddedImage.drawTextImage(gh, OptionsViscount.getBatSkullPageRight() - embeddedImage.getWidth() * 5 - embeddedImage.getXSpacing() * 4 - 2, lastDrawMenuY + 4, useAlternateImage, false);
				else
					embeddedImage.drawTextImage(gh, lastDrawMenuX + lastDrawTextWidth, lastDrawMenuY, useAlternateImage, false);
			}
			else if(item.isFlagSet(ITEM_FLAG_DRAW_IN_FRONT_OF_LAST_TEXT))
			{
				if(item.isFlagSet(ITEM_FLAG_TEXT_LEFT))
				{
					// With TEXT_LEFT the image goes at the left edge of the text area instead.
					embeddedImage.drawTextImage(gh, TEXT_X, lastDrawMenuY, useAlternateImage, false);
				}
				else if(item.isFlagSet(ITEM_FLAG_OVERLAY_ALTERNATE_IF_HIGHLIGHT) && previousItemHasHighlight) 
				{
					// Draw the normal image, then the alternate image directly on top of it
					embeddedImage.drawTextImage(gh, lastDrawMenuX-embeddedImage.getHalfSizeX(), lastDrawMenuY, false, false);
					embeddedImage.drawTextImage(gh, lastDrawMenuX-embeddedImage.getHalfSizeX(), lastDrawMenuY, true, false);
				}
				else
					embeddedImage.drawTextImage(gh, lastDrawMenuX - embeddedImage.getHalfSizeX(), lastDrawMenuY, useAlternateImage, false);
					 
			}
			else if(item.isFlagSet(ITEM_FLAG_DRAW_BELOW_LAST_TEXT))
			{
				// Uses the running y, which is already below the previous text, plus half the
				// image height, and always draws the primary image.
				if(item.isFlagSet(ITEM_FLAG_TEXT_CENTER))
					embeddedImage.drawTextImage(gh,(gh.WIDTH/2) - (embeddedImage.getPrimaryWidth()/2), currentMenuY + embeddedImage.getHalfSizeY(), false, false);
				else
					embeddedImage.drawTextImage(gh, lastDrawMenuX, currentMenuY + embeddedImage.getHalfSizeY(), false, false);     				

			}
    	}
		gh.bltObeyClip(false);
		return currentMenuY;
	}

    /**
     * Selects the menu font and the default colour before drawing, because the item drawing left
     * the font in its own state.
     */
    private void drawFreeRangeText(GraphicsHelper gh)
    {
        if(null != freeRangeText)
        {
            gh.setFont(paintMenuItemFont);

            gh.getFont().setCurrentColor(hfontDefaultIndex);
            
            gh.drawText(freeRangeText, freeRangeTextX  , freeRangeTextY, freeRangeTextAlign );
        }            
    }
    
    /**
     * Right-aligns against a 240-pixel width with a 10-pixel margin; a 50-pixel string starts at x
     * 180.
     */
    private void drawFreeRangeText(GraphicsHelper gh, int align)
    {
        if(null != freeRangeText)
        {
            gh.setFont(paintMenuItemFont);

            int w = gh.getFont().stringWidth(freeRangeText);
            
            gh.getFont().setCurrentColor(hfontDefaultIndex);
         
            // right aligned with a 10 pixel margin
            gh.drawText(freeRangeText, 240 - w - 10  , freeRangeTextY, align);
        }            
    }    
    
    /**
     * Chooses the colour and x for one text item, moves the selection sprite to it when it is the
     * highlighted selectable item, and draws it. Header text uses the title font; main text
     * records its position for the following image items. Any exception is logged and only this
     * item is skipped.
     */
    private void drawTextByteArray(GraphicsHelper gh, Graphics g, boolean usingDefaultFont, boolean inHeaderSection, boolean inMainSection, int currentMenuY, int curItem, Object obj, int x, int h, Item item, MAM mam)
    {
	     try {
	     	int extra_x;
            // Must match the extra_x used in completeSetup so the text sits to the left of the
            // image it was wrapped for.
            if(item.isFlagSet(ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE))
             	extra_x = 4 + nextItemWidthFor_ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE(curItem);
     		else 
     			extra_x = 0;
             
     		int textHOffset = 0;
     		int drawTextWidth = 0;
     		
            	 byte[] b = (byte[])obj;
            
     	        // Centred text starts at half the display width minus half its width, for example
     	        // 240 / 2 - 100 / 2 = 70.
     	        if(item.isFlagSet(ITEM_FLAG_TEXT_LEFT))
     	            textHOffset = TEXT_X + extra_x;
     	        else
     	            textHOffset = gh.WIDTH /2 - ((gh.textWidth (b)) /2);
     	        
     	        gh.getFont().setCurrentColor(hfontDefaultIndex);
     	        // no highlight is shown on this screen in demo mode

     	        boolean isDemo = false;
     	        
     	        // Screen 98 in demo mode never shows the highlight colour or moves the selection
     	        // sprite.
     	        if(
     	                screenID == 98 && OptionsViscount.IS_DEMO_MODE
     	          ) isDemo = true;
     	        
                 if(curItem == highlightPtr&&!isDemo)
                 {
                     if(isSelectableItem( curItem))
                     {                   
                         gh.getFont().setCurrentColor(hfontHighlightIndex);

                         // if selection sprite handle, move sprite to current highlight
                         if(sprSelectionHandle != -1)
                         {
                                                  
                             Sprite sprSelection = mam.getSpriteRefFromHandle(sprSelectionHandle);
                             // The sprite is placed to the left of the text by its image width, at
                             // half a line below the line's top, with per-layout offsets added.
                             if(sprSelection != null)
                                sprSelection.setPos(textHOffset - (sprSelection.lcduiImage.getWidth()) + OptionsViscount.getSelectionSpriteOffsetX(), currentMenuY + (gh.getFontHeight()/2)+ OptionsViscount.getSelectionSpriteOffsetY() );
                         }
                     }    
                 }                    
                 else
                 {
                     gh.getFont().setCurrentColor(hfontDefaultIndex);
                 }

                 if(inHeaderSection)
                 {
                     // Without a title font the header keeps the font and colour already chosen
                     // above.
                     if(paintTitleFont != null)
                     {
                         gh.setFont(paintTitleFont);
                         gh.getFont().setCurrentColor(hfontHeaderDefaultIndex);
                     }

                     // Header text is always centred on the display, ignoring textHOffset and the
                     // flags.
                     gh.drawText(b,  gh.WIDTH/2, currentMenuY, Graphics.HCENTER); // default centered
                 }
                 
                 else if(inMainSection)
                 {
                     drawTextWidth = gh.drawText( b,  textHOffset,  currentMenuY, Graphics.LEFT);            	                            
                     // The text width is taken from bits 10 to 17 of drawText's return value.
                     lastDrawTextWidth = ((drawTextWidth>>10)&0xFF);
                     lastDrawMenuY = currentMenuY;
                     lastDrawMenuX = TEXT_X+textHOffset;
                 }
	        } catch ( Exception e ) {
	        	Util.out("error in DrawTBA:) " + e);
	        }
    }

    
    void displayRuntimeStats(GraphicsHelper gh)
    {
        
    }
    
    public int getHighlightPtr() {
        return highlightPtr;
    }

    /**
     * Moves the highlight toward hp and returns the resulting index. A target outside the
     * highlightable range is clamped to its nearest end first. If the current highlight is valid
     * and still needs scrolling, the scroll moves and the highlight stays. Otherwise it takes hp,
     * or searches in the direction of travel for the next highlightable item.
     */
    public int setHighlightPtr (int hp) {
        final int size = items.size( );

        // With no items, the highlight and scroll are left alone.
        if (size <= 0) return (highlightPtr);

        int lowestHighlightableItemIndex = -1;
        int highestHighlightableItemIndex = -1;          
        
        
        // The lowest and highest highlightable indexes; both stay -1 when nothing can be
        // highlighted.
        for (int i = 0; i < size; i++)
        {
            if (isHighlightableItem(i) )
            {
                if (lowestHighlightableItemIndex == -1)
                    lowestHighlightableItemIndex = i;
                
                if (i > highestHighlightableItemIndex)
                    highestHighlightableItemIndex = i;
            }
        }

        // For example, with highlightable items from 2 to 7, a request for 9 becomes 7 and a
        // request for 0 becomes 2.
        final boolean requestedItemOutOfRange = (hp > highestHighlightableItemIndex) || (hp < lowestHighlightableItemIndex);

       if (requestedItemOutOfRange) { // clamp to the nearest highlightable item
           int newHP = -1;
           if (hp > highestHighlightableItemIndex) {
              newHP = highestHighlightableItemIndex;
              // Scrolls for the current highlight before the target is replaced.
              fixScroll(true);
           } else {
              newHP = lowestHighlightableItemIndex;
              fixScroll(false);
               // Clamping to the first item resets the scroll so the list is shown from its top.
               scrollPixels = 0;
           }
           hp = newHP;
       }

        final boolean increasing = ( hp > highlightPtr );

        // Each press first scrolls the current highlight into view; only once fixScroll reports no
        // movement does the highlight itself move.
        if (isHighlightableItem(highlightPtr) && fixScroll(increasing)) {
            return (highlightPtr);
        }

        try
        {
            while (hp < 0) hp += size;
            final int explicitChoiceHP = hp % size;

            if (isHighlightableItem(explicitChoiceHP) ) {
                highlightPtr = explicitChoiceHP;
                return (highlightPtr);
            }

            final int oldHP = highlightPtr;
            final int increment = increasing ? 1 : -1;
            int numExamined = 0;

            // Walks with wraparound for at most size steps; if nothing is highlightable, the old
            // index is restored.
            highlightPtr = explicitChoiceHP;

            // search in the direction of movement for the next highlightable item
            while (numExamined++ < size)
            {
                if (isHighlightableItem(highlightPtr) )
                    break;

                highlightPtr = ( highlightPtr + increment + size ) % size;
            }

            if (numExamined <= size && isHighlightableItem(highlightPtr) ) {
                    return (highlightPtr);
            }

            highlightPtr = oldHP;
            return (highlightPtr);
        }
        finally
        {
            // Runs on every return from the try, so the final highlight is always scrolled toward
            // view.
            fixScroll(increasing);
        }
    }

    /**
     * True only for an existing index inside the main section whose item is not flagged
     * NO_HIGHLIGHT.
     */
    private boolean isHighlightableItem(int hp)
    {
        if ( ( hp < 0 ) || (hp >= items.size())) return (false);
        if (hp < firstMainSectionItemPtr || hp > lastMainSectionItemPtr) return (false);

        Item menuItem = (Item)items.elementAt(hp);
        if(menuItem.isFlagSet(ITEM_FLAG_NO_HIGHLIGHT)) return(false);
        
        return (true);
    }

    /**
     * Highlightable and carrying an action; only such items get the highlight colour and selection
     * sprite.
     */
    private boolean isSelectableItem(int hp) {

        if (!isHighlightableItem(hp) ) return (false);
        Item item = (Item)items.elementAt(hp);
        
        if (null == item.action) return (false);
        return (true);
    }
    
    /**
     * Works out the highlighted item's top from the header boundary and shifts scrollPixels so the
     * item's bottom stays above menuBottomY when moving down, or its top stays below the header
     * when moving up. The step is limited unless the keep-scrolling flag is set. Returns true when
     * any scroll was needed.
     */
    private boolean fixScroll(boolean increasing) {
        final int mainAreaHeight = menuBottomY - ( TEXT_Y + totalHeaderSectionHeight);

        // For example, a main area of 211 pixels allows 70 pixels per step.
        final int maxScroll = mainAreaHeight / 3; // scroll at most about a third of the menu area per step
        
        int pixelOffset = 0;

        {
            // sum the heights of the items from the header boundary up to the highlighted item
        	boolean headerLimitReached = false;
            // Sums the stored heights from the header boundary item up to, but not including, the
            // highlighted item.
            for( int i = 0 ; i < highlightPtr ; i++ ) 
            {
                final Item temp = (Item)items.elementAt(i);
                if(temp.item == headerBoundary)
                    headerLimitReached = true;
                if(headerLimitReached)
                    pixelOffset += temp.getHeight();                
            }
        }
        
        int delta;
        final Item item = (Item)items.elementAt(highlightPtr);
                    
        if (increasing) { // user moving down
            // The 4 keeps a small margin below the highlighted item. The song and trophy lists
            // keep a further 20 pixels clear at both edges.
            int bottomEdge = TEXT_Y + totalHeaderSectionHeight+  pixelOffset + item.getHeight() + scrollPixels + 4;
            // For example, TEXT_Y 60, header 30, offset 200, item height 11 and no scroll give
            // 305, which is 4 past a menuBottomY of 301, so delta is -4.
            if(screenID == Const.SCREEN_SELECT_SONG || screenID == Const.SCREEN_TROPHIES)
                bottomEdge += 20;
            
            if (bottomEdge > menuBottomY)
                delta = -(bottomEdge - menuBottomY);
            else
                delta = 0;
        } else { // user moving up
            final int headerAreaBottom = TEXT_Y + totalHeaderSectionHeight;
            int topEdge = ( headerAreaBottom + pixelOffset )
                    + ( scrollPixels );
            if(screenID == Const.SCREEN_SELECT_SONG || screenID == Const.SCREEN_TROPHIES)
                topEdge -= 20;
            
            // A top above the header bottom gives a positive delta that scrolls the content back
            // down.
            if (topEdge < headerAreaBottom)
                delta = headerAreaBottom - topEdge;
            else
                delta = 0;
        }
        
        if (0 == delta)
        {
            return (false); // nothing is happening (common when pressing at the end of the list)
        }

        if ((flags & FLAG_KEEP_SCROLLING_UNTIL_SELECTION_VISIBLE) != 0)
        {
            scrollPixels += delta;
        }
        else
        {
            // For example, a delta of -100 with a limit of 70 scrolls 70 now and leaves the rest
            // for later calls.
            if (delta < -maxScroll) // limit 'up' scroll movement
                scrollPixels -= maxScroll;
            else
            if (delta > maxScroll) // limit 'down' scroll movement
                scrollPixels += maxScroll;
            else
                scrollPixels += delta;
        }

        // The scroll can never go below the list's start.
        if (scrollPixels > 0)
            scrollPixels = 0;

        if (scrollPixels < -totalMainSectionHeight) // whole page has scrolled off the top of the screen, limit this
            scrollPixels = -totalMainSectionHeight;
        return (true);
    }
    
    /**
     * Returns the highlighted item's action, or defaultAction when it has none, or null when the
     * highlight index is outside the list.
     */
    public Action getActiveAction()
    {
    	int hp = getHighlightPtr();
    	if(hp >= 0 && hp < items.size())
    	{
    		Item item = (Item)items.elementAt(hp);
    		Action action = item.action;
    		if(null != action)
    			return action;
    		// else, try the default
    		return defaultAction;
    		
    	}
    	return null;        
    }

    public boolean handleKeyPress(int keyCode, KeyMaster km)
    {
        int hp = getHighlightPtr();
        if(hp >= 0 && hp < items.size())
        {
            Item myItem = (Item)items.elementAt(hp);
            
            if(myItem == null) return false;  

            return false;
        }
        return false;
    }
    
    /**
     * Vector.elementAt throws for an index outside the list.
     */
    public Item getItem( int idx ) {
       return (Item)items.elementAt( idx );   
    }
 
        
    public String getInputValueByKey(int id) {

        int count = items.size();
        for (int i = 0; i< count; i++) 
        {
            Item temp = (Item)items.elementAt(i);
            
        }
        return "";
    }

    public void clearField(int id) 
    {
        int count = items.size();
        for (int i = 0; i< count; i++) 
        {
            Item temp = (Item)items.elementAt(i);
        }
    }

    /**
     * Bits are only ever added here; completeSetup is the only place that clears one.
     */
    public void setFlag(int flag) {flags |= flag;}
    public boolean isFlagSet(int flag){return ((flags & flag)>0);}
   
    public void setLSK(String lsk, Action act) {
        LSKText = lsk;
        LSKAction = act;

    }

    /**
     * Reports only a sprite-frame left soft key, not one set as text.
     */
    public boolean hasLSK()
    {
        return lskSpriteFrame > -1;
    }    
    
    public String getRSKText()
    {
        return RSKText;
    }
    
    public String getLSKText()
    {
        return LSKText;
    }
    
    public void setRSKSpriteFrame(int rsk, Action act) {
        rskSpriteFrame = rsk;
        RSKAction = act;

    }
    public void setLSKSpriteFrame(int lsk, Action act){
        lskSpriteFrame = lsk;
        LSKAction = act;

    }
    
    public void setRSK(String rsk, Action act) {
        RSKText = rsk;
        RSKAction = act;
    }
    
    public void setSoftKeySprite( Sprite skSprite)
    {
        sprSoftKey = skSprite;
    }
    /**
     * Changes only the frame and leaves the soft key's action as it was.
     */
    public void setLSKSpriteFrame(int frame)
    {
        lskSpriteFrame = frame;
    }
    
    public void setRSKSpriteFrame(int frame)
    {
        rskSpriteFrame = frame;
    }
    public void setSoftkeyHeight(int h)
    {
        softkeyHeight = h;
    }
    
  
    public void setPopUpType(int type) {popUpType = type;}
    public int getPopUpType(){ return popUpType;}    
    
    
    /**
     * Resets the alignment to left and top; the four-argument version sets its own alignment
     * afterwards.
     */
    public void setFreeRangeText(String str, int x, int y)
    {
        freeRangeText = str;
        freeRangeTextX = x;
        freeRangeTextY = y;
        freeRangeTextAlign = Graphics.LEFT | Graphics.TOP;
    }
    
    public void setFreeRangeText(String str, int x, int y, int align)
    {
        setFreeRangeText(str, x, y);
        freeRangeTextAlign = align;
    }

    /**
     * Advances each decoration sprite one step and skips handles whose sprite is not found.
     */
    public void moveDecorations(MAM mam){
        int sprHandle;
        int size = decorations.size();
        for (int i = 0; i < size; i++) {
            final Integer val = (Integer)decorations.elementAt(i);
            sprHandle = val.intValue();
            final Sprite spr = mam.getSpriteRefFromHandle(sprHandle);
            
            if (spr != null) {
                spr.move();
            }
        }
    }
    
    /**
     * Keeps the values pushed to the fonts and the values used by getFontHeight in step.
     */
    public void setFontSpacing(int titleSpacing, int menuSpacing, int chatSpacing)
    {
        titleFontLineSpacing = titleSpacing;
        menuFontLineSpacing = menuSpacing;
        chatFontLineSpacing = chatSpacing;
        
        // also set the spacing used for the font height calculations
        hfontLineSpacing[FONT_TYPE_TITLE] = titleSpacing;
        hfontLineSpacing[FONT_TYPE_MENU] = menuSpacing;
        hfontLineSpacing[FONT_TYPE_CHAT] = chatSpacing;
    }
    
    
    public int getFontHeight(int fontType)
    {
        // The base height is the mapped font's, the spacing the font type's as paint sets it. With a
        // base height of 14 and a spacing of -3, this returns 11.
        return (hfontBaseSizes[hfontMapping[fontType]] + hfontLineSpacing[fontType]);
    }

    /**
     * Returns the shared font object for the type's mapped slot, which completeSetup uses to
     * measure wrapping.
     */
    private HFont getFontRef(int fontType)
    {
        return hfontRefs[hfontMapping[fontType]];
    }
    
    public void setChatTextColor(int hfontChatTextColor)
    {
        this.hfontChatTextColor = hfontChatTextColor; 
    }

    /**
     * A null image is stored anyway after a warning is logged.
     */
    public void setBannerText(int color, String text, Image bannerImage)
    {
        hfontBannerTextColor = color;
        bannerText = text;
        standardBannerBackground = bannerImage;
        if(bannerImage == null)
            Util.out(">>>>WARNING NULL BANNER IMAGE");
    }
    
    public void setInfoBannerText(int color, String text, Image bannerBkd)
    {
        hfontInfoBannerTextColor = color;
        infoBannerText = text;
        infoBannerBackground = bannerBkd;
    }
    
    public void setChatTextArea(Vector msgVector, int textColorIndex)
    {
        chatTextVector = msgVector;
    }
    
    // sets the timeout of the default action; -1 means no timeout
    public void setDefaultActionTimeout(long millis)
    {
        // -1 clears the deadline and also sets the length to -1, so paint hides the timeout bar.
        // Otherwise, for 5000 ms the deadline is now plus 5000.
        if(millis ==-1)
            defaultActionTimeout = -1;
        else
            defaultActionTimeout = System.currentTimeMillis() + millis;
        
        lengthOfTimeout = millis;
    }
    public long getDefaultActionTimeout()
    {
        return defaultActionTimeout;
    }

    /**
     * The scene is destroyed and cleared while holding the caller's mutex, so only one caller sees
     * it non-null; the garbage collection hint runs after the lock is released.
     */
    public static void destroyScene(Object mutex)
    {
        boolean doGC = false;
        synchronized(mutex)
        {
            if(scene != null)
            {
                scene.destroy();
                scene = null;
                doGC = true;
            }
        }
        if(doGC)
        {	
            Util.maybeGC();
        }
    	
    }
    
    /**
     * Returns the width of the image item directly after index i, or 0 when there is none.
     * completeSetup and drawTextByteArray both use it, so the wrap width and the text offset
     * agree.
     */
    private int nextItemWidthFor_ITEM_FLAG_DRAW_TO_RIGHT_OF_NEXT_IMAGE(int i)
   {
    	if(null == items)return 0;
     	if(i<0)return 0;
     	if(i+1>=items.size())return 0;
     	Item nextItem = (Item)items.elementAt(i+1);
     	Object nextObj = nextItem.item;
     	
     	 if( nextObj instanceof MenuTextImage  )
     	 {
     			return ((MenuTextImage)nextObj).getWidth();
     	 }
     	return 0;
   }
    
}
