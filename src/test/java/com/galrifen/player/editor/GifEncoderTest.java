package com.galrifen.player.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cut's GIF part: frames made here are encoded the way ConvertGifTask does it, and the file is read back. */
@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

  @Test
  public void encodesFramesIntoAGifFile() throws Exception {
    File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.gif");
    int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
    try (FileOutputStream out = new FileOutputStream(gif)) {
      GifEncoder encoder = new GifEncoder();
      encoder.frameDelay = 10;
      encoder.out = out;
      encoder.writeString("GIF89a");
      encoder.enabled = true;
      for (int color : colors) {
        Bitmap frame = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        assertTrue(encoder.addFrame(frame));
      }
      out.write(0x3b);
    }

    byte[] data = Files.readAllBytes(gif.toPath());
    assertEquals("GIF89a", new String(data, 0, 6, StandardCharsets.US_ASCII));
    assertEquals(16, (data[6] & 0xff) | (data[7] & 0xff) << 8);
    assertEquals(8, (data[8] & 0xff) | (data[9] & 0xff) << 8);
    assertEquals(0x3b, data[data.length - 1]);
    // walk the blocks: header 6, screen descriptor 7, global table 768, then extensions and images
    int pos = 6 + 7 + 768;
    int frames = 0;
    while (data[pos] != 0x3b) {
      if (data[pos] == 0x21) {
        assertEquals(0xf9 & 0xff, data[pos + 1] & 0xff);
        assertEquals(10, (data[pos + 4] & 0xff) | (data[pos + 5] & 0xff) << 8);
        pos += 2;
      } else {
        assertEquals(0x2c, data[pos]);
        frames++;
        boolean localTable = (data[pos + 9] & 0x80) != 0;
        pos += 10 + (localTable ? 768 : 0) + 1; // descriptor, table, LZW minimum code size
      }
      while (data[pos] != 0) pos += (data[pos] & 0xff) + 1; // data sub-blocks
      pos++;
    }
    assertEquals(3, frames);
  }
}
