/**
 * Holds the game's shared compile-time constants: numeric ids for guitars, avatars, difficulty
 * levels, gameplay modes, soft-key frames, font colors, screens, text strings and connect
 * arguments, plus exception bit flags, build switches, durations, colors and resource key strings.
 * It declares no methods and keeps no state, since every field of an interface is static and
 * final; classes read the values by name, or implement it to use them unqualified. Its constant
 * primitive and String values are inlined into each class that reads them, so changing one means
 * rebuilding those readers too. Several groups number their ids from 0 and pair them with a count
 * constant equal to the number of ids, which works both as an exclusive upper bound and as an
 * array size.
 */
public interface Const
{

    /**
     * Stored as an int, while SPLASH_SCREEN_DURATION below is a long; when a reader adds it to or
     * compares it with a long time value, Java widens it to long first, so the arithmetic runs in
     * 64 bits.
     */
    public static final int MULTIPLAYER_SCREEN_TIMEOUT = 20000;

    public static final int GUTTER = 4;
    
    /**
     * Guitar ids run 0 to 3 with no gaps, and NUM_GUITARS equals their count, so 0 <= id <
     * NUM_GUITARS is the valid range and NUM_GUITARS can size a per-guitar array. Adding a guitar
     * means giving it id 4 and raising NUM_GUITARS to 5, or any loop bounded by the count will
     * skip the new one.
     */
    public static final int GUITAR_0 = 0;
    public static final int GUITAR_1 = 1;
    public static final int GUITAR_2 = 2;
    public static final int GUITAR_3 = 3;
    public static final int NUM_GUITARS = 4;

    /**
     * Same pattern as the guitars: the two avatar ids are 0 and 1, and NUM_AVATARS of 2 is both
     * the count and the exclusive upper bound.
     */
    public static final int AVATAR_AXEL = 0;
    public static final int AVATAR_JUDY = 1;
    public static final int NUM_AVATARS = 2;
    
    /**
     * By value the levels are ordered easy < medium < expert (0, 1, 2), so they can be compared
     * with < and >; NUM_DIFFICULTY_LEVELS of 3 is the exclusive bound and the size of a per-level
     * table.
     */
    public static final int DIFFICULTY_LEVEL_EASY = 0;
    public static final int DIFFICULTY_LEVEL_MEDIUM = 1;
    public static final int DIFFICULTY_LEVEL_EXPERT = 2;
    public static final int NUM_DIFFICULTY_LEVELS = 3;
    
    /**
     * Two gameplay modes, 0 and 1, with NUM_GAMEPLAY_MODES of 2 as count and bound, following the
     * same scheme as the groups above.
     */
    public static final int GAMEPLAY_MODE_GUITAR = 0;
    public static final int GAMEPLAY_MODE_DRUMS = 1;
    public static final int NUM_GAMEPLAY_MODES = 2;
    
    /**
     * These debug switches are constant false, so every branch guarded by them always takes the
     * false path. Because the value is inlined into each reader, turning one on needs every class
     * that reads it rebuilt, not just this interface.
     */
    public static final boolean DEBUG_BUILD    = false;
    public static final boolean verboseMemoryLeak = false;
    public static final boolean debuggingSoundLeak = false;

    /**
     * A final constant, so nothing at run time can switch it on; like the debug switches it is
     * false in this build.
     */
    public static final boolean ALLOW_SP_EVEN_IF_CONNECTED = false;
    
    /**
     * Constant false; code that reads it always sees downloads over HTTP as off, and only a
     * rebuild of the readers can change that.
     */
    public static final boolean HTTP_ASSET_DOWNLOADS = false;

    //
    // Build-time configuration flags
    //     
    public static final boolean SINGLE_VENUE = false;
    /**
     * Build-time switches, as the heading above says: each reading class fixes the value when it
     * is built and cannot change it while running. SINGLE_VENUE, SINGLE_GUITAR and SINGLE_AVATAR
     * are all false here.
     */
    public static final boolean SINGLE_GUITAR = false;
    public static final boolean SINGLE_AVATAR = false;

    /**
     * The only boolean in the interface that is set to true.
     */
    public static final boolean HELP_AND_ABOUT_BELONG_ON_MAIN_MENU = true;
    
    /**
     * VOLUME_OFF is 1 and VOLUME_ON is 2, so neither equals 0; a volume field still holding Java's
     * default int 0 matches neither value, and a reader must handle that case on its own.
     */
    public static final int VOLUME_OFF = 1;

    public static final int VOLUME_ON = 2;

    ////////////////////////////////////////////////////////////////////
    //                   Exception Flags (bit mask)
    ////////////////////////////////////////////////////////////////////
    public static final int EXCEPTION_FLAG_NONE                 = 0;
    /**
     * The exception flags fill bits 0 to 5, plus bits 28 and 29 for the test flags. Each flag is a
     * single distinct bit, so several can be combined with | and tested with &.
     */
    public static final int EXCEPTION_FLAG_FATAL_NETWORK_ERROR  = 1 << 0;
    /**
     * Worked example of combining: EXCEPTION_FLAG_BUDDY_ERROR | EXCEPTION_FLAG_TIMEOUT is 2 | 16 =
     * 18; then (18 & EXCEPTION_FLAG_TIMEOUT) != 0 is true, while (18 & EXCEPTION_FLAG_ROOM_ERROR)
     * is 0.
     */
    public static final int EXCEPTION_FLAG_BUDDY_ERROR          = 1 << 1;
    public static final int EXCEPTION_FLAG_ROOM_ERROR           = 1 << 2;
    public static final int EXCEPTION_FLAG_REGISTRATION_ERROR   = 1 << 3; 
    public static final int EXCEPTION_FLAG_TIMEOUT              = 1 << 4;
    public static final int EXCEPTION_FLAG_INTERNAL_ERROR       = 1 << 5;
    /**
     * The two test flags sit at bits 28 and 29, values 268435456 and 536870912, well above the six
     * error bits, so bits 6 to 27 stay free for new flags. Shifting 1 by 31 instead would give a
     * negative int.
     */
    public static final int EXCEPTION_FLAG_TEST_ERROR_A         = 1 << 28;
    public static final int EXCEPTION_FLAG_TEST_ERROR_B         = 1 << 29;
    /**
     * 0xffffffff is the int -1 with all 32 bits set, so masking with it keeps every bit, defined
     * or not. It is not the OR of the defined flags, which comes to 0x3000003F.
     */
    public static final int EXCEPTION_FLAG_ALL                  = 0xffffffff;

    // Right Soft Keys
    public static final int RIGHT_SOFTKEY_FRAME_INDEX_MENU         = 0;
    /**
     * Right soft-key frame indexes take 0 to 3, and the left ones continue at 4 and 5, so all six
     * share one numbering without overlap and can index one frame sequence. A new entry placed
     * after LEFT_SOFTKEY_FRAME_INDEX_NO would take 6.
     */
    public static final int RIGHT_SOFTKEY_FRAME_INDEX_OK           = 1;
    public static final int RIGHT_SOFTKEY_FRAME_INDEX_YES          = 2;
    public static final int RIGHT_SOFTKEY_FRAME_INDEX_EXIT         = 3;
    // Left Soft Keys
    public static final int LEFT_SOFTKEY_FRAME_INDEX_BACK          = 4;
    public static final int LEFT_SOFTKEY_FRAME_INDEX_NO            = 5;

    /**
     * A long, unlike the int timeout above. If read in the same milliseconds as
     * LIGHT_SHOW_UPDATE_INTERVAL, whose comment ties 1000/3 to about 3 Hz, 3000L is three seconds;
     * note that 1000/3 is integer division and gives 333, not 333.33.
     */
    public static final long SPLASH_SCREEN_DURATION = 3000L;

    /**
     * Colors are written as 24-bit 0xRRGGBB values with no alpha byte, so bits 24 to 31 are all 0;
     * a drawing call that expects ARGB would read these as fully transparent.
     */
    public static final int COLOR_WHITE                            = 0xFFFFFF;
    public static final int COLOR_BLACK                            = 0x000000;

    public static final int CHAT_TEXT_AREA_COLOR                   = 0x888888;
    public static final int CHAT_TEXT_AREA_COLOR_TOP_LINE_BKGD     = 0xE06919;
    public static final int CHAT_TEXT_AREA_COLOR_BTM_LINE_BKDG     = 0xE8882E;
    public static final int CHAT_TEXT_AREA_BORDER                  = 0xFFFFFF;
    public static final int CHAT_TEXT_AREA_FONT_COLOR              = 0xFFFFFF;

    /**
     * Each key ending in PREFIX ends with a hyphen, so appending a suffix such as 1 gives
     * "HO-Label-1". BUY_BUTTON_SETUP and LANGUAGE_LIST have no trailing hyphen and are used as
     * complete strings.
     */
    public static final String BUY_BUTTON_LABEL_PREFIX        = "HO-Label-";
    public static final String BUY_BUTTON_URL_PREFIX          = "HO-URL-";
    public static final String BUY_BUTTON_SETUP               = "HO-BuySetup";
    public static final String LANGUAGE_LIST                  = "HO-LangList";
    public static final String MIXT_URL_PREFIX                = "MIXT-URL-";

    // light show updates at about 3Hz:
    public static final long LIGHT_SHOW_UPDATE_INTERVAL = 1000/3;

    public static final int LINE_X1                            = 0;
    public static final int LINE_Y1                            = 1;
    public static final int LINE_X2                            = 2;
    public static final int LINE_Y2                            = 3;
    public static final int NUM_CELLS_IN_LINE                  = 4;
    /**
     * Named int for the value 1.
     */
    public static final int INTEGER_ONE                        = 1;

    /**
     * REMATCH_NO is 0, which is also the default of an int field, so an answer that was never set
     * reads as no.
     */
    public static final int REMATCH_NO                                 = 0;
    public static final int REMATCH_YES                                = 1;

    /**
     * With MIN 3 and MAX 5, a star count s is in range when 3 <= s <= 5, which covers three
     * values: 3, 4 and 5.
     */
    public static final int MIN_QUALIFYING_STARS             = 3;
    public static final int MAX_QUALIFYING_STARS             = 5;

    /**
     * Fixed at 15; a per-song table sized by it has slots 0 to 14.
     */
    public static final int NUMBER_OF_SONGS                    = 15;

    // Cheat code.
    public static final String CHEAT = "54515349575455";

    //////////////////////////////////////////////////////////
    //      Translatability pragmata
    //////////////////////////////////////////////////////////

    public static final int babble_untranslated_start = -1;
    /**
     * The two untranslated markers are negative, -1 and -2, so they can never equal a TXT_ id,
     * since all of those run from 0 upward.
     */
    public static final int babble_untranslated_end = -2;
    public static final int babble_source_start = 0;
    public static final int babble_source_end = 0;

    //////////////////////////////////////////////////////////
    //               Labels for text
    //////////////////////////////////////////////////////////
    public static final int TXT_LANGUAGE               =  0;
    /**
     * Text ids run from 0 to 214 with no gaps to the end of the list, and babble_num_strings of
     * 215 is one past the last, so a table of babble_num_strings entries has exactly one slot per
     * id. A new string must take 215 and raise babble_num_strings to 216; inserting one mid-list
     * means renumbering every id after it.
     */
    public static final int TXT_SELECT                 =  1;
    public static final int TXT_EXIT                   =  2;
    public static final int TXT_CAREER                 =  3;
    public static final int TXT_NEW_SONGS              =  4;
    public static final int TXT_ACHIEVEMENTS           =  5;
    public static final int TXT_OPTIONS                =  6;
    public static final int TXT_ENABLE_SOUND           =  7;
    public static final int TXT_WELCOME                =  8;
    public static final int TXT_GUEST                  =  9;
    public static final int TXT_YES                    = 10;
    public static final int TXT_NO                     = 11;
    public static final int TXT_SELECT_DIFFICULTY      = 12;
    public static final int TXT_EASY                   = 13;
    public static final int TXT_MEDIUM                 = 14;
    public static final int TXT_EXPERT                 = 15;
    public static final int TXT_UNKNOWN                = 16; 
    public static final int TXT_VENUE                  = 17;
    public static final int TXT_ABOUT                  = 18;
    public static final int TXT_MAIN_MENU              = 19;
    public static final int TXT_GET_READY              = 20;
    public static final int TXT_AXEL_STEEL             = 21;
    public static final int TXT_JUDY_NAILS             = 22;
    public static final int TXT_CHOOSE_SONG           = 23;
    public static final int TXT_CAREER_SCORE           = 24;
    public static final int TXT_VENUE_1                = 25;
    public static final int TXT_VENUE_2                = 26;
    public static final int TXT_VENUE_3                = 27;    
    //
    //    JCIS related
    //
    public static final int TXT_MIXT = 28;
    public static final int TXT_SONG_PURCHASE_IN_PROGRESS = 29;
    public static final int TXT_SONG_DOWNLOAD_IN_PROGRESS = 30;
    public static final int TXT_SENDING_REGISTRATION = 31;
    public static final int TXT_WAITING_TO_CONNECT = 32;
    public static final int TXT_WAITING_FOR_SONGLIST = 33;
    public static final int TXT_WAITING_FOR_SONG_DATA = 34;
    public static final int TXT_BUY_MORE_WARNING = 35;
    public static final int TXT_MIXT_WARNING = 36;
    //
    //    Song Credits
    //
    public static final int TXT_VERSION                = 37;
    public static final int TXT_DEVELOPED_BY           = 38;
    public static final int TXT_NO_TITLE               = 39;
    public static final int TXT_MADE_FAMOUS_BY         = 40;
    //
    //    Song Results
    // 
    public static final int TXT_RESULTS                = 41;
    public static final int TXT_FINAL_SCORE            = 42;
    public static final int TXT_NOTES_HIT              = 43;
    public static final int TXT_SYSTEM_MESSAGE         = 44;
    public static final int TXT_NEWS                   = 45;
    public static final int TXT_ADVERTISEMENT          = 46;
    public static final int TXT_SELECT_SONG            = 47;
    public static final int TXT_GUITAR                 = 48;
    public static final int TXT_DRUMS                  = 49;
    public static final int TXT_SCORE                  = 50;
    public static final int TXT_QUIT                   = 51;
    public static final int TXT_ON                     = 52;
    public static final int TXT_OFF                    = 53;
    public static final int TXT_PLAY                   = 54;
    public static final int TXT_TIMED_OUT              = 55;
    //
    //    JCIS related
    //
    public static final int TXT_PURCHASE               = 56;
    public static final int TXT_TROPHIES               = 57;
    //
    //    Trophy names and descriptions:
    //
    public static final int TXT_TROPHY_1               = 58;
    /**
     * Trophy name ids are 57 + n for n from 1 to 12, and description ids are 69 + n, so each
     * description sits 12 above its name: TXT_TROPHY_3 is 60 and TXT_TROPHY_3_DESCRIPTION is 72. A
     * thirteenth trophy name would need 70, which is already taken by the first description, so
     * both runs would have to shift.
     */
    public static final int TXT_TROPHY_2               = 59;
    public static final int TXT_TROPHY_3               = 60;
    public static final int TXT_TROPHY_4               = 61;
    public static final int TXT_TROPHY_5               = 62;
    public static final int TXT_TROPHY_6               = 63;
    public static final int TXT_TROPHY_7               = 64;
    public static final int TXT_TROPHY_8               = 65;
    public static final int TXT_TROPHY_9               = 66;
    public static final int TXT_TROPHY_10              = 67;
    public static final int TXT_TROPHY_11              = 68;
    public static final int TXT_TROPHY_12              = 69;
    public static final int TXT_TROPHY_1_DESCRIPTION   = 70;
    public static final int TXT_TROPHY_2_DESCRIPTION   = 71;
    public static final int TXT_TROPHY_3_DESCRIPTION   = 72;
    public static final int TXT_TROPHY_4_DESCRIPTION   = 73;
    public static final int TXT_TROPHY_5_DESCRIPTION   = 74;
    public static final int TXT_TROPHY_6_DESCRIPTION   = 75;
    public static final int TXT_TROPHY_7_DESCRIPTION   = 76;
    public static final int TXT_TROPHY_8_DESCRIPTION   = 77;
    public static final int TXT_TROPHY_9_DESCRIPTION   = 78;
    public static final int TXT_TROPHY_10_DESCRIPTION  = 79;
    public static final int TXT_TROPHY_11_DESCRIPTION  = 80;
    public static final int TXT_TROPHY_12_DESCRIPTION  = 81;

    public static final int TXT_CHANGE_LOOK            = 82;
    public static final int TXT_SET_VOLUME             = 83;
    public static final int TXT_HELP                   = 84;
    public static final int TXT_LOADING                = 85; 
    public static final int TXT_DOWNLOADING            = 86;
    public static final int TXT_CAREER_BASICS          = 87;
    public static final int TXT_CUSTOMIZATION          = 88;
    public static final int TXT_MENU_OPTIONS           = 89;
    public static final int TXT_PLEASE_WAIT            = 90;
    public static final int TXT_CHANGE_AVATAR          = 91;
    public static final int TXT_AVATAR                 = 92;
    public static final int TXT_CHANGE_GUITAR          = 93;
    public static final int TXT_SELECT_GUITAR          = 94;
    public static final int TXT_MAX_HIT_STREAK         = 95;

    public static final int TXT_NETWORK_ERROR          = 96;
    
    //
    // on screen prompts, slide text and hints
    //
    public static final int TXT_NETWORK_BUSY           = 97;

    public static final int TXT_STAR_POWER_READY       = 98;

    public static final int TXT_NEED_MORE_STAR_POWER   = 99;

    public static final int TXT_STAR_POWER_ACTIVATED   = 100;

    public static final int TXT_NICE_JOB               = 101;

    public static final int TXT_NOTE_HITSTREAK         = 102;

    public static final int TXT_HOLD_THAT_NOTE         = 103;

    public static final int TXT_PICK_IT_UP             = 104;

    public static final int TXT_IN_THE_RED             = 105;

    public static final int TXT_YOURE_ROCKING          = 106;

    public static final int TXT_SOUND_IS               = 107;
    
    public static final int TXT_CAREER_BASICS_DESC     = 108;
    public static final int TXT_NEW_SONGS_DESC_PREFIX  = 109;
    public static final int TXT_NEW_SONGS_DESC_SUFFIX  = 110;
    public static final int TXT_ACHIEVEMENTS_DESC_PREFIX  = 111;
    public static final int TXT_ACHIEVEMENTS_DESC_SUFFIX  = 112;
    
    public static final int TXT_MENU_OPTIONS_DESC_CAREER   = 113;
    public static final int TXT_MENU_OPTIONS_DESC_MULTIPLAYER  = 114;
    public static final int TXT_MENU_OPTIONS_DESC_NEW_SONGS  = 115;
    public static final int TXT_MENU_OPTIONS_DESC_MIXT  = 116;
    public static final int TXT_MENU_OPTIONS_DESC_ACHIEVEMENTS = 117;
    public static final int TXT_MENU_OPTIONS_DESC_TROPHIES = 118;
    public static final int TXT_MENU_OPTIONS_DESC_OPTIONS = 119;
    public static final int TXT_MENU_OPTIONS_DESC_MORE_GAMES = 120;
    
    public static final int TXT_CUSTOMIZATION_DESC     = 121;
    public static final int TXT_ABOUT_DESC             = 122;
    public static final int TXT_REALLY_QUIT_QUESTION   = 123;
    public static final int TXT_REALLY_EXIT_QUESTION   = 124;
    public static final int TXT_PURCHASE_QUESTION      = 125;
    public static final int TXT_FORM_ERROR             = 126;
    public static final int TXT_DOWNLOAD_FAILED        = 127;
    public static final int TXT_CORRUPT_SONGPACKAGE    = 128;
    public static final int TXT_NO_NOTE_DATA           = 129;
    public static final int TXT_NO_AUDIO_DATA          = 130;
    public static final int TXT_NO_DATA                = 131;
    public static final int TXT_JCISWORKER_ERROR       = 132;
    public static final int TXT_JCISREFEREE_ERROR      = 133;
    public static final int TXT_JCISSYSTEM_ERROR           = 134;
    public static final int TXT_PAUSED                 = 135;
    public static final int TXT_RESTART_SONG           = 136;
    
    public static final int TXT_DOWNLOAD_DATA          = 137;
    public static final int TXT_LOADING_GAME           = 138;
    public static final int TXT_NEW_PICK               = 139;
    public static final int TXT_CONGRATULATIONS        = 140;
    public static final int TXT_YOU_EARNED_THE         = 141;
    public static final int TXT_PICK                   = 142;

    public static final int TXT_GH4_URL                = 143;
    public static final int TXT_COPYRIGHT              = 144;
    
    public static final int TXT_FAILED                                 = 145;
    public static final int TXT_PRESS                                  = 146;
    public static final int TXT_DOWNLOAD_CANCELLED                     = 147;
    public static final int TXT_CANCELLED                              = 148;
    public static final int TXT_NO_SONGS_AVAILABLE                     = 149;
    public static final int TXT_NO_SONGS                               = 150;
    public static final int TXT_FORM_SUBMIT                            = 151;
    public static final int TXT_PURCHASE_FORM_TITLE                    = 152;
    public static final int TXT_ACHIEVED                               = 153;
    public static final int TXT_SELECTION_SAVED                        = 154;
    public static final int TXT_WARNING                                = 155;
    public static final int TXT_TMO_WARNING                            = 156;
    public static final int TXT_CONNECTION_LOST                        = 157;
    public static final int TXT_UPGRADE_VERSION                        = 158;
    public static final int TXT_OUTRO_UPGRADE                          = 159;
    public static final int TXT_DEMO                                   = 160;
    public static final int TXT_DEMO_VERSION                           = 161;
    public static final int TXT_FEATURE_UNAVAILABLE                    = 162;
    public static final int TXT_UPGRADE_WARNING                        = 163;
    public static final int TXT_MENU_OPTIONS_DESC_UPGRADE              = 164;
    public static final int TXT_BUY_FULL_VERSION                       = 165;
    public static final int TXT_PRESS_TO_SUBMIT_FORM                   = 166;
    public static final int TXT_MORE_GAMES                             = 167;
    public static final int TXT_BUY_FROM_OPERATOR_CHANNEL              = 168;
    public static final int TXT_BUY_FROM_OPERATOR                      = 169;
    public static final int TXT_RETURN_TO_PORTRAIT                     = 170;
    public static final int TXT_RETURN_TO_LANDSCAPE                    = 171;
    public static final int TXT_FAILED_TO_LOAD_NOTES                   = 172;
    public static final int TXT_FAILED_TO_LOAD_MUSIC                   = 173;
    public static final int TXT_NO_MUSIC_AVAILABLE                     = 174;
    public static final int TXT_FAILED_TO_START_MUSIC                  = 175;
        
                                                            
    public static final int TXT_OPPONENT_LEFT                      = 176;
    public static final int TXT_OPPONENT_DISCONNECT                = 177;   
    public static final int TXT_OPPONENT                           = 178; 
    public static final int TXT_WAITING_FOR_OPPONENT               = 179; 
    public static final int TXT_GAME_OVER_NOTIFICATION             = 180;
    public static final int TXT_REQUESTING_REMATCH                 = 181;
    public static final int TXT_WINNER                             = 182;  
    public static final int TXT_TIE_GAME                           = 183;  
    public static final int TXT_MULTIPLAYER_BATTLE_REQUEST         = 184; 
    public static final int TXT_REJECT_SONG                        = 185;  
    public static final int TXT_SELECT_INSTRUMENT                  = 186;  
    public static final int TXT_SELECTING_INSTRUMENT               = 187;    
    public static final int TXT_LIGHT_SHOW                         = 188;
    public static final int TXT_RESET_CODE                         = 189;    
    public static final int TXT_DEAD_FRET                          = 190;    
    public static final int TXT_BROKEN_STRING                      = 191;   
    public static final int TXT_BROKEN_HEAD                        = 192; 
    public static final int TXT_INVISIBLE_NOTES                    = 193;


    /**
     * TXT_BATTLE_POINTS and TXT_WINS are 194 and 195, continuing straight on from
     * TXT_INVISIBLE_NOTES at 193 despite the blank lines and mixed tab and space alignment; the
     * run stays gapless up to TXT_CHOOSE_INSTRUMENT at 214.
     */
    public static final int TXT_BATTLE_POINTS						= 194;
    public static final int TXT_WINS								= 195;
        

    
    public static final int TXT_FREE_TYPE                         	= 196;    
    public static final int TXT_PRESET_TYPE                        = 197;


    public static final int TXT_LEADERBOARD						= 198;
    

    public static final int TXT_CHAT_PRESETS                       = 199;
    public static final int TXT_PRESS_TO_PLAY                      = 200;
    

    
    public static final int TXT_PLAY_REMATCH                       = 201;
    public static final int TXT_REQUEST_REMATCH                    = 202;
    public static final int TXT_MY_SCORE							= 203;
    public static final int TXT_MY_RANK							= 204;

    public static final int TXT_MULTIPLAYER_BATTLE_DESC = 205;
    public static final int TXT_WAITING_FOR_INSTRUMENT_SELECT = 206;
    public static final int TXT_IS_CHOOSING = 207;

    public static final int TXT_GAMEPLAY_ENDED = 208;
    public static final int TXT_QUIT_BATTLE = 209;

    public static final int TXT_YOU_WILL_LOSE_BATTLEPOINTS = 210;
    public static final int TXT_WANTS_A_REMATCH = 211;
    public static final int TXT_ACCEPT_REMATCH_Q = 212;
    public static final int TXT_REMATCH_DECLINED = 213;
    public static final int TXT_CHOOSE_INSTRUMENT = 214;
    /**
     * Count of text ids: TXT_CHOOSE_INSTRUMENT is 214, and 214 + 1 = 215. It has to grow whenever
     * a text id is added at the end; otherwise a Java array sized by it is one slot short, and
     * indexing the new id throws ArrayIndexOutOfBoundsException.
     */
    public static final int babble_num_strings = 215;

    public static final boolean whyNot=false;

    public static final boolean USE_PREBATTLE_CHAT = false;
    /**
     * Entry length caps: 30 for battle chat text and 15 for a nickname.
     */
    public static final int MAX_TEXT_ENTRY_LENGTH_BATTLE_CHAT	= 30;
    public static final int MAX_TEXT_ENTRY_LENGTH_NICKNAME		= 15;

    /**
     * Its only value is null, and being final it can never hold text, so any reader must handle
     * null. Since null is not a constant expression, readers fetch this field at run time rather
     * than inlining it as they do the other constants.
     */
    public static final String infoMessageText = null;
     
    /**
     * Font color ids run 0 to 5 with no gaps and no count constant, so a reader that needs a bound
     * must use FONT_COLOR_WHITE_ON_ORANGE + 1, which is 6.
     */
    public static final int FONT_COLOR_DEFAULT = 0;
    public static final int FONT_COLOR_BLACK_ON_WHITE = 1;
    public static final int FONT_COLOR_RED_ON_WHITE = 2;
    public static final int FONT_COLOR_RED_ON_BLACK = 3;
    public static final int FONT_COLOR_BLACK_ON_GRAY = 4;    
    public static final int FONT_COLOR_WHITE_ON_ORANGE = 5;
 
    ////////////////////////////////////////////////////////////////////////////
    // Screen constants
    ////////////////////////////////////////////////////////////////////////////

    public static final int SCREEN_SPLASH                      =  1;
    /**
     * Screen ids are grouped into blocks, most starting on a multiple of 16, such as 48, 64, 80,
     * 96, 144, 160, 176 and 240, with gaps between them. No two screens share a value, so a new
     * screen must take an unused number. Because the ids are not contiguous, unlike the text ids,
     * a screen id cannot index an array sized by the number of screens.
     */
    public static final int SCREEN_OUTRO                       =  2;
    public static final int SCREEN_MAIN_MENU                   =  3;
    public static final int SCREEN_CONFIRM_EXIT                =  4;
    public static final int SCREEN_START                       =  5;
    public static final int SCREEN_LANGUAGE_SELECT             =  6;
    public static final int SCREEN_START_CHARACTER_SLIDE       =  7;
    public static final int SCREEN_TMO_WARNING                 =  8; 
    public static final int SCREEN_JCI_REG_FORM  = 21;
    public static final int SCREEN_JCI_WELCOME   = 22;
    public static final int SCREEN_NEW_SONGS           = 48;
    public static final int SCREEN_PURCHASE_CONFIRM    = 49;
    public static final int SCREEN_PURCHASE_FORM       = 50;
    public static final int SCREEN_PURCHASE_FORM_EDIT_FIELD       = 51;
    public static final int SCREEN_ACHIEVEMENTS            = 64;
    public static final int SCREEN_BATTLE_POINTS       = 65;
    public static final int SCREEN_LEADERBOARD         = 66;
    public static final int SCREEN_TROPHIES                = 67;
    public static final int SCREEN_TROPHY_DISPLAY      = 68;
    public static final int SCREEN_OPTIONS                 = 80;
    public static final int SCREEN_CHANGE_LOOK         = 81;
    public static final int SCREEN_SET_VOLUME              = 82;
    
    public static final int SCREEN_CHAT_PRESETS        = 84;    
    public static final int SCREEN_EDIT_CHAT_PRESET    = 85;
    public static final int SCREEN_SIMPLE_TEXT         = 86;    
    public static final int SCREEN_CHANGE_AVATAR_IN_CAREER = 87;
    public static final int SCREEN_CHANGE_AVATAR_IN_OPTIONS    = 88;
    
    public static final int SCREEN_CHANGE_GUITAR_IN_CAREER = 89;
    public static final int SCREEN_CHANGE_GUITAR_IN_OPTIONS = 90;
    
    public static final int SCREEN_MORE_GAMES         = 96;
    public static final int SCREEN_MIXT                = 97;
    public static final int SCREEN_BUY_FULL                = 98;
    public static final int SCREEN_HELP_ITEMS = 121;
    public static final int SCREEN_SURE_YOU_WANT_TO_QUIT_MP = 128; 
    /**
     * The two debug screens, 2448 and 2450, lie far above every other screen id, the largest of
     * which is 245, so a table indexed directly by screen id would need 2451 slots to hold them.
     */
    public static final int SCREEN_SET_DEBUG_OPTIONS = 2448;
    public static final int SCREEN_DISPLAY_DEBUG_VAR = 2450;
    public static final int SCREEN_BATTLE_SONG_SELECT           = 144;
    public static final int SCREEN_BATTLE_SONG_CONFIRM          = 145;
    public static final int SCREEN_BATTLE_INSTRUMENT_SELECT     = 146;
    public static final int SCREEN_PRE_BATTLE                   = 147;
    public static final int SCREEN_BATTLE                      = 148;
    public static final int SCREEN_BATTLE_RESULTS              = 149;
    public static final int SCREEN_REMATCH_QUERY               = 150;
    public static final int SCREEN_OPPONENT_REQUESTED_REMATCH  = 151;

    public static final int SCREEN_SELECT_DIFFICULTY       = 160;
    public static final int SCREEN_SELECT_SONG             = 161;
    public static final int SCREEN_SELECT_PLAYBACK_PROFILE = 162;
    public static final int SCREEN_PLAY                    = 163;
    public static final int SCREEN_PLAY_RESULTS            = 164;
    public static final int SCREEN_TROPHY_POPUP        = 165;
     

    public static final int SCREEN_PRE_BATTLE_CHAT_MENU         = 176;
    public static final int SCREEN_POST_BATTLE_CHAT_MENU        = 177;
    public static final int SCREEN_FREE_TYPE_CHAT_BOX          = 178;
    public static final int SCREEN_PRESET_TYPE_CHAT_SELECT     = 179;

    public static final int SCREEN_ERROR                            = 240;
    public static final int SCREEN_NETWORK_BUSY                    = 241;
    public static final int SCREEN_PAUSE_GAME                      = 242;
    public static final int SCREEN_DOWNLOADING_DATA                = 243;
    public static final int SCREEN_QUIT_MULTIPLAYER  = 244;
    
    /**
     * Continues the 240 block right after SCREEN_QUIT_MULTIPLAYER at 244.
     */
    public static final int SCREEN_NETWORK_AWAITING_REMATCH_RESPONSE = 245;


    
    /**
     * Another 24-bit 0xRRGGBB value like the colors above, with bits 24 to 31 all 0.
     */
    public static final int backColor   = 0x80FFFF;

  
    /**
     * Final and false, so it cannot record whether play is in progress: any code that reads it
     * always gets false.
     */
    public static final boolean bInGame = false;

    // does the user have an opponent?
    public static final boolean bOpponentAvailable = false;

    /**
     * Constant false, so code guarded by it never runs unless the value is changed and its readers
     * are rebuilt.
     */
    public static final boolean chatBannerEnabled = false;

    public static final String REAL_PLAYER_NAME = "";
    public static final String OPPONENT_NAME = "";

    // the literal versus string to display:
    public static final String versusString = "";

    // quick chat messages:
    public static final int MAX_CHAT_MESSAGES_DISPLAYABLE = 2;
    

    // enumerate the arguments which will be passed to JCI Connect:
    public static final int ARG_TO_JCI_CONNECT_GOTO_MULTIPLAYER    = 0;
    /**
     * JCI Connect argument codes run 0 to 7 with no gaps and no count constant, ending with
     * ARG_TO_JCI_CONNECT_GET_SOLO_SONGLIST at 7; a new code would take 8, and each must stay
     * distinct so the receiver can tell them apart.
     */
    public static final int ARG_TO_JCI_CONNECT_GOTO_SINGLEPLAYER   = 1;
    public static final int ARG_TO_JCI_CONNECT_GOTO_LEADERBOARD    = 2;
    public static final int ARG_TO_JCI_CONNECT_GOTO_NEW_SONGS      = 3;
    public static final int ARG_TO_JCI_CONNECT_PROBE_REGISTRATION  = 4;
    public static final int ARG_TO_JCI_CONNECT_GOTO_BATTLE_POINTS  = 5;
    public static final int ARG_TO_JCI_CONNECT_DISPLAY_SOLO_RESULTS = 6;
    public static final int ARG_TO_JCI_CONNECT_GET_SOLO_SONGLIST = 7;
    

}
