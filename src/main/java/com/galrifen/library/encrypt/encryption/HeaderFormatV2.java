/*
 * Encodes an EncryptIndex as a version-2 header. It starts with the number 2, then the version-1
 * integer fields, a reserved gap, a length-prefixed info text and an end offset. That whole span
 * is passed through XorCipher.xorWithSingleByte, then followed by an MD5 of the transformed bytes
 * and a fixed ASCII tag.
 */
package com.galrifen.library.encrypt.encryption;

import com.didiglobal.booster.instrument.c;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.XorCipher;

public class HeaderFormatV2 implements HeaderEncoder {

  @Override
  public byte[] encode(EncryptIndex index) {
      // Unlike version 1, the text has no ev entry and uses vmt for the MIME type. With no MIME
      // type but another field set, the text starts with ";", as in ";av:2.0".
      StringBuilder infoBuilder = new StringBuilder();
      if (!c.isNullOrEmpty(index.getVideoMimeType())) {
          infoBuilder.append("vmt:");
          infoBuilder.append(index.getVideoMimeType());
      }
      if (!c.isNullOrEmpty(index.getAppVersion())) {
          infoBuilder.append(";");
          infoBuilder.append("av:");
          infoBuilder.append(index.getAppVersion());
      }
      if (!c.isNullOrEmpty(index.getAppChannel())) {
          infoBuilder.append(";");
          infoBuilder.append("ac:");
          infoBuilder.append(index.getAppChannel());
      }
      if (!c.isNullOrEmpty(index.getAppName())) {
          infoBuilder.append(";");
          infoBuilder.append("an:");
          infoBuilder.append(index.getAppName());
      }
      if (!c.isNullOrEmpty(index.getVideoSource())) {
          infoBuilder.append(";");
          infoBuilder.append("vs:");
          infoBuilder.append(index.getVideoSource());
      }
      if (!c.isNullOrEmpty(index.getVideoId())) {
          infoBuilder.append(";");
          infoBuilder.append("vi:");
          infoBuilder.append(index.getVideoId());
      }
      if (!c.isNullOrEmpty(index.getEncryptTime())) {
          infoBuilder.append(";");
          infoBuilder.append("et:");
          infoBuilder.append(index.getEncryptTime());
      }
      byte[] infoBytes = infoBuilder.toString().getBytes();
      // 112 = 80 bytes up to and including info_add_len, 4 for the end offset, 16 for the MD5 and
      // 12 for the tag.
      byte[] buffer = new byte[112 + infoBytes.length];
      int offset = 0;
      System.arraycopy(CommonUtils.intToBytes(2), 0, buffer, offset, 4); // encryption version
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getEncryptVideoLen()), 0, buffer, offset, 4); // Ey[i]
      offset += 4;
      System.arraycopy(CommonUtils.longToBytes(index.getVideoLen()), 0, buffer, offset, 8); // video_len[L]
      offset += 8;
      System.arraycopy(CommonUtils.intToBytes(index.getAudioAddLen()), 0, buffer, offset, 4); // audio_add_len[i]
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getThumbnailAddLen()), 0, buffer, offset, 4); // thumbnail_add_len[i]
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getVideoDuration()), 0, buffer, offset, 4); // video_duration[i]
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getAudioDuration()), 0, buffer, offset, 4); // audio_duration[i]
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getVideoWidth()), 0, buffer, offset, 4); // width[i]
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getVideoHeight()), 0, buffer, offset, 4); // height[i]
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getVideoDegree()), 0, buffer, offset, 4); // degree[i]
      // Skips the 4 degree bytes plus 32 reserved bytes left at zero, so info_add_len sits at byte
      // 76.
      offset += 36; // reserve
      System.arraycopy(CommonUtils.intToBytes(infoBytes.length), 0, buffer, offset, 4); // info_add_len[i]
      offset += 4;
      if (infoBytes.length > 0) {
          System.arraycopy(infoBytes, 0, buffer, offset, infoBytes.length);
          offset += infoBytes.length;
      }
      // With 10 info bytes the info ends at 90, so the stored end offset is 94.
      System.arraycopy(CommonUtils.intToBytes(offset + 4), 0, buffer, offset, 4); // end offset[i]
      offset += 4;
      // Only the bytes before the checksum are transformed; the MD5 and tag stay as written.
      XorCipher.xorWithSingleByte(buffer, 0, offset);
      // The digest covers the transformed bytes, so it matches the stored form rather than the
      // plain field values.
      byte[] tmpBuffer = new byte[offset];
      System.arraycopy(buffer, 0, tmpBuffer, 0, tmpBuffer.length);
      byte[] md5Buffer = CommonUtils.md5(tmpBuffer);
      // If md5 gives null or not 16 bytes, those 16 bytes stay zero but the offset still advances,
      // so the tag position does not move.
      if (md5Buffer != null && md5Buffer.length == 16) {
          System.arraycopy(md5Buffer, 0, buffer, offset, md5Buffer.length);
      }
      offset += 16;
      // This 12-character ASCII tag fills the last 12 bytes of the buffer exactly.
      byte[] tagByte = "56d3fbd2a209".getBytes();
      System.arraycopy(tagByte, 0, buffer, offset, tagByte.length);
      return buffer;
  }
}
