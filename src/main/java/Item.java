// one entry of a Screen: text, an image, a boundary marker or a spacer, and what it does
public class Item
{
    Object item; // a String until Screen.completeSetup encodes it to the font's byte[]
    Action action;
    private int height = 0;
    private int flags = 0;

    public Item(Object item)
    {
        this(item, null);
    }

    public Item(Object item, Action action)
    {
        this.item = item;
        this.action = action;
    }

    public void setHeight(int h) {height = h;}
    public int getHeight() {return height;}

    public void setFlags(int f) {flags = f;}
    // true when any of the given Screen.ITEM_FLAG_ bits is set
    public boolean isFlagSet(int flag) {return (flags & flag) != 0;}
}
