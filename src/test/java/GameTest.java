/*
 * Starts the real MIDlet once in headless MicroEmulator and waits until its canvas shows a screen.
 * It then drives the game by calling the canvas's keyPressed from the test thread and reads
 * canvas.current.screenID to see where the game is. paint renders one frame into an offscreen
 * 240x320 image for pixel checks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// the game as MicroEmulator runs it, driven through the canvas's own key handling
public class GameTest implements Const
{
    /**
     * Raw key codes. LSK and RSK match KeyMaster's soft keys; the others reach the screens through
     * getGameAction.
     */
    private static final int UP = -1, DOWN = -2, FIRE = -5, LSK = -6, RSK = -7;

    private static MIDlet midlet;
    private static RealioCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Emulator.start("RealioMIDlet");
        // Waits up to 200 × 50 ms = 10 s for the MIDlet to start and show its splash.
        for(int i = 0; i < 200 && (canvas == null || canvas.current == null); i++)
        {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
            if(midlet != null) canvas = (RealioCanvas)Display.getDisplay(midlet).getCurrent();
        }
    }

    private static int screen()
    {
        return canvas.current.screenID;
    }

    private static void key(int code)
    {
        canvas.keyPressed(code);
    }

    private static void waitFor(int id, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms; the final assert reports the actual screen when the wait runs out.
        while(screen() != id && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(id, screen());
    }

    private static int[] paint()
    {
        Image img = Image.createImage(240, 320);
        canvas.paint(img.getGraphics());
        return Emulator.pixels(img);
    }

    @Test
    public void playerGoesThroughEveryScreenAndLeaves() throws Exception
    {
        long start = System.currentTimeMillis();
        assertEquals(SCREEN_SPLASH, screen());
        waitFor(SCREEN_MAIN_MENU, SPLASH_SCREEN_DURATION + 2000);
        // The clock started only after startup, so the check allows 1 s less than the splash
        // duration.
        assertTrue(System.currentTimeMillis() - start >= SPLASH_SCREEN_DURATION - 1000);
        Screen mainMenu = canvas.current;

        key(RSK);
        assertEquals(SCREEN_OPTIONS, screen());
        // Options is a pop-up, so it links back to the very menu object.
        assertSame(mainMenu, canvas.current.prevScreen);
        key(FIRE);
        assertEquals(SCREEN_HELP_ITEMS, screen());
        key(LSK);
        assertEquals(SCREEN_OPTIONS, screen());
        key(DOWN);
        key(FIRE);
        assertEquals(SCREEN_SIMPLE_TEXT, screen());
        key(LSK);
        // The first LSK returns from About to Options, and the second returns from Options to Main
        // Menu, both found on the chain.
        key(LSK);
        assertSame(mainMenu, canvas.current);

        key(FIRE); // "Play"
        assertEquals(SCREEN_PLAY, screen());
        assertNotNull(Screen.scene);
        int[] px = paint();
        assertEquals(0x003000, px[0]);
        assertTrue(Emulator.count(px, 0x003000) < 240 * 320); // the player on the stage
        key(LSK);
        assertEquals(SCREEN_MAIN_MENU, screen());
        assertNull(Screen.scene);

        key(DOWN);
        key(DOWN);
        key(FIRE); // "Exit"
        assertEquals(SCREEN_CONFIRM_EXIT, screen());
        // No key is pressed, so after the 5 s timeout the default action goes back to the main
        // menu.
        waitFor(SCREEN_MAIN_MENU, 7000); // no answer: "no"

        // On the main menu, LSK is "Exit".
        key(LSK);
        assertEquals(SCREEN_CONFIRM_EXIT, screen());
        key(LSK); // "no"
        assertEquals(SCREEN_MAIN_MENU, screen());
        key(UP);
        key(LSK);
        key(RSK); // "yes"
        // SCREEN_OUTRO stops the frame loop and the MIDlet is destroyed; the loop waits up to 2 s
        // for the bridge to drop it.
        for(int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            Thread.sleep(20);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void canvasPaintsTheLoadingIconWhileAFontLoads()
    {
        RealioCanvas.showLoadingIcon(true);
        // Pixel (120, 160) lies inside the 16x16 square centred on the 240x320 screen.
        assertEquals(0xFFFFFF, paint()[160 * 240 + 120]);
        RealioCanvas.showLoadingIcon(false);
        assertTrue(paint()[160 * 240 + 120] != 0xFFFFFF);
    }
}
