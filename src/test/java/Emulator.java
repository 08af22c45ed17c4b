import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// starts MicroEmulator headless at 240x320, so lcdui Images and Graphics work in tests
class Emulator
{
    private static boolean started = false;

    // midlet: the MIDlet class to run, or null for the emulator alone
    static synchronized void start(String midlet)
    {
        if(started) return;
        started = true;
        Headless.main(midlet == null
                      ? new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320"}
                      : new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", midlet});
    }

    // the image's pixels as 0xRRGGBB
    static int[] pixels(Image img)
    {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, 0, 0, w, h);
        for(int i = 0; i < rgb.length; i++)
            rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    static int count(int[] px, int rgb)
    {
        int n = 0;
        for(int i = 0; i < px.length; i++)
            if(px[i] == rgb) n++;
        return n;
    }
}
