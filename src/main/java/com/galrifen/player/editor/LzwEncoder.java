package com.galrifen.player.editor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs variable-width codes into bytes, low bits first, and writes them in packets of at most 254
 * data bytes, each preceded by a one-byte length.
 */
public class LzwEncoder {

    private static final int EOF = -1;

    public int imgW, imgH;

    public byte[] pixAry;

    public int initCodeSize;

    public int remaining;

    public int curPixel;

    private static final int BITS = 12;

    private static final int HSIZE = 5003; // 80% occupancy

    public int n_bits; // number of bits/code

    public int maxcode; // maximum code, given n_bits

    private static final int maxmaxcode = 1 << BITS; // should NEVER generate this code

    public int[] htab = new int[HSIZE];

    public int[] codetab = new int[HSIZE];

    // Mask table for bit shifting
    public int[] masks = {0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF,
            0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};

    public int free_ent = 0; // first unused entry

    // block compression parameters -- after all codes are used up,
    // and compression rate changes, start over.
    public boolean clear_flg = false;

    public int g_init_bits;

    public int ClearCode;

    public int EOFCode;

    public int cur_accum = 0;

    public int cur_bits = 0;

    public int a_count; // Number of characters so far in this 'packet'

    // Define the storage for the packet accumulator
    public byte[] accum = new byte[256];

    /**
     * @param width      图片的宽度
     * @param height     图片的高度
     * @param pixels     像素阵列
     * @param colorDepth 色彩的深度
     */
    public LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
        imgW = width;
        imgH = height;
        pixAry = pixels;
        // The code size is never below 2 bits, so a colour depth of 0 or 1 still gives
        // initCodeSize 2.
        initCodeSize = Math.max(2, colorDepth);
    }

    /**
     * Add a character to the end of the current packet, and if it is 254
     * characters, flush the packet to the stream.
     */
    public final void Add(byte c, OutputStream outs) throws IOException {
        accum[a_count++] = c;
        // Flushing at 254 keeps the count small enough to be written as a single length byte.
        if (a_count >= 254) {
            // Flush the packet and reset the accumulator
            outs.write(a_count);
            outs.write(accum, 0, a_count);
            a_count = 0;
        }
    }

    // Return the next pixel from the image
    public final int nextPixel() {
        // remaining and curPixel must be set before the first call. EOF (-1) can never clash with
        // a pixel, because pixels come back as 0..255.
        if (remaining == 0) {
            return EOF;
        }

        --remaining;

        byte pix = pixAry[curPixel++];

        // The mask turns bytes 0x80..0xFF into 128..255 instead of negative values.
        return pix & 0xff;
    }

    public final int maxcode(int n_bits) {
        // For example, n_bits 9 gives 511.
        return (1 << n_bits) - 1;
    }

    public final void output(int code, OutputStream outs) throws IOException {
        // Keeps only the cur_bits low bits still waiting to be written, so bits left over from
        // earlier shifts cannot mix into the new code.
        cur_accum &= masks[cur_bits];

        if (cur_bits > 0)
            cur_accum |= (code << cur_bits);
        else
            cur_accum = code;

        cur_bits += n_bits;

        // Whole bytes are written, lowest first; up to 7 bits stay in cur_accum for the next code.
        while (cur_bits >= 8) {
            Add((byte) (cur_accum & 0xff), outs);
            cur_accum >>= 8;
            cur_bits -= 8;
        }

        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.

        if (free_ent > maxcode || clear_flg) {
            if (clear_flg) {
                maxcode = maxcode(n_bits = g_init_bits);
                clear_flg = false;
            } else {
                ++n_bits;

                // The width stops at BITS (12 bits), and maxcode is then set to maxmaxcode (4096).
                if (n_bits == BITS) {
                    maxcode = maxmaxcode;
                } else {
                    maxcode = maxcode(n_bits);
                }
            }
        }

        // The EOFCode call writes the last partial byte and flushes the open packet, so it must be
        // the final code written.
        if (code == EOFCode) {
            // At EOF, write the rest of the buffer.
            while (cur_bits > 0) {
                Add((byte) (cur_accum & 0xff), outs);
                cur_accum >>= 8;
                cur_bits -= 8;
            }
            // Flush the pending packet
            if (a_count > 0) {
                outs.write(a_count);
                outs.write(accum, 0, a_count);
                a_count = 0;
            }

        }
    }
}
