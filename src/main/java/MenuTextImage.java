import javax.microedition.lcdui.Image;

// an image shown with menu text: a row of count copies drawn xSpacing apart from x, y (top left)
public class MenuTextImage
{
    private final Image primary;
    private final Image alternate; // drawn while the text before it is highlighted
    private final int count;
    private final int xSpacing;
    private final int xOffset;
    private final int yOffset;

    public MenuTextImage(Image primary, Image alternate, int count, int xSpacing, int xOffset, int yOffset)
    {
        this.primary = primary;
        this.alternate = alternate;
        this.count = count;
        this.xSpacing = xSpacing;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    // width of one image
    public int getWidth() {return primary.getWidth();}
    public int getPrimaryWidth() {return primary.getWidth();}
    public int getXSpacing() {return xSpacing;}
    public int getHalfSizeX() {return primary.getWidth() / 2;}
    public int getHalfSizeY() {return primary.getHeight() / 2;}

    /**
     * The offsets move the row from x, y, or are its position on the screen when
     * offsetsAsAbsolute is set.
     */
    public void drawTextImage(GraphicsHelper gh, int x, int y, boolean useAlternate, boolean offsetsAsAbsolute)
    {
        Image img = useAlternate ? alternate : primary;
        if(offsetsAsAbsolute)
        {
            x = 0;
            y = 0;
        }
        x += xOffset;
        y += yOffset;
        for(int i = 0; i < count; i++)
            gh.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), x + i * (getWidth() + xSpacing), y);
    }
}
