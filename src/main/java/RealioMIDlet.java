import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the game's MIDlet: shows the canvas, which ends it when the player leaves
public class RealioMIDlet extends MIDlet
{
    private RealioCanvas canvas = null;

    protected void startApp()
    {
        if(canvas == null)
            canvas = new RealioCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
