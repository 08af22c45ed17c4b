import java.util.Vector;

// the gameplay scene: the sprites the gameplay screen shows, painted in order
public class Scene
{
    private final Vector sprites = new Vector();

    public void add(Sprite spr)
    {
        sprites.addElement(spr);
    }

    public void paint(GraphicsHelper gh)
    {
        for(int i = 0; i < sprites.size(); i++)
        {
            Sprite spr = (Sprite)sprites.elementAt(i);
            spr.move();
            spr.paint(gh);
        }
    }

    public void destroy()
    {
        sprites.removeAllElements();
    }
}
