import javax.microedition.lcdui.Image;

// an image with frames, placed by its centre
public class Sprite
{
    int speed; // frames advanced by each move(), 0 for a still sprite
    SpriteImage image;
    Image lcduiImage;
    private int x = 0;
    private int y = 0;
    private int frame = 0;

    public Sprite(Image img, int frames, int speed)
    {
        lcduiImage = img;
        image = new SpriteImage(img, frames);
        this.speed = speed;
    }

    public void setPos(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int n) {frame = n;}

    // one animation step
    public void move()
    {
        frame = (frame + speed) % image.frames;
    }

    public void paint(GraphicsHelper gh)
    {
        paint(gh, x, y);
    }

    public void paint(GraphicsHelper gh, int cx, int cy)
    {
        int w = image.getWidth(frame, 0);
        int h = getHeight();
        gh.drawRegion(lcduiImage, frame * w, 0, w, h, cx - w / 2, cy - h / 2);
    }

    public int getHeight() {return image.getImageHeight();}
}
