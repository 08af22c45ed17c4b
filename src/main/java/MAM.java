import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// media asset manager: the game's images and sprites by handle
public class MAM
{
    public static final int ASSET_IMAGE = 0; // the only asset type of this build

    private final Hashtable images = new Hashtable();
    private final Hashtable sprites = new Hashtable();

    public void loadImage(int handle, String name) throws IOException
    {
        images.put(new Integer(handle), Image.createImage(name));
    }

    public void loadSprite(int handle, String name, int frames, int speed) throws IOException
    {
        sprites.put(new Integer(handle), new Sprite(Image.createImage(name), frames, speed));
    }

    // null when the handle holds nothing
    public Object getRefFromHandle(int assetType, int handle)
    {
        return assetType == ASSET_IMAGE ? images.get(new Integer(handle)) : null;
    }

    public Sprite getSpriteRefFromHandle(int handle)
    {
        return (Sprite)sprites.get(new Integer(handle));
    }
}
