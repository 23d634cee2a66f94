package com.galrifen.library.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galrifen.library.encrypt.decryption.TailIndexParser;
import com.galrifen.library.encrypt.decryption.XorCipher;
import com.galrifen.library.encrypt.encryption.HeaderFormatV1;
import com.galrifen.player.server.DecryptInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptedContainerTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsTheTailIndexOfAContainerWrittenWithHeaderV1() throws Exception {
    EncryptIndex written = new EncryptIndex();
    written.setEncryptVideoLen(64);
    written.setVideoLen(124);
    written.setVideoDuration(5000);
    written.setVideoWidth(640);
    written.setVideoHeight(360);
    written.setVideoMimeType("video/mp4");
    written.setAppName("player");

    // an ftyp atom, a body, then the index footer the library writes
    File file = tmp.newFile("clip.mp4");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
      out.write(new byte[100]);
      out.write(new HeaderFormatV1().encode(written));
    }

    EncryptFileAccess access = new EncryptFileAccess(file, "r");
    try {
      // the container ends with the tag the tail parser stands for (IndexReader's dispatch)
      byte[] tag = new byte[12];
      access.seek(access.length() - 12);
      access.read(tag);
      assertEquals("OFNP!FODSZQU", new String(tag, "UTF-8"));
      EncryptIndex read = new TailIndexParser().parseFile(access);
      assertEquals(64, read.getEncryptVideoLen());
      assertEquals(124, read.getVideoLen());
      assertEquals(5000, read.getVideoDuration());
      assertEquals(640, read.getVideoWidth());
      assertEquals(360, read.getVideoHeight());
      assertEquals("video/mp4", read.getVideoMimeType());
      assertEquals(1, read.getEncryptVersion());
      assertEquals("player", read.getAppName());
    } finally {
      access.close();
    }
  }

  @Test
  public void streamsAShortClipWhoseWholeVideoIsEncryptedToItsEnd() throws Exception {
    // a clip shorter than the ad: the ad's head takes its 40 bytes' place, the 40 bytes go ciphered after it, then the footer
    byte[] video = new byte[40];
    for (int i = 0; i < video.length; i++) video[i] = (byte) (i + 1);
    EncryptIndex written = new EncryptIndex();
    written.setEncryptVideoLen(40);
    written.setVideoLen(40);
    byte[] stored = video.clone();
    XorCipher.xorWithSingleByte(stored, 0, stored.length);
    File file = tmp.newFile("short.mp4");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
      out.write(new byte[16]);
      out.write(stored);
      out.write(new HeaderFormatV1().encode(written));
    }

    // the local server's stream: skip to the range start, then read on
    DecryptInputStream in = new DecryptInputStream(file.getPath(), false);
    try {
      in.skip(0);
      byte[] buf = new byte[4096];
      assertEquals(40, in.read(buf));
      assertArrayEquals(video, Arrays.copyOf(buf, 40));
      assertEquals(-1, in.read(buf));
    } finally {
      in.close();
    }
  }
}
