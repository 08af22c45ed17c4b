import javax.microedition.lcdui.Canvas;

// turns the handset's raw key codes into the game's keys
public class KeyMaster
{
    public static final int KEY_LSK = -6; // the soft keys, as MicroEmulator sends them
    public static final int KEY_RSK = -7;

    private final Canvas canvas;

    public KeyMaster(Canvas canvas)
    {
        this.canvas = canvas;
    }

    // KEY_LSK, KEY_RSK, or the Canvas game action of the key (Canvas.UP, DOWN, FIRE, ...)
    public int getGameKey(int keyCode)
    {
        if(keyCode == KEY_LSK || keyCode == KEY_RSK)
            return keyCode;
        return canvas.getGameAction(keyCode);
    }
}
