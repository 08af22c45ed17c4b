import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font with metrics from resource.hf and glyphs from resource.png. Strings become byte
 * buffers of META meta bytes plus one glyph code per character. The buffers are kept in an LRU
 * cache shared by all fonts and keyed by the font's table ID and the string.
 */
public class HFont
{
    public static RealioCanvas myCanvas = null;

    private static final boolean HFONT_DEBUG = false;
    private static final boolean HFONT_DEBUG_FULL = false;

	// flag to turn on the Non-Breaking Space Before Punctuation functionality
	private static final boolean NBSP_BEFORE_PUNCTUATION = true;
	// string of punctuation marks to look for above
	private static final String nbspPunctuationMarks = "!?;:@/-";

    private static final int BYTEMASK = 0x000000FF;
    private static final int CHARMASK = 0x0000FFFF;

    private static final int HFONT_CANSCROLLUP       =  0x00200000;
    private static final int HFONT_CANSCROLLDOWN     =  0x00400000;
    private static final int HFONT_HEIGHT            =        0x2FF;
    /**
     * This is the number of meta bytes before the text of a buffer: wrap width high byte, wrap
     * width low byte, line count, and a fourth byte.
     */
    private static final int META             =  4;
    private static final int META_WIDE_HI     =  0;
    private static final int META_WIDE_LO     =  1;
    private static final int META_LINES       =  2;

    // PNG chunk type codes, read as big-endian ints.
    private static final int PNG_foNt  = 0x666F4E74;
    private static final int PNG_PLTE  = 0x504C5445;
    private static final int PNG_tRNS  = 0x74524E53;
    private static final int PNG_IEND  = 0x49454E44;


    private static final int int_png_crc_reset = 0xFFFFFFFF;
    /**
     * This table is filled once by the static initializer.
     */
    private static final int[] int_png_laCRC = new int[256];

    private static final byte bLF = 0x0A;
    private static final byte bCR = 0x0D;
    private static final byte bSPACE = (byte)' ';
    private static final byte bXTEND = (byte)(0x80);

    private Image glyphs;      // glyph bitmap
    private int glyphs_std;    // number of standard glyphs.
    private int glyphs_extra;  // number of extra glyphs
    private int glyphs_all;    // total number of glyphs
    private byte [] gwidth;    // array of 'glyph widths'
    private byte [] cwidth;    // array of 'character widths'
    private byte [] heights;   // character picture heights
    private byte [] offsets;   // character picture y offsets
    private byte [] xpos;      // x coordinate of top left corner
    private byte [] ypos;      // y coordinate of top left corner
    private char [] extend_map = null;
                               // pairs of: 16 bit character code,
                               // two glyph codes (high byte, low byte)
    private int line_spacing;
    private int char_spacing;
    private int chars_extend;
    // These are 'diff' values against meta data. so they are added to each char or line width.
    private int extra_horiz;   // additional horizontal spacing between chars in pixels
    private int extra_vert; // aditional vertical spacing between lines in pixels
    private int color = 0xffffff;
    private int numShades = 0;
    private int curShade = 0;
    private Image [] fntImage = null;
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;
    private int clipR;
    private int clipB;

    /**
     *  single place to set font color in current set if range is valid
     *  else the color will be set to index 0
     */
    public void setCurrentColor(int new_color) {
        // Without recoloured images nothing changes, and glyphs stays as loaded.
        if(fntImage == null) {
            return;
        }

        // An out-of-range index falls back to shade 0, the original colours.
        if((new_color < 0) || (new_color >= fntImage.length)) {
            new_color = 0;
        }

        curShade = new_color;
        glyphs = fntImage[curShade];
    }

    void setHeight(int height) {
        line_spacing = height;
    }

    /**
     * Builds one font image per colour pair by rewriting the palette of the PNG.
     */
    private void generateColors(InputStream is, int[][] cols) throws Exception {

        int pal_offset = 0;
        int pal_size = 0;
        byte[] pal_chunk = null;
        byte[] baFile = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        DataInputStream dis = new DataInputStream(is);
        // write PNG file header:
        for(int i = 0; i < 8; ++i) {
            dos.writeByte(dis.readByte());
        }

        boolean bEnd = false;

        while (!bEnd) {

            // Every chunk is a length, a type, that many bytes of data and a 4-byte CRC.
            int chunk_size = dis.readInt();
            int chunk_id =  dis.readInt();
            boolean bCopy = true;

            switch(chunk_id) {
                // IEND leaves bCopy set, so this last chunk is still copied below and the template
                // ends with a complete IEND chunk.
                case PNG_IEND:
                    bEnd = true;
                    break;

                case PNG_PLTE:

                    // This records where the PLTE length field starts. recolourPalette writes the
                    // entries at this offset plus 8 and the CRC at offset plus 8 plus the data
                    // size.
                    pal_offset = baos.size(); // offset of the chunk within the output buffer
                    pal_size = chunk_size;
                    dos.writeInt(chunk_size);
                    dos.writeInt(chunk_id);
                    pal_chunk = new byte[chunk_size];
                    dis.read(pal_chunk, 0, chunk_size);
                    dos.write(pal_chunk, 0, chunk_size);
                    dos.writeInt(dis.readInt());
                    bCopy = false; // already done
                    break;
            }

            if (bCopy) {
                dos.writeInt(chunk_size);
                dos.writeInt(chunk_id);
                byte[] data = new byte[chunk_size];
                dis.read(data, 0, chunk_size);
                dos.write(data, 0, chunk_size);
                dos.writeInt(dis.readInt());
            }

        }

        // ok we now got the template buffer:
        baFile = baos.toByteArray();

        is = null;
        dis = null;
        dos = null;
        baos = null;

        // one image for the original colours plus one per colour pair
        numShades = cols.length + 1;
        fntImage = new Image[numShades];

        System.gc();
        Runtime.getRuntime().freeMemory();

        // create original colors at index 0
        fntImage[0] = Image.createImage(baFile, 0, baFile.length);

        // Each pass rewrites the same palette bytes in baFile from the untouched pal_chunk copy,
        // so every shade comes from the original grey levels, never from the shade before it. The
        // image for a pair is created before the next pass overwrites those bytes.
        for(int extra = 0; extra < numShades -1; ++extra) {
            recolourPalette(baFile, pal_chunk, pal_offset, pal_size,
                            cols[extra][0],
                            cols[extra][1]);

            fntImage[extra+1] = Image.createImage(baFile, 0, baFile.length);
        }

        //collect garbage
        System.gc();
        Runtime.getRuntime().freeMemory();

        setCurrentColor(0);
    }

    private void recolourPalette(byte[] pngdata, byte[] paldata, int offset, int size,
                                 int colB, int colF)
    {
        int[] cBase = new int[3];
        int[] cDiff = new int[3];

        // using RGB..
        cBase[0] = (colB>>16)&0xFF; cBase[1] = (colB>>8)&0xFF; cBase[2]=colB&0xFF;
        cDiff[0] = ((colF>>16)&0xFF)-cBase[0]; cDiff[1] = ((colF>>8)&0xFF)-cBase[1]; cDiff[2] = (colF&0xFF)-cBase[2];

        // Entry 0 is never rewritten and keeps its colour in every shade. A 48-byte PLTE holds 16
        // entries, and entries 1 to 15 are recoloured.
        for(int c=1; c<size/3; ++c) { // the red value of each entry is used as grey level
            int grey = paldata[c*3];
            if(grey<0) grey+=256;

            int dest = offset + 8 + (c*3); // offset, 4 bytes length, 4 bytes type

            for(int i=0; i<3; ++i) {
                // This blends linearly from colB at grey 0 towards colF, dividing by 256 with a
                // shift. For colB 0x000000, colF 0xFF8000 and grey 128 it gives red 127, green 64,
                // blue 0, and grey 255 gives red 254. With colB 0xFFFFFF and colF 0 the diff is
                // negative and the arithmetic shift rounds down: 255 + (-32640 >> 8) = 127.
                int col = cBase[i] + ((cDiff[i]*grey)>>8);
                pngdata[dest+i] = (byte) col;
            }
        }

        // fix the CRC for the PLTE data.
        int png_crc = int_png_crc_reset;
        // The PNG CRC covers the chunk type and data but not the length field, so it runs from
        // offset+4 to the end of the size data bytes. Without the new CRC the changed chunk would
        // not match its checksum.
        for(int i=offset+4; i<offset+size+8; ++i) {
            int b = pngdata[i];
            // Only the low 8 bits of the signed byte matter, and the & 0xFF on the table index
            // removes the sign extension of b.
            png_crc = int_png_laCRC[((png_crc ^ b) & 0xFF)] ^ (png_crc >>> 8);
        }
        png_crc = png_crc ^ 0xFFFFFFFF;

        pngdata[offset+8+size  ] = (byte)(png_crc>>24);
        pngdata[offset+8+size+1] = (byte)(png_crc>>16);
        pngdata[offset+8+size+2] = (byte)(png_crc>> 8);
        pngdata[offset+8+size+3] = (byte)(png_crc    );
    }

    /**
     * This loads the metrics and the plain glyph image. A failure to load the image is only
     * printed.
     */
    public HFont(String resource) {

        readBin(resource);

        try {
            glyphs = Image.createImage(resource + ".png");
        }
        catch(Exception e) {
            System.out.println("createImage " + resource + " Exception " + e);
        }

    }

    /**
     * Each row of cols is a {background, foreground} RGB pair and adds one selectable shade after
     * index 0. Errors while loading the image are ignored.
     */
    public HFont(String resource, int [][] cols) {

        readBin(resource);

        try {
            InputStream is = Util.getResourceAsStream(resource + ".png");

            if(cols == null) {
                // Without colour pairs fntImage stays null, and setCurrentColor has no effect.
                glyphs = Image.createImage(is);
            }
            else {
                // generate images depending on palette settings
                generateColors(is, cols);
            }

            is.close();
            is = null;
        }
        catch (Exception e) {
            // todo how to handle ?
        }
    }

    private void readBin(InputStream is) throws Exception {

        // The first three bytes of the .hf header are read and ignored.
        is.read();
        is.read();
        is.read();

        // Single header bytes follow in this order: char spacing, line spacing, standard glyph
        // count, extra glyph count, combination count.
        char_spacing = is.read();
        line_spacing = is.read();

        // values for: std, extra, combined:
        glyphs_std = is.read();
        glyphs_extra = is.read();
        glyphs_all = glyphs_std+glyphs_extra;

        chars_extend = is.read();

        // Each map entry is 4 bytes in the file (a 2-byte character and two glyph codes) and 2
        // chars in extend_map.
        extend_map = new char[chars_extend<<1];
        byte [] buffer = new byte[chars_extend<<2];
        is.read(buffer);

        // The per-glyph tables follow, glyphs_all bytes each, in this order: x, y, height, width,
        // y offset. The reads must keep this order.
        xpos = new byte[glyphs_all];
        is.read(xpos,0,glyphs_all);

        ypos= new byte[glyphs_all];
        is.read(ypos,0,glyphs_all);

        heights = new byte[glyphs_all];
        is.read(heights,0,glyphs_all);

        // room is left behind the glyph widths for the combined characters
        gwidth = new byte[glyphs_all+chars_extend];
        is.read(gwidth,0,glyphs_all);

        offsets = new byte[glyphs_all];
        is.read(offsets,0,glyphs_all);

        // build the extended map and the widths of the combined characters
        int i=0;
        int j = glyphs_all;
        int br = 0; // byte read index
        while(i<(chars_extend<<1)) {
            // Java evaluates operands left to right, so the first byte read is the high byte of
            // the character code.
            char character = (char)(((buffer[br++]&BYTEMASK)<<8 | (buffer[br++]&BYTEMASK))&CHARMASK);
            byte combo1 = buffer[br++];
            byte combo2 = buffer[br++];
            // A combined character takes the wider of its two glyphs. getWidth adds char_spacing,
            // which is taken off again so the entry holds a bare glyph width like the rest of
            // gwidth. gwidth must already be read at this point.
            gwidth[j++] = (byte)((Math.max(
                                   getWidth(combo1),
                                   getWidth(combo2)
                                )-char_spacing)&BYTEMASK);

            extend_map[i++] = character;                                    // 16 bit character code
            extend_map[i++] = (char)(((combo1&BYTEMASK)<<8 | (combo2&BYTEMASK))&CHARMASK); // 16 bit combination
        }

        // cwidth is indexed by buffer byte: codes from 0x20 for the standard glyphs, from 0x80 the
        // extra glyphs, then one code per combined character. With 10 extra glyphs and 3
        // combinations lim is 141 and 0x8A to 0x8C are the combinations. Codes below 0x20 and from
        // lim up keep width 0.
        int lim = 128+glyphs_extra+chars_extend;

        cwidth = new byte[0x100];

        for(i = 0x20; i < lim; i++){
            cwidth[i] = (byte) (getWidth((byte)i) & BYTEMASK);
        }
    }

    private void readBin(String resource) {

        InputStream is = null;

        try {
            RealioCanvas.showLoadingIcon(true);

            is = Util.getResourceAsStream(resource + ".hf");

            readBin(is);
        }
        catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        finally {
            try { if(is != null) is.close(); } catch (IOException e) { }
        }

        is = null;
        RealioCanvas.showLoadingIcon(false);
    }

    public void setColor(int newColor) {

        color = newColor;
    }

    public byte [] getFromString (String str) {

        if (str == null) return null;

        // The returned array is shared with the cache. doLinebreaks rewrites it in place, and the
        // wrap data in its meta bytes stays with it for later calls.
        byte [] b = cacheGet(tableID, str);
        if (null != b) {
            return b;
        }

        int len = str.length();
        char [] c = new char[len];
        // The first META bytes are meta data for doLinebreaks and start zeroed. Each character
        // then takes one byte.
        b = new byte[len+META];

        str.getChars(0, len, c, 0);

        for(int i = 0 ; i < len; i++) {
            if (c[i] >= 128){
                // two byte UTF-8 style code, as used by the extended map
                c[i] = (char)((0xC080|((c[i]<<2)&0x1F00)|(c[i]&0x3F)));
                for(int j = 0 ; j < (chars_extend<<1); j+=2 ) {
                    if (c[i] == extend_map[j]) {
                        // The k-th map pair is stored as byte 0x80 + glyphs_extra + k, so combined
                        // characters come after the extra glyphs. A character with no entry leaves
                        // its byte 0, which has width 0 and is not drawn.
                        b[i + META] = (byte)((j>>1) + 0x80 + glyphs_extra);
                        break;
                    }
                }
            }
            else if (c[i] < 32 + glyphs_std){
                b[i + META] = (byte) (c[i] & 0x7F);
            }
        }

        cachePut(tableID, str, b);

        return b;
    }

    public static void logCacheStatistics() {
    }

    private int getWidth(byte ch) {
        // Bytes at or above 0x80 are negative here, so this guard only limits the standard codes.
        if((ch - 0x20) >= gwidth.length) return 0;
        if( 0 <= ch && ch < 0x20 ) {
            return 0;
        }
        if((ch & 0x80) == 0 ){
            return gwidth[ch - 0x20] + char_spacing;
        }
        else {
            // For a byte at or above 0x80 the xor clears the sign extension and bit 7, giving its
            // position after the standard glyphs. With glyphs_std 95, byte 0x8A gives 10 + 95 =
            // 105. Codes past the extra glyphs land on the combined widths stored from glyphs_all
            // on.
            return gwidth[(ch ^ 0xFFFFFF80) + glyphs_std] + char_spacing;
        }
    }

    private int getWidth(byte [] str) {
        return getWidth(str, str.length - META);
    }

    /**
     * Width of the first line in pixels. Each character adds its width and spacing, then the
     * spacing after the last character is taken off. Widths 5 and 6 (char_spacing 1 included) with
     * extra_horiz 0 give 11 - 1 = 10. Empty text gives 0.
     */
    private int getWidth(byte [] str, int len) {
        int i = META;
        int totalw = 0;

        len+=META;

        if ( i >= len ) return 0;

        while ( i < len && str [i] != bLF && str [i] != bCR ) {
            totalw += cwidth[str[i] & BYTEMASK] + extra_horiz;
            ++i;
        }

        totalw -= (char_spacing + extra_horiz);

        return totalw;
    }

    /**
     * Returns how many characters fit before the running width reaches width. The character that
     * reaches it is not counted, and the scan stops at a line break.
     */
    public int getSubstringIndexForWidth(String s, int width){
        int i = 0;
        int w = 0;
        int len = s.length();

        while(i < len) {
            char c = s.charAt(i);
            if (c == bLF || c == bCR) {
                break;
            }
            // The low byte of the Java char is used as the cwidth index.
            w += (cwidth[c & BYTEMASK] + extra_horiz);
            if(w >= width){
                break;
            }
            ++i;
        }
        return i;
    }

    /**
     * Widest line. The trailing spacing is taken off once, from the maximum.
     */
    public int getMaxWidth(byte [] str) {
        int i = META;
        int len = str.length;

        if ( i >= len ) return 0;

        int totalw = 0;
        int maxw = 0;
        while ( i < len ) {
            if (str [i] == bLF || str [i] == bCR ) {
                if (maxw < totalw) maxw = totalw;
                totalw = 0;
            } else {
                totalw += cwidth[str[i] & BYTEMASK] + extra_horiz;
            }
            ++i;
        }

        if (maxw < totalw) maxw = totalw;
        maxw -= (char_spacing + extra_horiz);
        return maxw;
    }

    /**
     * cwidth already includes char_spacing.
     */
    public int charWidth(char ch_in){
        int totalw = cwidth[ch_in & BYTEMASK] + extra_horiz;
        return totalw;
    }

    public int stringWidth(String s) {

        return getWidth(getFromString(s));
    }


    public int getHeight() {
        return line_spacing + extra_vert;
    }

    private int getHeight(byte [] str) {
        return getHeight(str, str.length - META);
    }

    /**
     * Every LF or CR adds a line, and the gap after the last line is not counted. Three lines with
     * line_spacing 10 and extra_vert 2 give 36 - 2 = 34. A CR LF pair counts as two breaks.
     */
    private int getHeight(byte [] str, int len) {
        int i = META;
        int toph = line_spacing + extra_vert;

        len+=META;

        if ( i >= len ) return 0;

        while ( i < len ) {
            if (str [i] == bLF || str [i] == bCR ) toph += line_spacing + extra_vert;
            ++i;
        }
        toph -= extra_vert;

        return toph;
    }

    /**
     * Returns the resulting line height.
     */
    public int setLineSpacing(int ls) {
        extra_vert = ls;
        return line_spacing + extra_vert;
    }

    public int getLineSpacing() {
        return extra_vert;
    }


    public void setCharSpacing(int cs) {
        // Cached buffers hold wrap results computed with the old spacing, so this font's entries
        // are dropped.
        cachePurgeTableID(tableID); // cached buffers of this font have to be recalculated

        extra_horiz = cs;
    }

    /**
     *  Inserts line breaks (bCR) into the buffer so that each line fits into width.
     *  The width and the number of lines are stored in the meta data bytes,
     *  so a second call with the same width returns at once.
     */
    public int doLinebreaks(byte [] str, int width) {

        if(str == null || str.length <= META) return 0;
        int lines = 0;
        int ind = META;
        int prevline = 0;
        int canpost = 0;
        int currentline;
        int len = str.length;
        int lastwidth = ((str[META_WIDE_HI] & 0x7F) << 8) +
                        (str[META_WIDE_LO]&BYTEMASK);

        // Bytes 0 and 1 hold the last wrap width (15 bits, so up to 32767) and byte 2 holds the
        // line count, so wrapping again at the same width costs nothing. A fresh buffer holds
        // width 0.
        if(lastwidth == width) { // already done.
            return (str[META_LINES] & BYTEMASK);
        }

        // A buffer wrapped before at another width still carries the old breaks as CR bytes, so
        // they are turned back into spaces first. CR bytes from the original text become spaces as
        // well.
        if (lastwidth != 0) {    // wrapped before with another width: remove old breaks
            do {
                if (str[ind] == bCR ){
                    str[ind] = bSPACE;
                }
            } while (++ind < len);
            ind=META;               //reset
        }

        for ( ; ind < len; ++ind) {
            currentline = 0;         //reset
            while( currentline < width && ind < len && str[ind] != bLF ) {
                currentline += cwidth[str[ind] & BYTEMASK] + extra_horiz;
                // Only spaces and underscores are break points.
                if(str[ind] == bSPACE || str[ind] == '_' ) {
                    if(currentline >= width) {
                        // never break right before a punctuation mark
                        if( NBSP_BEFORE_PUNCTUATION  &&
                            ind+1 < len              &&
                            (nbspPunctuationMarks.indexOf(str[ind+1]) != -1)) {
                            // This steps over the space so the punctuation mark stays on the line
                            // with the word before it. The loop then goes on to look for a later
                            // space.
                            ++ind;
                            continue;
                        }
                        canpost=ind;
                        break;
                    }
                    if(++ind < len) {
                        // A space followed by a punctuation mark is not recorded as a break point,
                        // so "word !" is never split.
                        if(!NBSP_BEFORE_PUNCTUATION || (nbspPunctuationMarks.indexOf(str[ind]) == -1)) {
                            // canpost points at the space itself, which is later replaced by CR.
                            canpost = ind - 1;
                        }
                        continue;
                    }
                }
                ++ind;
            }

            // canpost > prevline keeps the break inside the current line. A word wider than width
            // with no earlier space stays on one over-long line. After the replacement the for
            // loop resumes right after the new CR.
            if(currentline >= width && canpost > prevline) {
                str[canpost] = bCR;
                ind = canpost;
            }
            prevline = ind;
            // This counts lines, not breaks, so a text that needs no wrapping gives 1.
            ++lines;
        }

        str[META_WIDE_HI] = (byte)((width >> 8) & BYTEMASK);
        str[META_WIDE_LO] = (byte)(width & BYTEMASK);
        // The line count is kept in one byte, so only its low 8 bits are stored.
        str[META_LINES] = (byte)(lines & BYTEMASK);

        return lines;
    }


    public int drawString(Graphics g, String str, int x, int y, int anchor) {

        return drawText(g, getFromString(str), x, y, -1, -1, 0, anchor) >> 10 & 0x7FF;
    }

    public int drawStringWrapped(Graphics g, String str, int x, int y, int width, int anchor) {

        if(str == null || str.length() == 0) {
            return 0;
        }

        byte [] newStr = getFromString(str);

        // Wrapping changes the cached buffer itself, so later calls for the same string on this
        // font get the inserted breaks too.
        doLinebreaks(newStr, width);

        return drawText(g, newStr, x, y, width, -1, 0, anchor);
    }

    public int drawText(Graphics g, byte[] b, int x, int y, int w, int h, int scrollY, int anchor) {

        // drawText_private narrows the clip, so the caller's clip is saved here and restored
        // afterwards.
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipw = g.getClipWidth();
        int cliph = g.getClipHeight();

        int val = drawText_private(g, b, x, y, w, h, scrollY, anchor);
        g.setClip(clipx, clipy, clipw, cliph);
        return val;
    }

    /**
     * draw the buffer at the given x,y position. iteratively handles multilines
     * @param g the graphics to draw into
     * @param b buffer containing the buffer to draw
     * @param x x coordinate for drawing
     * @param y y coordinate for drawing
     * @param w text width or -1
     * @param h text height or -1
     * @param scrollY current y-scroll position or 0
     * @param anchor the anchor to use (see Graphics)
     * @return bits: 0-9: height, 10 and up: max width,
     *         HFONT_CANSCROLLUP / HFONT_CANSCROLLDOWN when more text is above / below
     */
    private final int drawText_private(Graphics g, byte[] b, int x, int y, int w, int h, int scrollY, int anchor) {

        int i = META;
        int len = b.length;

        int curX = x;
        int lineY = y;
        int ret = 0;
        int lineHeight = line_spacing + extra_vert;
        int maxW = 0;

        if ( i >= len ) return 0; // only meta data in the buffer

        if(0 == anchor) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }

        // With BOTTOM or BASELINE the whole block moves up by its height, with VCENTER by half. y
        // then holds the top of the block before scrolling.
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) { lineY -= getHeight(b); }
        else if ((anchor & Graphics.VCENTER) != 0)                 { lineY -= getHeight(b) >> 1; }
        y = lineY;  // now contains anchor based offset
        lineY -= scrollY;

        // intersect the current clip with the text area
        saveClip(g);
        if(w > 0) {
            if((anchor & Graphics.RIGHT) != 0)          { curX = x - w; }
            else if ((anchor & Graphics.HCENTER) != 0)  { curX = x - (w>>1); }
            else {                                        curX = x; }
            if(h > 0) { mergeClip(g, curX, y, w, h); }
            else      { mergeClip(g, curX, y, w, clipH); }
        }
        else {
            if((anchor & Graphics.RIGHT) != 0)          { curX = x - clipW; }
            else if ((anchor & Graphics.HCENTER) != 0)  { curX = x - (clipW>>1); }
            else {                                        curX = x; }
            if(h > 0) {                                   mergeClip(g, curX, y, clipW, h); }
        }

        // This saves the narrowed clip, and drawGlyph restores to it after every glyph.
        saveClip(g);
        if(h > 0) {
            // nothing visible
            if(lineY >= y + h - (lineHeight - extra_vert)) { return HFONT_CANSCROLLUP; }

            // skip to the first line that needs drawing
            while( lineY <= y - lineHeight ) {
                ret |= HFONT_CANSCROLLUP;
                int ch;
                // This consumes bytes up to and including the next CR or LF, so each pass skips
                // one whole line scrolled out above the area.
                do { ch = b[i++] & BYTEMASK; } while((i < len) && (ch != bCR) && (ch != bLF));
                if(i >= len) return HFONT_CANSCROLLUP;                          // no more lines to write
                lineY += lineHeight;
            }

            // A line cut by the top edge still counts as text above.
            if (lineY < y) ret |= HFONT_CANSCROLLUP;
        }

        // right aligned or centred text needs the first line measured before drawing
        boolean first = ((anchor & (Graphics.RIGHT | Graphics.HCENTER)) != 0);

        while ( i < len ) {
            int code = b[i] & BYTEMASK;

            if(!first && code >= 0x20) {
                if(code == bSPACE) {
                    // A space advances by the first glyph width without drawing.
                    curX += gwidth[0] + (char_spacing + extra_horiz);
                }
                else if(code < 128) { // standard glyph
                    curX += drawGlyph(g, code - 0x20, curX, lineY) + (char_spacing + extra_horiz);
                }
                else {
                    code -= 128;
                    if(code < glyphs_extra) { // extra glyph
                        curX += drawGlyph(g, code + glyphs_std, curX, lineY) + (char_spacing + extra_horiz);
                    }
                    else { // combined character: draw both glyphs centred in the combined width
                        code -= glyphs_extra;
                        for(int shift = 8; shift >= 0; shift -= 8) {
                            // The high byte of the map entry is the first glyph and the low byte
                            // the second. A code below 0x20 means no glyph, and codes from 0x80
                            // map to extra glyphs after the standard ones.
                            int glyph = (extend_map[(code << 1) + 1] >> shift) & BYTEMASK;
                            if(glyph >= 0x20) {
                                if(glyph < 0x80) glyph -= 0x20;
                                else             glyph -= 128 - glyphs_std;
                                if(glyph < glyphs_all) {
                                    // Each glyph is centred in the combined width: a combined
                                    // width of 8 and a glyph of 6 give an offset of 1.
                                    drawGlyph(g,
                                              glyph,
                                              curX + ((gwidth[glyphs_all + code] - gwidth[glyph]) >> 1),
                                              lineY);
                                }
                            }
                        }
                        curX += gwidth[glyphs_all + code] + (char_spacing + extra_horiz);
                    }
                }
            } else if(first || code == bLF || code == bCR) {
                if(( anchor & Graphics.LEFT ) == 0) {
                    // measure the line to align it
                    int nextlen = i;
                    // At a line break i points at the LF or CR itself, whose width is 0, so this
                    // measures the line that follows it. The spacing after its last character is
                    // taken off below.
                    curX = cwidth[b[nextlen] & BYTEMASK] + extra_horiz;
                    while ((++nextlen < len) &&
                            (b[nextlen] != bLF) &&
                            (b[nextlen] != bCR)) {
                        curX += cwidth[b[nextlen] & BYTEMASK] + extra_horiz;
                    }
                    curX -= (char_spacing + extra_horiz);
                    if(curX > maxW) {
                        maxW = curX;
                    }

                    if((anchor & Graphics.RIGHT) != 0) {
                        curX = x - curX;
                    } else if ((anchor & Graphics.HCENTER) != 0) {
                        curX = x - (curX>>1);
                    } else {
                        curX = x;
                    }
                }
                else {
                    // With a LEFT anchor the width of the finished line is the distance moved from
                    // x, including its last spacing.
                    curX -= x;
                    if(curX > maxW) {
                        maxW = curX;
                    }
                    curX = x;
                }
                if(first) {
                    first = false;
                    // For right or centred anchors the first pass only measures the first line and
                    // places curX. continue skips ++i, so the same first byte is then drawn.
                    continue;
                }

                // from here newline begins
                lineY += lineHeight;
                if(h > 0 && lineY >= y + h) { // below the text area
                    // Drawing stops at the first line below the area. The reported height is h and
                    // the width is the w passed in.
                    return ret | HFONT_CANSCROLLDOWN | h | (w << 10);
                }
            }

            ++i;
        }

        if(( anchor & Graphics.LEFT ) != 0) {
            curX -= x;
            if(curX > maxW) {
                maxW = curX;
            }
        }
        // The last line does not fit completely, so more text lies below.
        if((h > 0) && (lineY + lineHeight > y + h)) {
            return ret | HFONT_CANSCROLLDOWN | h | (maxW << 10);
        }
        // Bits 0 to 9 hold the block height and bits from 10 up the widest line. Three lines of
        // height 12 give 36.
        return ret | lineY + lineHeight - y | (maxW << 10);
    }


    /**
     * Draws one glyph from the sheet and returns its width without spacing.
     */
    private int drawGlyph(Graphics g, int charIndex, int x, int y) {
        int w    = gwidth [charIndex];
        int h    = heights[charIndex];
        int dx   = x;
        int dy   = y + offsets[charIndex];
        // Sheet coordinates are stored unsigned, so glyphs lie within the first 256 pixels in each
        // direction. offsets is signed and can move a glyph up.
        int sx   = xpos[charIndex] & BYTEMASK;
        int sy   = ypos[charIndex] & BYTEMASK;

        g.drawRegion(glyphs, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);

        restoreClip(g);

        return w;
    }

    private void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
        clipR = clipX + clipW;
        clipB = clipY + clipH;
    }

    private void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * This intersects the rectangle with the saved clip. When the result is empty the clip is left
     * unchanged and false is returned.
     */
    private boolean mergeClip(Graphics g, int mX, int mY, int mW, int mH) {

        int x = mX;
        int r = mX + mW;

        if(x < clipX) { x = clipX; }
        if(r > clipR) { r = clipR; }

        if(r <= x) {
            return false;             //clipped out of region
        }

        int y = mY;
        int b = mY + mH;

        if(y < clipY) { y = clipY; }
        if(b > clipB) { b = clipB; }

        if(b <= y)   return false; //clipped out of region

        g.setClip(x, y, r - x, b - y);

        return true; //so region still inside clip area
    }


    /**
     * This runs the cache through fixed scenarios under the cache lock and reports success. The
     * old limits are restored afterwards, which empties the cache.
     */
    public static boolean cacheDebugUnitTest() {
        synchronized(cacheMutex) {
            int oldMaxCacheEntries = HFont.maxCacheEntries;
            int oldMaxCacheBytes   = HFont.maxCacheBytes;
            int testCode = 0;
            boolean success = false;

            try {
                // Any failing check leaves the labelled block early with success still false.
                // testCode marks the failing step.
                fail: {
                    // cache size limits:
                    {
                        testCode = 1001; cacheInit(-1, 1024); if(HFont.maxCacheEntries !=   4) break fail; if(!cacheDebugCheckInvariants()) break fail;
                        testCode = 1002; cacheInit( 0, 1024); if(HFont.maxCacheEntries !=   4) break fail; if(!cacheDebugCheckInvariants()) break fail;
                        testCode = 1003; cacheInit( 1, 1024); if(HFont.maxCacheEntries !=   4) break fail; if(!cacheDebugCheckInvariants()) break fail;
                        testCode = 1004; cacheInit( 4, 1024); if(HFont.maxCacheEntries !=   4) break fail; if(!cacheDebugCheckInvariants()) break fail;
                        testCode = 1005; cacheInit( 5, 1024); if(HFont.maxCacheEntries !=   5) break fail;
                        testCode = 1006; cacheInit(254, 1024); if(HFont.maxCacheEntries != 254) break fail;
                        testCode = 1007; cacheInit(255, 1024); if(HFont.maxCacheEntries != 255) break fail; if(!cacheDebugCheckInvariants()) break fail;
                        testCode = 1008; cacheInit(256, 1024); if(HFont.maxCacheEntries != 255) break fail; if(!cacheDebugCheckInvariants()) break fail;
                    }


                    // simple get, put, and consistency test:
                    {
                        testCode = 2000;
                        final int maxEntries = 255;
                        final int   maxBytes = 1024*1024;
                        cacheInit(maxEntries, maxBytes);

                        final int t0 =        1;
                        final String s0 = "Hello, World!";
                        final byte[] b0 = new byte[] { 0, 1, 2 };

                        testCode = 2001; if(null != cacheGet(t0, s0)) break fail;
                        testCode = 2002; cachePut(t0, s0, b0); // add one
                        testCode = 2003; if(b0 != cacheGet(t0, s0)) break fail; if(!cacheDebugCheckInvariants()) break fail;

                        final int t1 =      4;
                        final String s1 = "Foo";
                        final byte[] b1 = new byte[] { 2, 1, 2 };

                        testCode = 2004; if(null != cacheGet(t1, s1)) break fail;  if(!cacheDebugCheckInvariants()) break fail;
                        testCode = 2005; cachePut(t1, s1, b1); if(!cacheDebugCheckInvariants()) break fail; // add another
                        testCode = 2006; if(b1 != cacheGet(t1, s1)) break fail;  if(!cacheDebugCheckInvariants()) break fail;
                        testCode = 2007; if(b0 != cacheGet(t0, s0)) break fail; testCode = 2008; if(!cacheDebugCheckInvariants()) break fail;

                        // add a bunch of duplicate-free entries:
                        for(int i = 0; i < 32; ++i) {
                            final int t = 10+i;
                            final String s = "Foo" + i;
                            final byte[] b = new byte[] { toByte(i) };
                            testCode = 2100+i; if(null != cacheGet(t, s)) break fail;
                            testCode = 2200+i; cachePut(t, s, b);
                            testCode = 2300+i; if(b != cacheGet(t, s)) break fail;
                            testCode = 2300+i; if(!cacheDebugCheckInvariants()) break fail;
                        }
                    }

                    // LRU pre-empt test:
                    {
                        testCode = 3000;

                        final int maxEntries = 16;
                        final int   maxBytes = 1024;
                        cacheInit(maxEntries, maxBytes);

                        // distinct entries, each put twice:
                        for(int i = 0; i < 3*maxEntries; ++i) {
                            final int t = 10+i;
                            final String s = "Foo" + i;
                            final byte[] b = new byte[] { toByte(i) };

                            testCode = 3100+i; if(null != cacheGet(t, s)) break fail;
                            testCode = 3200+i; cachePut(t, s, b);

                            testCode = 3300+i; if(b != cacheGet(t, s)) break fail;

                            // double put should update & move to front
                            final byte[] b2 = new byte[] { toByte(10+i) };
                            testCode = 3400+i; cachePut(t, s, b2);
                            testCode = 3500+i; if(b2 != cacheGet(t, s)) break fail;
                            testCode = 3600+i; if(!cacheDebugCheckInvariants()) break fail;

                            if(numCacheEntries > maxEntries) break fail;
                            if(numCacheBytes > maxBytes) break fail;
                        }
                    }

                    // overfilling the cache keeps it within its limits:
                    {
                        testCode = 40000;

                        final int maxEntries = 16;
                        final int   maxBytes = 1024*8;
                        cacheInit(maxEntries, maxBytes);

                        final int t = 17;
                        final int len = 1+maxEntries + 3;
                        final String[] s = new String [len];
                        final byte [][] b = new byte[len][];

                        for(int i = 0; i < 1+maxEntries+3; ++i) {
                            s[i] = "x" + i;
                            b[i] = new byte[] { toByte(i) };
                        }

                        for(int i = 0; i < len; ++i) {
                            testCode = 40000+100*(i+1);
                            if(null != cacheGet(t, s[i])) break fail; // must not be there

                            cachePut(t, s[i], b[i]); // add this one
                            if(b[i] != cacheGet(t, s[i])) break fail;  // get that one
                            if(!cacheDebugCheckInvariants()) break fail;

                            for(int j = 0; j < i; ++j) {
                                testCode = 40000+100*(i+1)+(j+1);

                                final byte[] bx = cacheGet(t, s[j]);

                                // an older entry may have been evicted, but must not be wrong
                                if(     (null != bx) &&
                                    (    bx != b[j]) ) {
                                    break fail;
                                }
                            }
                            if(numCacheEntries > maxEntries) break fail;
                            if(numCacheBytes > maxBytes) break fail;
                        }
                    }

                    // tableID purge works
                    {
                        testCode = 50000;

                        final int maxEntries = 17;
                        final int   maxBytes = 1024*1024;
                        cacheInit(maxEntries, maxBytes);

                        final int len = 11;

                        final int   []t = new int   [len];
                        final String[]s = new String[len];
                        final byte [][]b = new byte[len][];

                        for(int i = 0; i < t.length; ++i)  {
                            t[i] = i % 3;
                            s[i] = "x" + i;
                            b[i] = new byte[] { toByte(i) };
                        }

                        for(int i = 0; i < len; ++i) {
                            testCode = 51000+i;
                            cachePut(t[i], s[i], b[i]);
                        }

                        for(int i = 0; i < len; ++i) {
                            testCode = 52000+i;
                            final byte[] bx = cacheGet(t[i], s[i]);
                            if(     (null != bx) &&
                                (    bx != b[i]) ) {
                                break fail;
                            }
                        }

                        // purge one ID and verify:
                        testCode = 53000;
                        final int tableID_purged = 2;
                        cachePurgeTableID(tableID_purged);

                        for(int i = 0; i < len; ++i) {
                            testCode = 54000+i;
                            final byte[] bx = cacheGet(t[i], s[i]);

                            if( (null != bx) &&
                                 (    bx != b[i]) ) {
                                break fail;
                            }
                            testCode = 55000+i;
                            if( (null != bx) && (tableID_purged == t[i]) ) {
                                break fail;
                            }
                        }

                        testCode = 56000; if(!cacheDebugCheckInvariants()) break fail;

                    }

                    // passed all tests:
                    success = true;
                }
            }
            catch(Throwable t) {
            }
            finally {
                try { cacheInit(oldMaxCacheEntries, oldMaxCacheBytes); } catch(Throwable t) {}
            }

            return success;
        }
    }


    /**
     *  Initialize the cache:
     */
    public static void cacheInit(int maxNumCacheEntries, int maxNumCacheBytes) {
        int num = maxNumCacheEntries;

        // Limits below 4 become 4 and above 255 become 255, as the unit test checks.
        if(num < 4) num = 4;
        else if(num > 255) num = 255;

        // create all the data tables before taking the lock
        final byte[]   newHashBins      = new byte[H];
        // Cell 0 is the "none" marker in every link, so live cells are 1 to num and each table has
        // num + 1 slots. Indices are stored in bytes and read back with toInt, which caps num at
        // 255.
        final byte[]   newLinkBinNext   = new byte[num + 1];
        final byte[]   newLinkOrdNext   = new byte[num + 1];
        final byte[]   newLinkOrdPrev   = new byte[num + 1];
        final byte[]   newTableIDs      = new byte[num + 1];
        final String[] newStrs          = new String[num + 1];
        final byte[][] newBufs          = new byte[num + 1][];

        // The new tables replace the old ones, so every cached entry is dropped and the counters
        // restart at 0.
        synchronized(cacheMutex) {
            HFont.maxCacheEntries = num;
            HFont.maxCacheBytes   = maxNumCacheBytes;

            hashBins      = newHashBins;
            linkBinNext   = newLinkBinNext;
            linkOrdNext   = newLinkOrdNext;
            linkOrdPrev   = newLinkOrdPrev;
            tableIDs      = newTableIDs;
            strs          = newStrs;
            bufs          = newBufs;

            // initially, nothing is in any list. this is represented
            // as just the zero cell meaning "empty":
            ordMRU    = toByte(0);
            ordLRU    = toByte(0);
            freeList  = toByte(0);

            // all other cells start on the free list
            if(num > 0) {
                freeList = toByte(1);

                // This chains cells 1 to num into the free list through linkBinNext. The last cell
                // keeps 0 as the end marker.
                for(int i = 1; i < linkBinNext.length-1; ++i) {
                    linkBinNext[i] = toByte(i+1);
                }
            }

            numCacheEntries = 0;
            numCacheBytes   = 0;
        }
    }


    public static void cachePurge() {
        cacheInit(maxCacheEntries, maxCacheBytes);
    }


    // identifies the entries of this font in the shared string cache
    private final int tableID = cacheGetNextTableID();


    private static void cachePurgeTableID(int tableID) {
        synchronized(cacheMutex) {
            for( int i = 0; i < tableIDs.length; ++i) {
                if(tableID == tableIDs[i]) {
                    cachePurgeIdx(i);
                }
            }
        }
    }

    /**
     * IDs start at 1 because 0 marks a free cell. They are stored as bytes in tableIDs, and the
     * invariant check requires the next ID to fit into 1 to 255.
     */
    private static int cacheGetNextTableID() {
        synchronized(cacheMutex) {
            return nextTableID++;
        }
    }

    /**
     * A hit moves the entry to the MRU end, and the stored array itself is returned.
     */
    private static byte [] cacheGet(final int tableID, final String str) {
        final int hash = cacheHash(tableID, str);

        synchronized(cacheMutex) {
            int cell = 0;

            for(cell = toInt(hashBins[hash]); 0 != cell; cell = toInt(linkBinNext[cell])) {
                final int   t = tableIDs[cell];
                final String s = strs    [cell];

                if(cacheEquals(tableID, str, t, s)) {
                    break;
                }
            }

            if(0 == cell) {
                return null;
            }

            cacheTouch(cell); // touch:
            return bufs[cell];
        }
    }


    /**
     *  Put a buffer into the cache, removing least recently used entries
     *  if neccessary.
     *  @param tableID id of the font the buffer belongs to
     *  @param str string to put into cache
     *  @param buf the buffer to be associated with it.
     */
    private static void cachePut(final int tableID, final String str, final byte[] buf) {
        // Table ID 0 marks free cells and cannot be stored.
        if(tableID <= 0)     return;
        if(null == str)      return;
        if(null == buf)      return;

        final int hash = cacheHash(tableID, str);

        synchronized(cacheMutex) {
            // if there is already an entry with this string, reuse it.
            int cell = 0;

            for(cell = toInt(hashBins[hash]); 0 != cell; cell = toInt(linkBinNext[cell])) {
                final int   t = tableIDs[cell];
                final String s = strs    [cell];

                if(cacheEquals(tableID, str, t, s)) break;
            }

            // did not work. grab a cell from the free list.
            if(0 == cell)  {
                // if there is no free cell on the list, purge something.
                // if we can't purge something, just don't do anything.
                if((0 == freeList) && !cachePurgeOne()) {
                    return;
                }

                // remove from front of free list.
                // put it on the front of the hash bin.
                cell = toInt(freeList);
                freeList  = linkBinNext[cell];
                linkBinNext[cell] = hashBins[hash];
                hashBins[   hash] = toByte(cell);
            }
            // already existed, dock the resource counter:
            else {
                // An updated entry is counted out here and back in below. Replacing a buffer
                // therefore keeps numCacheEntries unchanged and changes the bytes by the size
                // difference.
                --numCacheEntries;
                if(null != strs[cell]) numCacheBytes -= 2 * strs[cell].length();
                if(null != bufs[cell]) numCacheBytes -= bufs[cell].length;
            }

            tableIDs[cell] = toByte(tableID);
            strs    [cell] = str;
            bufs    [cell] = buf;

            ++numCacheEntries;
            // A string counts 2 bytes per character plus its buffer length, so "Hello" with a
            // 9-byte buffer costs 19 bytes.
            numCacheBytes += 2 * str.length();
            numCacheBytes += buf.length;

            cacheTouch(cell); // put cell in the MRU posn.

            // Entries are evicted from the LRU end until both limits hold. An entry larger than
            // maxCacheBytes on its own is evicted too, because the loop only stops when the cache
            // is empty.
            while((numCacheBytes > maxCacheBytes) || (numCacheEntries > maxCacheEntries)) {
                if(!cachePurgeOne()){
                    break;
                }
            }
        }
    }


    private final static int H = 23; // number of hash bins

    private static byte hashBins[], linkBinNext[];

    private static byte linkOrdNext[], linkOrdPrev[];

    private static byte tableIDs[];

    private static String strs[];

    private static byte bufs[][];

    private static byte ordMRU;          // MRU cell index.

    private static byte ordLRU;          // LRU cell index.

    private static byte freeList;        // index of the first free cell.

    private static int numCacheEntries; // current number of cached distinct buffers.
    private static int numCacheBytes;   // current total resource footprint in bytes
                                        // for all cached strings and buffers.
    private static final boolean verboseCache = false;
    private static final boolean ENABLE_CACHE = true;
    private static final boolean ENABLE_CACHE_DEBUG = false;
    public static final boolean ENABLE_CACHE_STATISTICS = false;

    private static final Object cacheMutex = new Object();

    private static int   totalNumCacheGets, totalNumCacheMisses;
    private static int   nextTableID = 1; // zero = null
    private static int   maxCacheEntries, maxCacheBytes;

    static {
        // The cache holds 16 entries and 2048 bytes until cacheInit is called with other limits.
        // The CRC table must be filled before any recolourPalette call.
        cacheInit(16, 0x800);

        // CRC-32 table used to fix up the PLTE chunk checksum
        for ( int i = 0; i < 256; i++ ) {
            int j = i;
            // This is the reflected CRC-32 polynomial used by PNG. Each entry is the CRC of its
            // index byte.
            for ( int k = 0 ; k < 8; k++ )
              if ( (j & 1) != 0 )
                j = 0xedb88320 ^ ((j >>> 1) & 0x7fffffff);
              else
                j = ((j >>> 1) & 0x7fffffff);
            int_png_laCRC[ i ] = j;
        }
    }

    /**
     *  Compute the index of a particular tableID, string pair
     *  in the hash table:
     *  @param tableID a globaly distinct tableID
     *  @param str the string to look up
     *  @return bin index where the entry might be, or is
     */
    private static int cacheHash(final int tableID, final String str) {
        final int raw = str.hashCode() ^ tableID;
        // Clearing the sign bit keeps the remainder in 0 to H-1 even for negative hash codes.
        final int hash = 0x7FFFFFFF & raw;
        return hash % H;
    }

    /**
     *  Compare two strings for equality, also noting tableID.
     */
    private static boolean cacheEquals(final int tableID_A, final String str_A, final int tableID_B, final String str_B) {
        if(tableID_A != tableID_B) return false;
        if(!str_A.equals(str_B)) return false;
        return true;
    }


    // moves a cell to the MRU end of the ordered list
    private static void cacheTouch(final int cell) {
        if(ordMRU == cell) return; // already MRU, nothing to do.

        final int prev = toInt(linkOrdPrev[cell]);
        final int next = toInt(linkOrdNext[cell]);

        // This unlinks the cell from its current position. A cell coming off the free list has
        // both links 0, so nothing changes for it.
        if(0 != prev) { linkOrdNext[prev] = toByte(next); }
        if(0 != next) { linkOrdPrev[next] = toByte(prev); }

        if(0 != ordMRU) { linkOrdPrev[toInt(ordMRU)] = toByte(cell); }

        linkOrdPrev[cell] = 0;
        linkOrdNext[cell] = ordMRU; // new head

        ordMRU = toByte(cell);
        // If the cell was the LRU end, its predecessor becomes the new LRU end. If the list was
        // empty, the cell becomes both ends.
        if(cell == toInt(ordLRU)) ordLRU = toByte(prev);
        if(0      == ordLRU) ordLRU = toByte(cell);
    }


    /**
     *  Pre-empt the least recently used string in the cache.
     *  @return false if no cell got preempted because the
     *  cache was already empty.
     */
    private static boolean cachePurgeOne() {
        if(0 == ordLRU) {
            return false; // cache empty. no item removed.
        }

        cachePurgeIdx(toInt(ordLRU));

        return true;
    }


    /**
     *  Remove a cell from its hash bin and the ordered list
     *  and put it on the free list.
     */
    private static void cachePurgeIdx(final int cell) {
        final int tableID  = toInt(tableIDs[cell]);
        final String str   = strs[cell];
        final byte[] buf   = bufs[cell];

        // The bin is found again from the stored table ID and string, so they are read before the
        // cell is cleared.
        final int  hash = cacheHash(tableID, str);

        tableIDs[cell] = 0;
        strs[    cell] = null;
        bufs[    cell] = null;

        // r.e. hash bins:
        {
            if(toInt(hashBins[hash]) != cell) {

                int prev = toInt(hashBins[hash]);

                // The walk keeps the predecessor in the singly linked bin, so the cell can be
                // unlinked by pointing prev past it.
                for(int c = toInt(linkBinNext[prev]); 0 != c; c = toInt(linkBinNext[prev])) {
                    if(c == cell){
                        linkBinNext[prev] = linkBinNext[c];
                        break;
                    }
                    else
                    {
                        prev    = c;
                    }
                }
            }
            else {
                hashBins[hash] = linkBinNext[cell];
            }
        }

        // now some of the same for the ordered list:
        {
            final byte prev = linkOrdPrev[cell];
            final byte next = linkOrdNext[cell];

            if(0 != prev) linkOrdNext[toInt(prev)] = next;
            if(0 != next) linkOrdPrev[toInt(next)] = prev;

            // Removing an end moves that end to its neighbour. Removing the only cell leaves both
            // ends 0.
            if(toByte(cell) == ordLRU) ordLRU = prev;
            if(toByte(cell) == ordMRU) ordMRU = next;

            linkOrdNext[cell] = 0;
            linkOrdPrev[cell] = 0;
        }

        // put it on the free list:
        linkBinNext[cell] = freeList;
        // Free cells are chained through linkBinNext, the same link the hash bins use, since a
        // cell is never in both.
        freeList       = toByte(cell);

        // credit the resource counter:
        --numCacheEntries;
        if(null != str)   numCacheBytes -= 2 * str.length();
        if(null != buf)   numCacheBytes -= 1 * buf.length;
    }



    /**
     *  Verify that the cache has not somehow crashed into a bad state.
     *  @return whether invariants all okay.
     */
    private static boolean cacheDebugCheckInvariants()  {
        // table ids have to fit into a byte
        if((0 == nextTableID) || (toInt(toByte(nextTableID)) != nextTableID)) {
            return false;
        }

        // check that array lengths are okay:
        {
            if((null == hashBins)       || (hashBins.length       != H))               { return false; }

            if((null == linkBinNext)    || (linkBinNext.length    != (maxCacheEntries + 1))) { return false; }
            if((null == linkOrdNext)    || (linkOrdNext.length    != (maxCacheEntries + 1))) { return false; }
            if((null == linkOrdPrev)    || (linkOrdPrev.length    != (maxCacheEntries + 1))) { return false; }
            if((null == tableIDs)       || (tableIDs.length       != (maxCacheEntries + 1))) { return false; }
            if((null == strs)           || (strs.length           != (maxCacheEntries + 1))) { return false; }
            if((null == bufs)           || (bufs.length           != (maxCacheEntries + 1))) { return false; }
        }

        // If either of ordMRU, ordLRU is zero, both must be zero.
        if(((0 == ordMRU) ? 1 : 0) != ((0 == ordLRU) ? 1 : 0)) {
            return false;
        }

        // check the cycle detection itself
        if(!cacheDebugIsAcyclic(toByte(1), new byte[] {0, 2, 3, 4, 0})) return false;
        if(cacheDebugIsAcyclic(toByte(1), new byte[] {0, 2, 3, 4, 3})) return false;

        // verify that all the links don't link into a cycle:
        if(!cacheDebugIsAcyclic(ordMRU, linkOrdNext))   { return false; }
        if(!cacheDebugIsAcyclic(ordLRU, linkOrdPrev))   { return false; }
        if(!cacheDebugIsAcyclic(freeList, linkBinNext)) { return false; }

        for(int h = 0; h < hashBins.length; ++h) { if(!cacheDebugIsAcyclic(hashBins[h], linkBinNext)) { return false; } }

        // the ends of the ordered list have no outer neighbours
        if(0 != ordMRU)                                    { if(0 != linkOrdPrev[toInt(ordMRU)]) { return false; } }
        if(0 != ordLRU)                                    { if(0 != linkOrdNext[toInt(ordLRU)]) { return false; } }

        // check DLL semantics of prev & next order lists:
        for(int i = 0; i < linkOrdPrev.length; ++i) {
            if((0 != linkOrdPrev[i]) && (toInt(linkOrdNext[toInt(linkOrdPrev[i])]) != i))  return false;
            if((0 != linkOrdNext[i]) && (toInt(linkOrdPrev[toInt(linkOrdNext[i])]) != i))  return false;
        }

        // Check that every cell is either free or in use on all used lists:
        int[] reachable = new int[linkBinNext.length];

        {
            for(int i = toInt(freeList);    0 != i; i = toInt(linkBinNext[i])) ++reachable[i];
            for(int i = toInt(ordMRU);    0 != i; i = toInt(linkOrdNext[i])) reachable[i] += 10;
            for(int i = toInt(ordLRU);    0 != i; i = toInt(linkOrdPrev[i])) reachable[i] += 100;

            for(int h = 0; h < hashBins.length; ++h) {
                for(int i = toInt(hashBins[h]); 0 != i; i =  toInt(linkBinNext[i])) reachable[i] += 1000;
            }

            // the zero cell must not be used!
            if(0                       != reachable[0]) return false;

            for(int i = 1; i < reachable.length; ++i) {
                // Each used cell adds 10 (MRU walk), 100 (LRU walk) and 1000 (hash bin), so it
                // must score 1110. A free cell is only on the free list and scores 1. Any other
                // score means a cell is lost or on a list twice.
                if((         1 != reachable[i]) && (  1110 != reachable[i])) return false;
            }
        }

        // verify that all free cells have null entries:
        {
            for(int i = toInt(freeList); 0 != i; i =  toInt(linkBinNext[i])) {
                if(null != strs[  i])                 return false;
                if(null != bufs[  i])                 return false;
                if(       0 != tableIDs[i])              return false;
                if(       0 != linkOrdPrev[i])          return false;
                if(       0 != linkOrdNext[i])          return false;
                if(toInt(ordMRU) == i)               return false;
                if(toInt(ordLRU) == i)               return false;
            }
        }

        // verify that a valid cell must have both a non-null string and byte array
        {
            for(int i = toInt(ordMRU); 0 != i; i = toInt(linkOrdNext[i])) {
                if(null == strs[i])  return false;
                if(null == bufs[i])  return false;
                if(0 == tableIDs[i]) return false;
            }
        }


        // every used cell is on the hash list its hash points to:
        {
            for(int i = 0; i < strs.length; ++i) {
                if(null != strs[i]) {
                    final int hash = cacheHash(tableIDs[i], strs[i]);
                    int cell       = 0;

                    for(cell = toInt(hashBins[hash]); (0 != cell) && (cell != i); cell = toInt(linkBinNext[cell])) {
                    }

                    if(0 == cell) {
                        return false;
                    }
                }
            }
        }
        // every cell on a hash list belongs to that list:
        {
            for(int h = 0; h < H; ++h) {
                for(int cell = toInt(hashBins[h]); 0 != cell; cell = toInt(linkBinNext[cell])) {
                    final int hash = cacheHash(tableIDs[cell], strs[cell]);

                    if(h != hash) return false;
                }
            }
        }

        // verify that every entry is unique:
        {
            for(int i =0; i < strs.length; ++i) {
                if(null != strs[i]) {
                    if(!cacheEquals(tableIDs[i], strs[i], tableIDs[i], strs[i])) {
                        return false;
                    }

                    for(int j = 0; j < strs.length; ++j) {
                        if((i != j) && (null != strs[j])) {
                            if(cacheEquals(tableIDs[i], strs[i], tableIDs[j], strs[j])) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        // ensure that the number of non-null cells and then total memory taken for the
        // bytes and strings matches the numCacheXXX variables:
        {
            int numEntries = 0, numBytes = 0;

            for(int i = 0; i < strs.length; ++i) {
                if(null != strs[i]) {
                    ++numEntries;

                    numBytes += (2*strs[i].length()) + bufs[i].length;
                }
            }

            if((numEntries != numCacheEntries) || (numBytes != numCacheBytes)) {
                return false;
            }
        }

        return true;
    }


    // Floyd style cycle check: b moves two links per step, a one link
    private static boolean cacheDebugIsAcyclic(final byte head, final byte[] links) {
        if(0==head) return true;

        int a = toInt(head);

        // Reaching 0 means the list ends, and a meeting b means a cycle.
        for(int b = toInt(links[a]); a != b; a = toInt(links[a]), b = toInt(links[b])) {
            if(0 == b) return true;
            b = toInt(links[b]);
            if (a == b) return false;
            if (0 == b) return true;
        }

        return false; // cyclic
    }


    /**
     * Cell indices are stored in bytes, and the mask reads them back as 0 to 255.
     */
    private  static int toInt(byte b) {
        return  b & BYTEMASK;
    }

    private static byte toByte(int i) {
        return (byte)i;
    }
}
