/*
 * Lets screens fill, clip, measure and draw text and image regions through the canvas's Graphics
 * and a switchable HFont without holding either themselves. The canvas must assign g before any
 * drawing call, because every non-font method goes straight to it. Font calls use whichever HFont
 * setFont last chose, and useDefaultFont goes back to the constructor's font. drawRegion widens
 * the clip to the whole screen first unless bltObeyClip(true) was called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// what screens draw through: the canvas's Graphics and the current HFont
public class GraphicsHelper
{
    public final int WIDTH;
    public final int HEIGHT;
    Graphics g = null; // set by the canvas before each paint
    private final HFont defaultFont;
    private HFont font;
    private boolean obeyClip = false;

    public GraphicsHelper(int width, int height, HFont defaultFont)
    {
        WIDTH = width;
        HEIGHT = height;
        this.defaultFont = defaultFont;
        font = defaultFont;
    }

    public Graphics getGraphics() {return g;}

    public void setClip(int x, int y, int w, int h) {g.setClip(x, y, w, h);}
    /**
     * "Clear" means the full WIDTH by HEIGHT given at construction, not the Graphics' own size.
     */
    public void clearClip() {g.setClip(0, 0, WIDTH, HEIGHT);}
    public void setColor(int rgb) {g.setColor(rgb);}

    public void drawFillRect(int rgb, int x, int y, int w, int h)
    {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public void useDefaultFont() {font = defaultFont;}
    public void setFont(HFont f) {font = f;}
    public HFont getFont() {return font;}

    public int getFontHeight() {return font.getHeight();}
    /**
     * For example, 3 lines of a 16 px font give 48.
     */
    public int getFontHeight(int lines) {return lines * font.getHeight();}

    public byte[] getFromString(String s) {return font.getFromString(s);}
    public int doLinebreaks(byte[] b, int width) {return font.doLinebreaks(b, width);}
    public int textWidth(String s) {return font.stringWidth(s);}
    public int textWidth(byte[] b) {return font.getMaxWidth(b);}

    public int drawText(String s, int x, int y, int anchor) {return font.drawString(g, s, x, y, anchor);}
    /**
     * Draws with no box limits and no scroll offset, and returns HFont's packed result: the height
     * in the low 10 bits and the width above them, as HFontTest reads it.
     */
    public int drawText(byte[] b, int x, int y, int anchor) {return font.drawText(g, b, x, y, -1, -1, 0, anchor);}

    // whether images drawn by drawRegion keep to the current clip or may cover the whole screen
    public void bltObeyClip(boolean obey) {obeyClip = obey;}

    public void drawRegion(Image img, int sx, int sy, int w, int h, int x, int y)
    {
        // The widened clip stays in force for later draws too, so a clip set with setClip is lost
        // after any drawRegion unless obeyClip is set.
        if(!obeyClip)
            clearClip();
        g.drawRegion(img, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
