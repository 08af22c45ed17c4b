import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// small helpers shared by the game's classes
public class Util
{
    /**
     * A resource of the game by absolute name, e.g. "/font.hf", read whole into memory, so a read
     * into a buffer always gets every byte it asks for. Null when there is no such resource.
     */
    public static InputStream getResourceAsStream(String name) throws IOException
    {
        InputStream is = Util.class.getResourceAsStream(name);
        if(is == null) return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while((n = is.read(buf)) > 0)
            baos.write(buf, 0, n);
        is.close();
        return new ByteArrayInputStream(baos.toByteArray());
    }

    public static void out(String s)
    {
        System.out.println(s);
    }

    // a hint to collect garbage now, while nothing is being drawn
    public static void maybeGC()
    {
        System.gc();
    }

    // part as a whole percentage of whole
    public static int PERCENT(int part, int whole)
    {
        return part * 100 / whole;
    }
}
