// layout settings for the handset: this build is made for 240x320
public class OptionsViscount
{
    public static final int SCREEN_SIZE_CATEGORY = 0; // 0: 240x320
    public static final boolean NO_BACKGROUNDS = false;
    public static final boolean IS_DEMO_MODE = true; // build flag: this build is the demo

    public static int getBatSkullMenuTop() {return 40;}
    public static int getBatSkullPageRight() {return 230;}
    public static int getSelectionSpriteOffsetX() {return -12;}
    public static int getSelectionSpriteOffsetY() {return 0;}
}
