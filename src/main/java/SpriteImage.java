import javax.microedition.lcdui.Image;

// a sprite's frame sheet: equal frames side by side in one image
public class SpriteImage
{
    final Image img;
    final int frames;
    private final int frameWidth;

    public SpriteImage(Image img, int frames)
    {
        this.img = img;
        this.frames = frames;
        frameWidth = img.getWidth() / frames;
    }

    // every frame has the same size, so this is the width of any frame
    public int getWidth(int frame, int row) {return frameWidth;}
    public int getImageHeight() {return img.getHeight();}
}
