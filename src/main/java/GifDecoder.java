/*
 * Decodes a GIF stream into MIDP Images, one per image block, each composited to the full logical
 * screen size, and keeps them for getFrame. decode resets the per-call state, readHeader reads the
 * screen size and the global palette, and readFrames walks the blocks until the trailer.
 * Graphic-control settings are held until the next image, whose LZW data is decoded to palette
 * indices and drawn over the previous frame according to that frame's disposal. Errors are
 * recorded in status and not thrown, and each loop stops as soon as hasError is true. The LZW
 * tables and the index buffer are reused across frames.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GifDecoder {
    private DataInputStream input;
    /**
     * 0 means no error, 1 a bad or short stream, and 2 a null input. decode returns this value.
     */
    private int status;
    private int width;
    private int height;
    private boolean hasGlobalColorTable;
    private int globalColorTableSize;
    private int[] globalColorTable;
    private int[] localColorTable;
    /**
     * Points at the local or the global table itself, so the transparent-index patch changes that
     * table and must be undone after the frame.
     */
    private int[] activeColorTable;
    private int bgIndex;
    /**
     * Taken from the global table at bgIndex. A frame whose transparent index equals bgIndex sets
     * it to 0. prevBgColor keeps the value that was in force for the previous frame, for disposal
     * 2.
     */
    private int bgColor;
    private int prevBgColor;
    private boolean hasLocalColorTable;
    private boolean interlaced;
    private int localColorTableSize;
    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;
    /**
     * Rectangle of the previous frame, cleared when that frame's disposal is 2.
     */
    private int prevFrameX;
    private int prevFrameY;
    private int prevFrameWidth;
    private int prevFrameHeight;
    private Image frameImage;
    /**
     * Image the next frame is drawn over. When it is null the frame starts on an all-zero, fully
     * transparent canvas.
     */
    private Image previousImage;
    /**
     * 256 bytes are enough, because a sub-block length is a single byte with a maximum of 255.
     */
    private byte[] blockBuffer = new byte[256];
    private int blockSize = 0;
    /**
     * pendingDisposal comes from the latest graphic-control extension and applies to the coming
     * frame. lastDisposal is the value of the frame just finished and decides how the next frame
     * is composed.
     */
    private int pendingDisposal = 0;
    private int lastDisposal = 0;
    private boolean transparent = false;
    private int delay = 0;
    private int transparentIndex;
    /**
     * LZW dictionary with room for 4096 codes, the 12-bit limit. pixelStack has one extra slot for
     * the first character that the not-yet-defined-code case pushes.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    /**
     * Palette indices of the current frame, row by row. The buffer is only replaced when a larger
     * frame needs more room.
     */
    private byte[] indexPixels;
    private Vector frames;
    /**
     * Counts frames that decoded without error, and it is the bound that getFrame checks.
     */
    private int frameCount;

    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Returns null for any index outside 0 to frameCount - 1.
     */
    public final Image getFrame(int index) {
        Image image = null;
        if (index >= 0 && index < this.frameCount) {
            image = ((GifFrame) this.frames.elementAt(index)).image;
        }
        return image;
    }

    public final int decode(DataInputStream input) {
        GifDecoder decoder = this;
        // Per-call state is reset here so that a decoder can be reused for another stream.
        this.status = 0;
        decoder.frameCount = 0;
        decoder.frames = new Vector();
        decoder.globalColorTable = null;
        decoder.localColorTable = null;
        if (input != null) {
            this.input = input;
            readHeader();
            if (!hasError()) {
                readFrames();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
        } else {
            this.status = 2;
        }
        try {
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.status;
    }

    private boolean hasError() {
        if (this.status != 0) {
            return true;
        }
        return false;
    }

    /**
     * A stream read returns -1 at the end of data and that value is passed on unchanged. Only an
     * exception sets status 1.
     */
    private int readByte() {
        int c = 0;
        try {
            c = this.input.read();
        } catch (Exception e) {
            this.status = 1;
        }
        return c;
    }

    /**
     * Reads a length byte and then exactly that many bytes into blockBuffer, looping because a
     * read may return fewer bytes. A length of 0 is the block terminator and gives 0. A length of
     * -1 at end of stream also gives 0. Fewer bytes than promised sets status 1.
     */
    private int readBlock() {
        this.blockSize = readByte();
        int n = 0;
        if (this.blockSize > 0) {
            try {
                int count = 0;
                while (n < this.blockSize && (count = this.input.read(this.blockBuffer, n, this.blockSize - n)) != -1) {
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (n < this.blockSize) {
                this.status = 1;
            }
        }
        return n;
    }

    /**
     * Turns RGB triples into opaque ARGB values. For example, bytes 0x12, 0x34 and 0x56 give
     * 0xFF123456. The table always has 256 entries, so any byte index is in range, and entries
     * past ncolors stay 0. A failed readFully is only printed, which leaves zero bytes that become
     * opaque black.
     */
    private int[] readColorTable(int ncolors) {
        int nbytes = ncolors * 3;
        byte[] c = new byte[nbytes];
        try {
            this.input.readFully(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] tab = new int[256];
        int i = 0;
        int j = 0;
        while (i < ncolors) {
            int r = c[j++] & 255;
            int g = c[j++] & 255;
            int b = c[j++] & 255;
            tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return tab;
    }

    private void readFrames() {
        boolean done = false;
        // The dispatch uses the standard GIF introducers: 33 (0x21) is an extension, 44 (0x2C) an
        // image descriptor, 59 (0x3B) the trailer, and zero bytes between blocks are skipped. Any
        // other byte is a format error.
        while (!done && !hasError()) {
            int code = readByte();
            switch (code) {
                case 0:
                    continue;
                case 33:
                    int code2 = readByte();
                    switch (code2) {
                        // 249 (0xF9) is the graphic control extension. Its first byte, the block
                        // size, is skipped here, and the terminator is skipped after the
                        // transparent index.
                        case 249:
                            // graphic control extension
                            readByte();
                            int packed = readByte();
                            // Disposal is bits 2 to 4 of the packed byte, and an unspecified 0
                            // becomes 1 (keep). For example, packed 0x09 gives disposal (0x09 &
                            // 0x1C) >> 2 = 2 and sets the transparent flag.
                            this.pendingDisposal = (packed & 28) >> 2;
                            if (this.pendingDisposal == 0) {
                                this.pendingDisposal = 1;
                            }
                            this.transparent = (packed & 1) != 0;
                            // The delay is stored in hundredths of a second and is converted to
                            // milliseconds here.
                            this.delay = readShort() * 10;
                            this.transparentIndex = readByte();
                            readByte();
                            break;
                        // 255 (0xFF) is an application extension. Its first sub-block carries the
                        // 11-byte identifier, and in both branches the remaining sub-blocks are
                        // skipped up to the terminator.
                        case 255:
                            readBlock();
                            String app = "";
                            for (int i2 = 0; i2 < 11; i2++) {
                                app = new StringBuffer().append(app).append((char) blockBuffer[i2]).toString();
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                skipNetscapeBlocks();
                            } else {
                                skipBlocks();
                            }
                            break;
                        default:
                            skipBlocks();
                            break;
                    }
                    break;
                case 44:
                    GifDecoder decoder = this;
                    decoder.frameX = decoder.readShort();
                    decoder.frameY = decoder.readShort();
                    decoder.frameWidth = decoder.readShort();
                    decoder.frameHeight = decoder.readShort();
                    int packed2 = decoder.readByte();
                    decoder.hasLocalColorTable = (packed2 & 128) != 0;
                    decoder.interlaced = (packed2 & 64) != 0;
                    // The table size is 2 to the power of (low three bits + 1). For example, bits
                    // 7 give 256 entries and bits 0 give 2.
                    decoder.localColorTableSize = 2 << (packed2 & 7);
                    if (decoder.hasLocalColorTable) {
                        decoder.localColorTable = decoder.readColorTable(decoder.localColorTableSize);
                        decoder.activeColorTable = decoder.localColorTable;
                    } else {
                        decoder.activeColorTable = decoder.globalColorTable;
                        // If this frame's transparent index is also the background index, the
                        // background is cleared to 0 (fully transparent) for disposal.
                        if (decoder.transparent && decoder.bgIndex == decoder.transparentIndex) {
                            decoder.bgColor = 0;
                        }
                    }
                    // Holds the real color at the transparent index so that it can be restored
                    // once the frame is built.
                    int save = 0;
                    if (decoder.activeColorTable == null) {
                        decoder.status = 1;
                    }
                    // The frame rectangle must lie inside the logical screen that readHeader read.
                    if (decoder.frameX < 0 || decoder.frameY < 0 || decoder.frameWidth < 0 || decoder.frameHeight < 0
                            || decoder.frameX + decoder.frameWidth > decoder.width
                            || decoder.frameY + decoder.frameHeight > decoder.height) {
                        decoder.status = 1;
                    }
                    if (decoder.transparent && !decoder.hasError()) {
                        // Tables always hold 256 entries, so this check rejects only the -1 that
                        // readByte returns at end of stream.
                        if (decoder.transparentIndex < 0 || decoder.transparentIndex >= decoder.activeColorTable.length) {
                            decoder.status = 1;
                        } else {
                            save = decoder.activeColorTable[decoder.transparentIndex];
                            // A color of 0 is never written by the pixel loop, so pixels with this
                            // index let the canvas below show through. Real palette colors are
                            // never 0 because readColorTable sets the alpha byte.
                            decoder.activeColorTable[decoder.transparentIndex] = 0;
                        }
                    }
                    if (!decoder.hasError()) {
                        int npix = decoder.frameWidth * decoder.frameHeight;
                        if (decoder.indexPixels == null || decoder.indexPixels.length < npix) {
                            decoder.indexPixels = new byte[npix];
                        }
                        if (decoder.prefix == null) {
                            decoder.prefix = new short[4096];
                        }
                        if (decoder.suffix == null) {
                            decoder.suffix = new byte[4096];
                        }
                        if (decoder.pixelStack == null) {
                            decoder.pixelStack = new byte[4097];
                        }
                        // The LZW minimum code size. Codes may not exceed 12 bits, so 12 or more
                        // is rejected. The break leaves the switch with status 1, which ends the
                        // outer loop.
                        int data_size = decoder.readByte();
                        if (data_size < 0 || data_size >= 12) {
                            decoder.status = 1;
                            break;
                        }
                        // For example, data_size 8 gives clear code 256, end code 257, first free
                        // code 258, and a 9-bit width with mask 511.
                        int cc = 1 << data_size;
                        int eoi = cc + 1;
                        int available = cc + 2;
                        int old_code = -1;
                        int code_size = data_size + 1;
                        int code_mask = (1 << code_size) - 1;
                        // Root codes decode to themselves.
                        for (int i3 = 0; i3 < cc; i3++) {
                            decoder.prefix[i3] = 0;
                            decoder.suffix[i3] = (byte) i3;
                        }
                        int n = 0;
                        int pi = 0;
                        int top = 0;
                        int first = 0;
                        int count = 0;
                        int bits = 0;
                        int datum = 0;
                        int i4 = 0;
                        // LZW decoding of the frame's color indices
                        while (i4 < npix) {
                            if (top == 0) {
                                // Bits are packed least significant first: each new byte goes
                                // above the bits already held in datum. Sub-blocks are refilled
                                // through readBlock, and a missing or zero-length block ends the
                                // frame early.
                                if (bits < code_size) {
                                    if (count == 0) {
                                        count = decoder.readBlock();
                                        if (count <= 0) {
                                            break;
                                        }
                                        n = 0;
                                    }
                                    datum += (decoder.blockBuffer[n] & 255) << bits;
                                    bits += 8;
                                    n++;
                                    count--;
                                    continue;
                                }
                                int code4 = datum & code_mask;
                                datum >>= code_size;
                                bits -= code_size;
                                // A code above the next free code, or the end code, ends this
                                // frame's data. Pixels not yet produced are set to index 0 after
                                // the loop.
                                if (code4 > available || code4 == eoi) {
                                    break;
                                }
                                // The clear code resets the width and makes all codes from cc + 2
                                // upward free again.
                                if (code4 == cc) {
                                    code_size = data_size + 1;
                                    code_mask = (1 << code_size) - 1;
                                    available = cc + 2;
                                    old_code = -1;
                                    continue;
                                }
                                // The first code after a clear must be a root code and is output
                                // directly.
                                if (old_code == -1) {
                                    decoder.pixelStack[top] = decoder.suffix[code4];
                                    top++;
                                    old_code = code4;
                                    first = code4;
                                    continue;
                                }
                                int in_code = code4;
                                // A code equal to the next free code is not in the dictionary yet.
                                // Its string is old_code's string plus that string's first
                                // character, so that character is pushed first and old_code is
                                // decoded.
                                if (code4 == available) {
                                    decoder.pixelStack[top] = (byte) first;
                                    code4 = old_code;
                                    top++;
                                }
                                // Follows the prefix chain down to a root code, pushing one suffix
                                // per step.
                                while (code4 > cc) {
                                    decoder.pixelStack[top] = decoder.suffix[code4];
                                    top++;
                                    code4 = decoder.prefix[code4];
                                }
                                int i5 = decoder.suffix[code4] & 255;
                                first = i5;
                                // Once all 4096 codes are in use, decoding of this frame ends here
                                // and the remaining pixels get index 0.
                                if (available >= 4096) {
                                    break;
                                }
                                decoder.pixelStack[top] = (byte) i5;
                                top++;
                                // The new entry is the previous string extended by the first
                                // character of the current one.
                                decoder.prefix[available] = (short) old_code;
                                decoder.suffix[available] = (byte) first;
                                available++;
                                // The width grows when the next free code reaches a power of two.
                                // For example, at 9 bits, available 512 gives 512 & 511 == 0, so
                                // code_size becomes 10 and the mask becomes 511 + 512 = 1023.
                                if ((available & code_mask) == 0 && available < 4096) {
                                    code_size++;
                                    code_mask += available;
                                }
                                old_code = in_code;
                            }
                            top--;
                            decoder.indexPixels[pi] = decoder.pixelStack[top];
                            pi++;
                            i4++;
                        }
                        // Pixels that the data did not supply are set to index 0.
                        for (int i6 = pi; i6 < npix; i6++) {
                            decoder.indexPixels[i6] = 0;
                        }
                        // Skips any sub-blocks left in the image data, up to the terminator.
                        decoder.skipBlocks();
                        if (!decoder.hasError()) {
                            decoder.frameCount++;
                            decoder.frameImage = Image.createImage(decoder.width, decoder.height);
                            // The canvas covers the whole logical screen and starts all zeros,
                            // which is transparent once alpha is applied.
                            int[] rgb = new int[decoder.width * decoder.height];
                            // apply the previous frame's disposal method
                            if (decoder.lastDisposal > 0) {
                                if (decoder.lastDisposal == 3) {
                                    // frameCount already includes the current frame. For example,
                                    // when frame 3 is decoded prev is 1 and getFrame(0) returns
                                    // the first frame. With no frame before the previous one, the
                                    // canvas starts empty.
                                    int prev = decoder.frameCount - 2;
                                    if (prev > 0) {
                                        decoder.previousImage = decoder.getFrame(prev - 1);
                                    } else {
                                        decoder.previousImage = null;
                                    }
                                }
                                if (decoder.previousImage != null) {
                                    decoder.previousImage.getRGB(rgb, 0, decoder.width, 0, 0, decoder.width, decoder.height);
                                    // The cleared rectangle gets prevBgColor, or 0 when the
                                    // current frame has a transparent color.
                                    if (decoder.lastDisposal == 2) {
                                        int c = 0;
                                        if (!decoder.transparent) {
                                            c = decoder.prevBgColor;
                                        }
                                        for (int i7 = 0; i7 < decoder.prevFrameHeight; i7++) {
                                            int n3 = (decoder.prevFrameY + i7) * decoder.width;
                                            int k = n3 + decoder.prevFrameX;
                                            int i8 = k + decoder.prevFrameWidth;
                                            while (k < i8) {
                                                rgb[k] = c;
                                                k++;
                                            }
                                        }
                                    }
                                }
                            }
                            // Interlaced rows arrive in four passes: from row 0 every 8, from 4
                            // every 8, from 2 every 4, and from 1 every 2. The inner while skips
                            // passes that start past a short frame. For example, at height 2, row
                            // 1 is reached after passes 2 and 3 are skipped.
                            int pass = 1;
                            int inc = 8;
                            int iline = 0;
                            for (int i9 = 0; i9 < decoder.frameHeight; i9++) {
                                int line = i9;
                                if (decoder.interlaced) {
                                    while (iline >= decoder.frameHeight) {
                                        pass++;
                                        switch (pass) {
                                            case 2:
                                                iline = 4;
                                                break;
                                            case 3:
                                                iline = 2;
                                                inc = 4;
                                                break;
                                            case 4:
                                                iline = 1;
                                                inc = 2;
                                                break;
                                        }
                                    }
                                    line = iline;
                                    iline += inc;
                                }
                                // Decoded row i9 is stored in order at i9 * frameWidth, while line
                                // is where that row goes on the screen.
                                int line2 = line + decoder.frameY;
                                if (line2 < decoder.height) {
                                    int k2 = line2 * decoder.width;
                                    int dx = k2 + decoder.frameX;
                                    int dlim = dx + decoder.frameWidth;
                                    // Clips the row to the logical width as a second guard after
                                    // the rectangle check.
                                    if (k2 + decoder.width < dlim) {
                                        dlim = k2 + decoder.width;
                                    }
                                    int sx = i9 * decoder.frameWidth;
                                    while (dx < dlim) {
                                        int index = decoder.indexPixels[sx] & 255;
                                        sx++;
                                        int c2 = decoder.activeColorTable[index];
                                        // Index colors equal to 0 leave the composited pixel
                                        // underneath in place.
                                        if (c2 != 0) {
                                            rgb[dx] = c2;
                                        }
                                        dx++;
                                    }
                                }
                            }
                            // Alpha processing is on, so zero pixels become transparent.
                            decoder.frameImage = Image.createRGBImage(rgb, decoder.width, decoder.height, true);
                            decoder.frames.addElement(new GifFrame(decoder.frameImage, decoder.delay));
                            if (decoder.transparent) {
                                // The palette is shared with later frames, so the patched
                                // transparent entry gets its real color back.
                                decoder.activeColorTable[decoder.transparentIndex] = save;
                            }
                            // Graphic-control settings are cleared so that a frame without its own
                            // extension gets disposal 0, no transparency and no delay. Disposal 0
                            // then means the frame after it starts on an empty canvas.
                            decoder.lastDisposal = decoder.pendingDisposal;
                            decoder.prevFrameX = decoder.frameX;
                            decoder.prevFrameY = decoder.frameY;
                            decoder.prevFrameWidth = decoder.frameWidth;
                            decoder.prevFrameHeight = decoder.frameHeight;
                            decoder.previousImage = decoder.frameImage;
                            decoder.prevBgColor = decoder.bgColor;
                            decoder.pendingDisposal = 0;
                            decoder.transparent = false;
                            decoder.delay = 0;
                            // Dropping the local table makes the next frame fall back to the
                            // global table unless it brings its own.
                            decoder.localColorTable = null;
                        }
                    }
                    break;
                case 59:
                    done = true;
                    break;
                default:
                    this.status = 1;
                    break;
            }
        }
    }

    private void readHeader() {
        String id = "";
        // Reads the 6-byte signature and version, of which only the "GIF" prefix is checked.
        for (int i = 0; i < 6; i++) {
            id = new StringBuffer().append(id).append((char) readByte()).toString();
        }
        if (!id.startsWith("GIF")) {
            this.status = 1;
            return;
        }
        GifDecoder decoder = this;
        decoder.width = decoder.readShort();
        decoder.height = decoder.readShort();
        // The product must fit an int because every frame allocates width * height pixels.
        if (decoder.width <= 0 || decoder.height <= 0 || (long) decoder.width * decoder.height > Integer.MAX_VALUE) {
            this.status = 1;
            return;
        }
        int packed = decoder.readByte();
        decoder.hasGlobalColorTable = (packed & 128) != 0;
        decoder.globalColorTableSize = 2 << (packed & 7);
        decoder.bgIndex = decoder.readByte();
        // Skips the pixel aspect ratio byte.
        decoder.readByte();
        if (this.hasGlobalColorTable && !hasError()) {
            this.globalColorTable = readColorTable(this.globalColorTableSize);
            if (this.bgIndex >= 0 && this.bgIndex < this.globalColorTable.length) {
                this.bgColor = this.globalColorTable[this.bgIndex];
            }
        }
    }

    /**
     * Reads sub-blocks until the zero-length terminator, end of stream, or an error.
     */
    private void skipNetscapeBlocks() {
        do {
            readBlock();
            if (this.blockSize <= 0) {
                return;
            }
        } while (!hasError());
    }

    private int readShort() {
        // Little-endian: for example, bytes 0x40 and 0x01 give 0x40 | 0x100 = 320.
        return readByte() | (readByte() << 8);
    }

    private void skipBlocks() {
        do {
            readBlock();
            if (this.blockSize <= 0) {
                return;
            }
        } while (!hasError());
    }
}
