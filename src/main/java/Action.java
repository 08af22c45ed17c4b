// what an item, a soft key or a timeout does: the canvas opens the screen it names
public class Action
{
    final int screenID;

    public Action(int screenID)
    {
        this.screenID = screenID;
    }
}
