// the game clock: paces the canvas's frame loop
public class TimeLord
{
    static final int FRAME_MILLIS = 100;
    private long nextFrame = System.currentTimeMillis();

    // sleeps out the rest of the current frame
    public void waitForNextFrame() throws InterruptedException
    {
        nextFrame += FRAME_MILLIS;
        long wait = nextFrame - System.currentTimeMillis();
        if(wait > 0)
            Thread.sleep(wait);
        else
            nextFrame = System.currentTimeMillis(); // late: start counting again from now
    }
}
