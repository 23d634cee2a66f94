package com.galrifen.library.encrypt;

import static org.junit.Assert.assertEquals;

import com.galrifen.library.encrypt.decryption.TailIndexParser;
import com.galrifen.library.encrypt.encryption.HeaderFormatV1;

import java.io.File;
import java.io.FileOutputStream;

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
}
