/*
 * Runs the game on its own thread. run loads three fonts and the art, shows the splash, then
 * repeats frame about every TimeLord.FRAME_MILLIS until show meets SCREEN_OUTRO, and finally calls
 * notifyDestroyed. makeScreen builds each screen from an id and links pop-ups to the screen
 * beneath them through prevScreen, so show can return to a screen still on that chain instead of
 * building it again. frame, paint and keyPressed each run inside sceneMutex, so timeouts, painting
 * and key handling take turns on current. Actions carry only a target id, which runAction hands to
 * show.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// the game's canvas: loads the fonts and art, shows the screens and runs them on keys and frames
public class RealioCanvas extends Canvas implements Const, Runnable
{
    static boolean gsCreatingScene = false; // set while the gameplay scene is made
    static boolean gsKillingScene = false;  // set while it is destroyed
    /**
     * Set by showLoadingIcon; while it is set, paint draws a white square over the screen.
     */
    private static boolean loading = false;

    // image handles; 0 to 2 are full-screen backgrounds
    private static final int IMG_MENU = 0;
    private static final int IMG_SPLASH = 1;
    private static final int IMG_SUB_MENU = 3;
    private static final int IMG_INFO_PANEL = 4;
    private static final int IMG_TEXT_PANEL = 5;
    private static final int IMG_ICON = 6;
    private static final int IMG_ICON_ALT = 7;
    // sprite handles; Screen paints 6 and 7 as the scroll arrows
    private static final int SPR_SELECTION = 0;
    private static final int SPR_SOFTKEYS = 1;
    private static final int SPR_DECORATION = 2;
    private static final int SPR_STAGE = 3;
    private static final int SPR_PLAYER = 4;
    private static final int SPR_ARROW_UP = 6;
    private static final int SPR_ARROW_DOWN = 7;

    /**
     * The same value goes to Screen.completeSetup and Screen.paint, so a screen is laid out and
     * drawn with the same setting.
     */
    private static final int TEXT_H_POS = 20;
    /**
     * How long, in milliseconds, the exit question waits before its default action runs; GameTest
     * allows 7000 ms for it to fire.
     */
    private static final long CONFIRM_EXIT_TIMEOUT = 5000L;

    private final MIDlet midlet;
    private final MAM mam = new MAM();
    private final TimeLord tl = new TimeLord();
    private final KeyMaster km = new KeyMaster(this);
    /**
     * Guards current and the scene; the frame thread and the system's paint and key callbacks all
     * lock it.
     */
    private final Object sceneMutex = new Object();
    private GraphicsHelper gh = null;
    /**
     * Package-visible because GameTest reads it to see which screen is showing.
     */
    Screen current = null;
    private boolean running = true;

    public RealioCanvas(MIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        // The thread starts inside the constructor, so loading runs while the MIDlet makes this
        // canvas current.
        new Thread(this).start();
    }

    /**
     * Static, so it can be called while a font loads. It repaints through HFont.myCanvas, and
     * serviceRepaints makes the square appear before the call returns. Before run sets myCanvas,
     * only the flag is kept.
     */
    static void showLoadingIcon(boolean show)
    {
        loading = show;
        if(HFont.myCanvas != null)
        {
            HFont.myCanvas.repaint();
            HFont.myCanvas.serviceRepaints();
        }
    }

    // loads everything, shows the splash, then runs one frame every TimeLord.FRAME_MILLIS
    public void run()
    {
        try
        {
            // Set first, so that showLoadingIcon calls made while the fonts load can repaint this
            // canvas.
            HFont.myCanvas = this;
            // {background, foreground} of the shades that Const's FONT_COLOR_ ids 1 to 5 name
            int[][] cols = { {COLOR_WHITE, COLOR_BLACK}, {COLOR_WHITE, 0xFF0000}, {COLOR_BLACK, 0xFF0000},
                             {0xC0C0C0, COLOR_BLACK}, {0xE06919, COLOR_WHITE} };
            // Three separate HFont objects over the same resource and shade table. Per-font
            // settings such as setCharSpacing, which HFontTest shows drops only that font's cached
            // buffers, therefore stay with one font.
            Screen.setupInitialHFonts(new HFont("/font", cols), new HFont("/font", cols), new HFont("/font", cols));
            // Must follow setupInitialHFonts because it takes its default font from
            // Screen.hfontRefs; it is sized from the canvas in full-screen mode.
            gh = new GraphicsHelper(getWidth(), getHeight(), Screen.hfontRefs[Screen.FONT_TYPE_MENU]);
            // Art must be loaded before any screen is made, since makeScreen fetches images and
            // sprites from mam. An IOException here goes to the catch and ends the MIDlet.
            loadArt();
            synchronized(sceneMutex)
            {
                // The first screen is set under the lock because paint may already be running on
                // the system thread.
                show(SCREEN_SPLASH);
            }
            repaint();
            while(running)
            {
                synchronized(sceneMutex)
                {
                    frame();
                }
                // The wait is outside the lock, so paints and key presses get in between frames.
                tl.waitForNextFrame();
            }
        }
        catch(Exception e)
        {
            // Any exception ends the loop; the MIDlet is then destroyed just as after
            // SCREEN_OUTRO.
            e.printStackTrace();
        }
        midlet.notifyDestroyed();
    }

    private void loadArt() throws IOException
    {
        mam.loadImage(IMG_MENU, "/menu_bg.png");
        mam.loadImage(IMG_SPLASH, "/splash.png");
        mam.loadImage(IMG_SUB_MENU, "/sub_menu.png");
        mam.loadImage(IMG_INFO_PANEL, "/info_panel.png");
        mam.loadImage(IMG_TEXT_PANEL, "/text_panel.png");
        mam.loadImage(IMG_ICON, "/icon.png");
        mam.loadImage(IMG_ICON_ALT, "/icon_alt.png");
        // Sprite.move steps frame = (frame + speed) % frames. The four-frame decoration and player
        // therefore cycle 0,1,2,3,0 at one step per move, and speed-0 sprites, such as the
        // six-frame soft keys, stay on the frame set for them.
        mam.loadSprite(SPR_SELECTION, "/selection.png", 1, 0);
        mam.loadSprite(SPR_SOFTKEYS, "/softkeys.png", 6, 0);
        mam.loadSprite(SPR_DECORATION, "/decoration.png", 4, 1);
        mam.loadSprite(SPR_STAGE, "/stage.png", 1, 0);
        mam.loadSprite(SPR_PLAYER, "/player.png", 4, 1);
        mam.loadSprite(SPR_ARROW_UP, "/arrow_up.png", 1, 0);
        mam.loadSprite(SPR_ARROW_DOWN, "/arrow_down.png", 1, 0);
    }

    private void frame()
    {
        // -1 means no timeout. The timeout is cleared before runAction so it fires only once, and
        // the old screen is the one cleared, because runAction may replace current. The splash
        // uses this to move on to the main menu after SPLASH_SCREEN_DURATION.
        long timeout = current.getDefaultActionTimeout();
        if(timeout != -1 && System.currentTimeMillis() >= timeout)
        {
            current.setDefaultActionTimeout(-1);
            runAction(current.defaultAction);
            repaint();
        }
        // The exit question sets this flag to keep its timeout bar moving; the main menu sets it
        // to animate its decoration.
        if(current.isFlagSet(Screen.FLAG_UPDATE_EVERY_FRAME))
        {
            current.moveDecorations(mam);
            repaint();
        }
        // Scene.paint advances each sprite once per paint, so gameplay animation runs at the
        // repaint rate.
        if(current.typeScreen == Screen.TYPE_SCREEN_GAMEPLAY)
            repaint();
    }

    protected void paint(Graphics g)
    {
        synchronized(sceneMutex)
        {
            if(current != null)
            {
                // Set on every paint because each call may bring a different Graphics; GameTest
                // passes an offscreen image's.
                gh.g = g;
                current.paint(gh, tl, TEXT_H_POS, mam);
            }
            else
            {
                g.setColor(COLOR_BLACK);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            // Drawn last, over any screen, with the clip reset because a screen's paint may leave
            // a narrower one. It is 16x16 around the centre: on 240x320 it covers x 112 to 127 and
            // y 152 to 167.
            if(loading)
            {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(COLOR_WHITE);
                g.fillRect(getWidth() / 2 - 8, getHeight() / 2 - 8, 16, 16);
            }
        }
    }

    protected void keyPressed(int keyCode)
    {
        synchronized(sceneMutex)
        {
            Screen s = current;
            // The screen gets the raw key first; true means it used the key, and the canvas does
            // nothing more.
            if(s == null || s.handleKeyPress(keyCode, km))
                return;
            switch(km.getGameKey(keyCode))
            {
                case UP:   s.setHighlightPtr(s.getHighlightPtr() - 1); break;
                case DOWN: s.setHighlightPtr(s.getHighlightPtr() + 1); break;
                // Runs the highlighted item's action.
                case FIRE: runAction(s.getActiveAction()); break;
                case KeyMaster.KEY_LSK: runAction(s.LSKAction); break;
                case KeyMaster.KEY_RSK: runAction(s.RSKAction); break;
            }
        }
        // Outside the lock; the paint itself takes the lock again.
        repaint();
    }

    private void runAction(Action action)
    {
        // A missing action is ignored, so a key with no action does nothing.
        if(action != null)
            show(action.screenID);
    }

    /**
     * Shows a screen: one beneath the current pop-up is shown again, any other is made anew.
     * SCREEN_OUTRO ends the frame loop, and with it the MIDlet.
     */
    private void show(int id)
    {
        if(id == SCREEN_OUTRO)
        {
            running = false;
            return;
        }
        // Leaving gameplay for any id tears the scene down while the lock is held. GameTest checks
        // that Screen.scene is null afterwards.
        if(current != null && current.typeScreen == Screen.TYPE_SCREEN_GAMEPLAY)
        {
            gsKillingScene = true;
            Screen.destroyScene(sceneMutex);
            gsKillingScene = false;
        }
        // Walks current and the screens beneath it. A match is reused with its state kept. For
        // example, Main Menu then Options then Help: Help's Back (SCREEN_OPTIONS) finds Options,
        // and Options' Back finds the same Main Menu object.
        Screen s = current;
        while(s != null && s.screenID != id)
            s = s.prevScreen;
        current = (s != null) ? s : makeScreen(id);
    }

    private Screen makeScreen(int id)
    {
        Screen s = new Screen(id);
        // Shared by the soft keys and timeouts of this screen.
        Action back = new Action(SCREEN_MAIN_MENU);
        Action backToOptions = new Action(SCREEN_OPTIONS);
        // Defaults for every screen; the cases below override them.
        s.bgImageHandle = IMG_MENU;
        s.setFonts(Screen.FONT_TYPE_TITLE, Screen.FONT_TYPE_MENU, Screen.FONT_TYPE_CHAT,
                   FONT_COLOR_WHITE_ON_ORANGE, FONT_COLOR_DEFAULT, FONT_COLOR_RED_ON_BLACK);
        s.setSelectionSprite(SPR_SELECTION, -1);
        s.setScrollSprites(SPR_ARROW_UP, SPR_ARROW_DOWN, 0, 0, 0);
        s.setMenuTextArea(0, 40, gh.WIDTH, 250);
        switch(id)
        {
            case SCREEN_SPLASH:
                s.typeScreen = Screen.TYPE_SCREEN_SPLASH;
                s.bgImageHandle = IMG_SPLASH;
                s.defaultAction = back;
                s.setDefaultActionTimeout(SPLASH_SCREEN_DURATION);
                break;
            case SCREEN_MAIN_MENU:
                s.addHeaderWithSpacer("Main Menu", 10);
                s.add("Play", new Action(SCREEN_PLAY));
                // the icon in front of "Play", in its alternate form while "Play" is highlighted
                s.add(new MenuTextImage((Image)mam.getRefFromHandle(MAM.ASSET_IMAGE, IMG_ICON),
                                        (Image)mam.getRefFromHandle(MAM.ASSET_IMAGE, IMG_ICON_ALT), 1, 0, -8, 1),
                      Screen.ITEM_FLAG_DRAW_IN_FRONT_OF_LAST_TEXT | Screen.ITEM_FLAG_NO_HIGHLIGHT);
                s.add("Options", new Action(SCREEN_OPTIONS));
                s.add("Exit", new Action(SCREEN_CONFIRM_EXIT));
                s.addFooter("Up/down to move, fire to select");
                // MAM returns the same Sprite object every time, so this position is set on the
                // shared decoration sprite.
                mam.getSpriteRefFromHandle(SPR_DECORATION).setPos(gh.WIDTH - 20, 20);
                s.add(SPR_DECORATION);
                s.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME);
                s.setLSK("Exit", new Action(SCREEN_CONFIRM_EXIT));
                s.setRSK("Options", new Action(SCREEN_OPTIONS));
                break;
            case SCREEN_OPTIONS:
                s.setPopUpType(Screen.POPUP_TYPE_SUB_MENU);
                s.bgImageHandle = IMG_SUB_MENU;
                s.noHeader();
                s.add("Help", new Action(SCREEN_HELP_ITEMS), Screen.ITEM_FLAG_TEXT_LEFT);
                s.add("About", new Action(SCREEN_SIMPLE_TEXT), Screen.ITEM_FLAG_TEXT_LEFT);
                s.setLSK("Back", back);
                break;
            case SCREEN_HELP_ITEMS:
                s.setPopUpType(Screen.POPUP_TYPE_INFO_DISPLAY);
                s.bgImageHandle = IMG_INFO_PANEL;
                s.addHeader("Help");
                s.add("Move through a menu with up and down, and pick an item with fire.");
                s.add("The left and right soft keys do what their labels say.");
                s.add("Play starts a game; the left soft key takes you back to the menu.");
                s.add("A question with a bar at the top answers itself when the bar is full.");
                s.add("Exit asks first, then leaves the game.");
                s.setLSK("Back", backToOptions);
                break;
            case SCREEN_SIMPLE_TEXT:
                s.setPopUpType(Screen.POPUP_TYPE_TEXT_FIELD);
                s.bgImageHandle = IMG_TEXT_PANEL;
                s.addHeader("About");
                s.add("A music game for phones.", Screen.ITEM_FLAG_NO_HIGHLIGHT);
                // Placed centred horizontally, 30 px below the middle of the screen.
                s.setFreeRangeText("Version 1.0", gh.WIDTH / 2, gh.HEIGHT / 2 + 30, Graphics.HCENTER | Graphics.TOP);
                s.setLSK("Back", backToOptions);
                break;
            case SCREEN_CONFIRM_EXIT:
                s.addHeader("Exit the game?");
                s.setSoftKeySprite(mam.getSpriteRefFromHandle(SPR_SOFTKEYS));
                s.setLSKSpriteFrame(LEFT_SOFTKEY_FRAME_INDEX_NO, back);
                // The soft keys come from frames of the six-frame soft-key sprite rather than from
                // text labels.
                s.setRSKSpriteFrame(RIGHT_SOFTKEY_FRAME_INDEX_YES, new Action(SCREEN_OUTRO));
                s.defaultAction = back;
                s.bIsTimeoutVisible = true;
                s.setDefaultActionTimeout(CONFIRM_EXIT_TIMEOUT);
                s.setFlag(Screen.FLAG_UPDATE_EVERY_FRAME); // keeps the timeout bar moving
                break;
            case SCREEN_PLAY:
                s.typeScreen = Screen.TYPE_SCREEN_GAMEPLAY;
                s.setLSK("Menu", back);
                // Screen.scene is static, so only one scene exists at a time. The stage is
                // centred, and the player sits three quarters of the way down. Both are shared MAM
                // sprites.
                gsCreatingScene = true;
                Scene scene = new Scene();
                Sprite spr = mam.getSpriteRefFromHandle(SPR_STAGE);
                spr.setPos(gh.WIDTH / 2, gh.HEIGHT / 2);
                scene.add(spr);
                spr = mam.getSpriteRefFromHandle(SPR_PLAYER);
                spr.setPos(gh.WIDTH / 2, gh.HEIGHT * 3 / 4);
                scene.add(spr);
                Screen.scene = scene;
                gsCreatingScene = false;
                break;
        }
        // current is still the screen being left, so a pop-up records what to go back to;
        // non-pop-ups get no link here.
        if(s.popUpType != Screen.POPUP_TYPE_NONE)
            s.prevScreen = current;
        // Runs last, after every item, font and sprite is set, and turns the items' Strings into
        // font buffers.
        s.completeSetup(gh, TEXT_H_POS, mam);
        return s;
    }
}
