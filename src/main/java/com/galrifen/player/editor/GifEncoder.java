package com.galrifen.player.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes <code>Bitmap</code> frames as GIF image data written to {@link #out}.
 */
public class GifEncoder {

  public int width;  // Image size.
  public int height;
  public byte[] pixelBytes; // BGR byte array from frame.
  public byte[] indexedPixels; // Converted frame indexed to palette.
  public int colorDepth; // Number of bit planes.
  public byte[] colorTable; // RGB palette.
  public boolean[] usedEntry = new boolean[256]; // Active palette entries.
  public int frameDelay = 0; // Frame delay (hundredths).
  public boolean sizeSet; // If false, get size from first frame.
  public Bitmap currentFrame; // Image Bitmap for the current frame.
  /**
   * enabled and out must both be set before addFrame is called; nothing in this class sets them.
   */
  public boolean enabled; // Frames are only written when true.
  public int paletteSize = 7; // Color table size bits (7 = 256 colors).
  public OutputStream out; // Data output stream.
  public boolean firstFrame = true; // True if first frame being created.

  //  Add next BitMap frame to the GIF.
  public boolean addFrame(Bitmap bitmap) {
    if (!enabled)
      return false;
    try {
      if (!sizeSet) { // Use first frame's size for all frames.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if (width < 1)
          width = 320;
        if (height < 1)
          height = 240;
        sizeSet = true; // Indicates size has been set
      }
      // The previous frame's bitmap is recycled when the next one arrives, so a caller must not
      // reuse a bitmap after passing a later one.
      if (currentFrame != null) {
        currentFrame.recycle();
      }
      currentFrame = bitmap; // Set the Bitmap for the current frame.
      // The order matters: buildColorMap reads pixelBytes and then sets it to null.
      getImagePixels(); // Convert to BGR format.
      buildColorMap(); // Build palette and indexed pixels.
      if (firstFrame) {
        // Logical screen descriptor followed by the global color table.
        writeShort(width);
        writeShort(height);
        // 0xf0 | 7 = 0xF7 means a global table is present, colour resolution is 8 bits, and the
        // table has 2^(7+1) = 256 entries.
        out.write(0xf0 | paletteSize);
        out.write(0); // background color index
        out.write(0); // pixel aspect ratio
        writePalette();
      }
      writeGraphicControlExt(); // Write GIF control extensions (delay etc).
      out.write(0x2c); // Image separator.
      writeShort(0); // Image position x,y = 0,0.
      writeShort(0);
      writeShort(width); // Image size.
      writeShort(height);
      // Packed fields.
      if (firstFrame)
        out.write(0); // No LCT - GCT is used for first image only.
      else
        out.write(0x80 | paletteSize); // LCT followed by size.
      if (!firstFrame)
        writePalette(); // Write local color table.
      encodeLzw(); // Encode frame to LZW.
      firstFrame = false;
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  private static final int netSize = 256;     // number of colours used
  // four primes near 500
  private static final int primes[] = {499, 491, 487, 503};
  // minimum size for input integers array.
  private static final int minpicturebytes = (3 * primes[3]);
  // defs for frequency and bias
  private static final int intbiasshift = 16;     // bias for integers
  private static final int intbias = (1 << intbiasshift);
  private static final int gammashift = 10;     // gamma = 1024
  private static final int betashift = 10;
  private static final int beta = (intbias >> betashift);  // beta = 1/1024
  private static final int betagamma = (intbias << (gammashift - betashift));
  private static final int initrad = (netSize >> 3);   // for 256 cols, radius starts
  private static final int radiusbiasshift = 6;     // at 32.0 biased by 6 bits
  private static final int radiusbias = (1 << radiusbiasshift);
  // and decreases by a factor of 1/30 each cycle
  private static final int alphabiasshift = 10;   // alpha starts at 1.0
  private static final int initalpha = (1 << alphabiasshift);

  // Build the palette with a neural-net quantizer and map the frame's pixels to it.
  public final void buildColorMap() {
    int length = pixelBytes.length; // Byte array of pixel intensity values.
    indexedPixels = new byte[pixelBytes.length / 3]; // One palette index per pixel.
    ArithmeticModel s = new ArithmeticModel(pixelBytes, length, 10);
    // Below 1509 bytes (3 × 503), inputLength is forced to 1, so every pixel is sampled.
    if (length < minpicturebytes)
      s.inputLength = 1;
    // At each decay step alpha loses 1/mode of itself: mode is 30 for an inputLength of 1 and 33
    // for 10.
    s.mode = 30 + (s.inputLength - 1) / 3;
    int samplepixels = length / (3 * s.inputLength);
    // Decay happens every delta samples, about 100 times per run. For example, 7680 samples gives
    // a delta of 76.
    int delta = samplepixels / 100;
    int alpha = initalpha;
    for (int i = 0; i < initrad; i++)
      s.buckets[i] = (initrad * initrad - i * i) * 256 / (initrad * initrad) * initalpha;
    int radius = initrad * radiusbias; // biased radius
    int rad = initrad;
    // compute step by looking at index of stating location
    int k = (s.inputOffset < minpicturebytes) ? 3 : ((s.inputOffset % primes[0]) != 0) ? (3 * primes[0]) : ((s.inputOffset % primes[1]) != 0) ? (3 * primes[1]) : ((s.inputOffset % primes[2]) != 0) ? (3 * primes[2]) : (3 * primes[3]);
    int pix = 0; // index to byte array
    for (int i = 0; i < samplepixels; ) {
      // During training the channels carry 4 fractional bits, which are dropped after the loop.
      int b = (pixelBytes[pix] & 0xff) << 4;
      int g = (pixelBytes[pix + 1] & 0xff) << 4;
      int r = (pixelBytes[pix + 2] & 0xff) << 4;
      // Find the closest neuron and the best biased one, updating frequencies and biases.
      int bestd = Integer.MAX_VALUE;
      int bestbiasd = Integer.MAX_VALUE;
      int bestpos = -1;
      int bestbiaspos = -1;
      for (int n = 0; n < netSize; n++) {
        int[] p = s.models[n];
        int dist = p[0] - b;
        if (dist < 0)
          dist = -dist;
        int a = p[1] - g;
        if (a < 0)
          a = -a;
        dist += a;
        a = p[2] - r;
        if (a < 0)
          a = -a;
        dist += a;
        if (dist < bestd) {
          bestd = dist;
          bestpos = n;
        }
        // Subtracting the bias lets neurons that rarely win still be chosen. Each pass decays
        // every frequency by 1/1024 and raises that neuron's bias to match.
        int biasdist = dist - (s.freqB[n] >> 12);
        if (biasdist < bestbiasd) {
          bestbiasd = biasdist;
          bestbiaspos = n;
        }
        int betafreq = s.totals[n] >> betashift;
        s.totals[n] -= betafreq;
        s.freqB[n] += betafreq << gammashift;
      }
      // The nearest neuron is the one penalised, but the biased winner j is the one moved.
      s.totals[bestpos] += beta;
      s.freqB[bestpos] -= betagamma;
      int j = bestbiaspos;
      // Move the winning neuron towards the pixel by factor alpha.
      int[] neuron = s.models[j];
      neuron[0] -= (neuron[0] - b) * alpha / initalpha;
      neuron[1] -= (neuron[1] - g) * alpha / initalpha;
      neuron[2] -= (neuron[2] - r) * alpha / initalpha;
      if (rad != 0) {
        // Move the neighbouring neurons by the precomputed factors in buckets.
        int lo = j - rad;
        // lo and hi are exclusive bounds, so the clamps still allow indices 0 and 255.
        if (lo < -1)
          lo = -1;
        int hi = j + rad;
        if (hi > netSize)
          hi = netSize;
        int up = j + 1;
        int down = j - 1;
        int m = 1;
        while ((up < hi) || (down > lo)) {
          int a = s.buckets[m++];
          if (up < hi) {
            int[] p = s.models[up++];
            try {
              p[0] -= (p[0] - b) * a / 262144;
              p[1] -= (p[1] - g) * a / 262144;
              p[2] -= (p[2] - r) * a / 262144;
            } catch (Exception e) {
              System.out.println("error=" + e.toString());
            }
          }
          if (down > lo) {
            int[] q = s.models[down--];
            try {
              q[0] -= (q[0] - b) * a / 262144;
              q[1] -= (q[1] - g) * a / 262144;
              q[2] -= (q[2] - r) * a / 262144;
            } catch (Exception e) {
              System.out.println("error=" + e.toString());
            }
          }
        }
      }
      if ((pix += k) >= length)
        pix -= s.inputOffset;
      i++;
      // With fewer than 100 sampled pixels, delta would stay 0 and i % delta would throw.
      if (delta == 0)
        delta = 1;
      if (i % delta == 0) {
        alpha -= alpha / s.mode;
        radius -= radius / 30;
        rad = radius >> radiusbiasshift;
        // At a radius of 1 or less, neighbour updates stop and only the winner moves.
        if (rad <= 1) rad = 0;
        for (j = 0; j < rad; j++)
          s.buckets[j] = (rad * rad - j * j) * 256 / (rad * rad) * alpha;
      }
    }
    for (int i = 0; i < 256; i++) {
      s.models[i][0] >>= 4;
      s.models[i][1] >>= 4;
      s.models[i][2] >>= 4;
      // Slot 3 keeps each neuron's palette index through the sort below.
      s.models[i][3] = i;
    }
    int j;
    int previouscol = 0;
    int startpos = 0;
    // This is a selection sort by green. Afterwards freqA is reused as a lookup from a green value
    // to a search start in the sorted neurons.
    for (int i = 0; i < 256; i++) {
      int[] p = s.models[i];
      int smallpos = i;
      int smallval = p[1]; // index on g
      for (j = i + 1; j < 256; j++) {
        int[] q = s.models[j];
        if (q[1] < smallval) {
          smallpos = j;
          smallval = q[1]; // index on g
        }
      }
      int[] q = s.models[smallpos];
      if (i != smallpos) {
        j = q[0];
        q[0] = p[0];
        p[0] = j;
        j = q[1];
        q[1] = p[1];
        p[1] = j;
        j = q[2];
        q[2] = p[2];
        p[2] = j;
        j = q[3];
        q[3] = p[3];
        p[3] = j;
      }
      if (smallval != previouscol) {
        s.freqA[previouscol] = (startpos + i) >> 1;
        for (j = previouscol + 1; j < smallval; j++)
          s.freqA[j] = i;
        previouscol = smallval;
        startpos = i;
      }
    }
    // Greens above the largest neuron green start the search at 255.
    s.freqA[previouscol] = (startpos + 255) >> 1;
    for (int i = previouscol + 1; i < 256; i++)
      s.freqA[i] = 255;
    byte[] colour = new byte[256 * 3];
    int[] index = new int[256];
    // index undoes the sort, so the table is laid out in palette-index order and matches the p[3]
    // values stored as pixels.
    for (int i = 0; i < 256; i++)
      index[s.models[i][3]] = i;
    int pointer = 0;
    for (int i = 0; i < 256; i++) {
      int l = index[i];
      colour[pointer++] = (byte) (s.models[l][0]);
      colour[pointer++] = (byte) (s.models[l][1]);
      colour[pointer++] = (byte) (s.models[l][2]);
    }

    colorTable = colour;
    // Neurons hold B,G,R; swapping the first and third bytes makes each entry R,G,B.
    for (int i = 0; i < colorTable.length; i += 3) {
      byte temp = colorTable[i];
      colorTable[i] = colorTable[i + 2];
      colorTable[i + 2] = temp;
      usedEntry[i / 3] = false;
    }
    // Map image pixels to new palette
    int pixelPointer = 0;
    for (int i = 0; i < indexedPixels.length; i++) {
      int b = pixelBytes[pixelPointer++] & 0xff;
      int g = pixelBytes[pixelPointer++] & 0xff;
      int r = pixelBytes[pixelPointer++] & 0xff;
      j = s.freqA[g];
      int n2 = j - 1;
      // The largest possible distance is 3 × 255 = 765, so the first neuron examined always beats
      // 1000 and best is never left at -1.
      int dist = 1000;
      int best = -1;
      while ((j < 256) || (n2 >= 0)) {
        if (j < 256) {
          int[] p = s.models[j];
          int dist2 = p[1] - g;
          // Because the neurons are sorted by green, once the green gap alone reaches dist,
          // nothing further in this direction can be closer.
          if (dist2 >= dist)
            j = 256;
          else {
            j++;
            if (dist2 < 0) dist2 = -dist2;
            int a = p[0] - b;
            if (a < 0) a = -a;
            dist2 += a;
            if (dist2 < dist) {
              a = p[2] - r;
              if (a < 0) a = -a;
              dist2 += a;
              if (dist2 < dist) {
                dist = dist2;
                best = p[3];
              }
            }
          }
        }
        if (n2 >= 0) {
          int[] p = s.models[n2];
          int dist2 = g - p[1]; // inx key - reverse dif
          if (dist2 >= dist)
            n2 = -1;
          else {
            n2--;
            if (dist2 < 0) dist2 = -dist2;
            int a = p[0] - b;
            if (a < 0) a = -a;
            dist2 += a;
            if (dist2 < dist) {
              a = p[2] - r;
              if (a < 0) a = -a;
              dist2 += a;
              if (dist2 < dist) {
                dist = dist2;
                best = p[3];
              }
            }
          }
        }
      }
      usedEntry[best] = true;
      indexedPixels[i] = (byte) best;
    }
    // pixelBytes is released here, so buildColorMap needs a fresh getImagePixels before it can run
    // again.
    pixelBytes = null;
    // colorDepth is handed to the LZW encoder; paletteSize 7 declares 256-entry tables.
    colorDepth = 8;
    paletteSize = 7;
  }

  // Copies the frame's pixels into a BGR byte array, drawing it onto a bitmap of the GIF size first if needed.
  public final void getImagePixels() {
    int w = currentFrame.getWidth();
    int h = currentFrame.getHeight();
    if ((w != width) || (h != height)) {
      // Draw the frame onto a new Bitmap of the required dimensions.
      Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(temp);
      canvas.drawBitmap(currentFrame, 0, 0, new Paint());
      currentFrame = temp;
    }
    Bitmap temp = currentFrame;
    w = temp.getWidth();
    h = temp.getHeight();
    int[] intPixels = new int[w * h]; // ARGB pixels from the Bitmap.
    temp.getPixels(intPixels, 0, w, 0, 0, w, h);
    int pixelBytesLength = intPixels.length * 3;
    pixelBytes = new byte[pixelBytesLength];
    int p;
    for (int i = 0; i < intPixels.length; i++) {
      p = intPixels[i];
      // Each ARGB int is split into B, G, R bytes, and alpha is dropped.
      pixelBytes[i * 3] = (byte) (p & 0xFF);
      pixelBytes[i * 3 + 1] = (byte) ((p >> 8) & 0xFF);
      pixelBytes[i * 3 + 2] = (byte) ((p >> 16) & 0xFF);
    }
  }

  // Writes Graphic Control Extension.
  public final void writeGraphicControlExt() throws IOException {
    out.write(0x21); // extension introducer
    out.write(0xf9); // GCE label
    out.write(4); // data block size
    int transp, disp;
    transp = 0;
    // dispose = no action
    disp = 0;
    // 0 means no disposal and no transparency, so the transparent index written below is ignored.
    int packed = (disp << 2) | transp;
    out.write(packed); // packed fields
    writeShort(frameDelay); // delay x 1/100 sec
    out.write(0); // transparent color index
    out.write(0); // block terminator
  }

  // Write Color Table.
  public final void writePalette() throws IOException {
    out.write(colorTable, 0, colorTable.length);
    // The table is padded to 768 bytes, the 256 entries that size field 7 declares.
    // buildColorMap's table is already 768 bytes, which makes this 0.
    int n = (3 * 256) - colorTable.length;
    for (int i = 0; i < n; i++)
      out.write(0);
  }

  // Encode and write pixel data with variable-length LZW codes.
  public final void encodeLzw() throws IOException {
    LzwEncoder lzw = new LzwEncoder(width, height, indexedPixels, colorDepth);
    out.write(lzw.initCodeSize); // initial code size byte
    lzw.remaining = lzw.imgW * lzw.imgH;
    lzw.curPixel = 0;
    // With an initial code size of 8, codes start at 9 bits, clear is 256, end is 257, and new
    // entries begin at 258.
    int initBits = lzw.initCodeSize + 1;
    lzw.g_init_bits = initBits;
    lzw.clear_flg = false;
    lzw.n_bits = initBits;
    lzw.maxcode = lzw.maxcode(initBits);
    int clearCode = 1 << (initBits - 1);
    lzw.ClearCode = clearCode;
    lzw.EOFCode = clearCode + 1;
    lzw.free_ent = clearCode + 2;
    lzw.a_count = 0;
    int ent = lzw.nextPixel();
    int hshift = 0;
    // Four doublings pass 65536 (5003 → 80048), so hshift becomes 4 and (c << 4) ^ ent stays below
    // 4096, inside the 5003-slot table.
    for (int fcode = 5003; fcode < 65536; fcode *= 2)
      ++hshift;
    hshift = 8 - hshift; // set hash code range
    // clear hash table
    for (int i = 0; i < 5003; i++)
      lzw.htab[i] = -1;
    lzw.output(lzw.ClearCode, out);
    outer:
    while (true) {
      int c = lzw.nextPixel();
      if (c == -1)
        break;
      // The pixel sits above a 12-bit prefix code, giving a non-negative key, so -1 can mark an
      // empty slot.
      int fcode = (c << 12) + ent;
      int i = (c << hshift) ^ ent; // xor hashing
      if (lzw.htab[i] == fcode) {
        ent = lzw.codetab[i];
        continue;
      }
      if (lzw.htab[i] >= 0) {
        // non-empty slot, probe with a secondary hash
        int disp = 5003 - i;
        if (i == 0)
          disp = 1;
        do {
          if ((i -= disp) < 0)
            i += 5003;
          if (lzw.htab[i] == fcode) {
            ent = lzw.codetab[i];
            continue outer;
          }
        } while (lzw.htab[i] >= 0);
      }
      lzw.output(ent, out);
      // GIF codes are at most 12 bits, so at 4096 entries the table is reset and a clear code is
      // sent instead of adding the string.
      if (lzw.free_ent < 4096) {
        lzw.codetab[i] = lzw.free_ent++;
        lzw.htab[i] = fcode;
      } else {
        // code table full: clear it and send a clear code
        for (int n = 0; n < 5003; n++)
          lzw.htab[n] = -1;
        lzw.free_ent = lzw.ClearCode + 2;
        lzw.clear_flg = true;
        lzw.output(lzw.ClearCode, out);
      }
      ent = c;
    }
    // Put out the final code.
    lzw.output(ent, out);
    lzw.output(lzw.EOFCode, out);
    out.write(0); // block terminator
  }

  // Write unsigned 16 bit value to the output stream in LSB order.
  public final void writeShort(int value) throws IOException {
    // Values are written little-endian: 320 becomes 0x40, 0x01.
    out.write(value & 0xff);
    out.write((value >> 8) & 0xff);
  }

  // Write text string to the output stream.
  public final void writeString(String id) throws IOException {
    for (int i = 0; i < id.length(); i++)
      out.write((byte) id.charAt(i));
  }
}
