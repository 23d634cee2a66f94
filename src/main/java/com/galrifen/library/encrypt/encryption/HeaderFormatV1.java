/*
 * Encodes an EncryptIndex as a version-1 header block. The block holds a fixed run of integer
 * fields and a semicolon-separated key:value text built from the optional string fields. An end
 * offset and a tag follow. EncryptProcessor uses this encoder when the configured version is 1.
 */
package com.galrifen.library.encrypt.encryption;

import com.didiglobal.booster.instrument.c;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.EncryptIndex;
import com.redefine.stringprog.ext.StringExt;

public class HeaderFormatV1 implements HeaderEncoder {

  @Override
  public byte[] encode(EncryptIndex index) {
      //write head format
      //0 Length=4,		Ey[i] 加密视频长度
      //4 Length=8,		video_len[L] 视频长度
      //12 Length=4		audio_add_len[i]
      //16 Length=4		thumbnail_add_len[i]
      //20 Length=4		video_duration[i] 视频时长
      //24 Length=4		audio_duration[i] 音频时长
      //28 Length=4		width[i] 视频宽度
      //32 Length=4		height[i] 视频高度
      //36 Length=4		degree[i] 视频角度（顺时针）
      //40 Length=4		info_add_len[i] 扩展字段长度
      //....				info_add[s] 扩展字段（";"分割）|videoMimeType:|ev:|av:|ac:|an:|vs:|vi:|et:|
      //end offset[i]
      //tag

      StringBuilder infoAddBuilder = new StringBuilder();
      // A text field is added only when c.isNullOrEmpty is false for it. Because "ev:1" is always
      // present, every later field can start with ";". A MIME type ends with its own ";", so the
      // text reads like videoMimeType:video/mp4;ev:1;av:2.0.
      if (!c.isNullOrEmpty(index.getVideoMimeType())) {
          infoAddBuilder.append("videoMimeType:");
          infoAddBuilder.append(index.getVideoMimeType());
          infoAddBuilder.append(";");
      }
      infoAddBuilder.append("ev:1");
      if (!c.isNullOrEmpty(index.getAppVersion())) {
          infoAddBuilder.append(";");
          infoAddBuilder.append("av:");
          infoAddBuilder.append(index.getAppVersion());
      }
      if (!c.isNullOrEmpty(index.getAppChannel())) {
          infoAddBuilder.append(";");
          infoAddBuilder.append("ac:");
          infoAddBuilder.append(index.getAppChannel());
      }
      if (!c.isNullOrEmpty(index.getAppName())) {
          infoAddBuilder.append(";");
          infoAddBuilder.append("an:");
          infoAddBuilder.append(index.getAppName());
      }
      if (!c.isNullOrEmpty(index.getVideoSource())) {
          infoAddBuilder.append(";");
          infoAddBuilder.append("vs:");
          infoAddBuilder.append(index.getVideoSource());
      }
      if (!c.isNullOrEmpty(index.getVideoId())) {
          infoAddBuilder.append(";");
          infoAddBuilder.append("vi:");
          infoAddBuilder.append(index.getVideoId());
      }
      if (!c.isNullOrEmpty(index.getEncryptTime())) {
          infoAddBuilder.append(";");
          infoAddBuilder.append("et:");
          infoAddBuilder.append(index.getEncryptTime());
      }
      // getBytes uses the platform default charset, so the stored info_add_len is a byte count and
      // can exceed the character count.
      byte[] infoAddByte = infoAddBuilder.toString().getBytes();
      // 60 = 44 bytes of fixed fields up to and including info_add_len, 4 for the end offset and
      // 12 for the tag. With 20 info bytes the buffer is 80 bytes.
      byte[] buffer = new byte[60 + infoAddByte.length];
      int offset = 0;
      System.arraycopy(CommonUtils.intToBytes(index.getEncryptVideoLen()), 0, buffer, offset, 4);//Ey[i] 加密视频长度
      offset += 4;
      System.arraycopy(CommonUtils.longToBytes(index.getVideoLen()),0,buffer,offset,8);//video_len[L] 视频长度
      offset += 8;
      System.arraycopy(CommonUtils.intToBytes(index.getAudioAddLen()), 0, buffer, offset, 4);//audio_add_len[i]
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getThumbnailAddLen()), 0, buffer, offset, 4);//thumbnail_add_len[i]
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getVideoDuration()), 0, buffer, offset, 4);//video_duration[i] 视频时长
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getAudioDuration()), 0, buffer, offset, 4);//audio_duration[i] 音频时长
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getVideoWidth()), 0, buffer, offset, 4);//width[i] 视频宽度
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getVideoHeight()), 0, buffer, offset, 4);//height[i] 视频高度
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(index.getVideoDegree()), 0, buffer, offset, 4);//degree[i] 视频角度（顺时针）
      offset += 4;
      System.arraycopy(CommonUtils.intToBytes(infoAddByte.length), 0, buffer, offset, 4);//info_add_len[i] 扩展字段长度
      offset += 4;
      if (infoAddByte.length > 0) {
          System.arraycopy(infoAddByte, 0, buffer, offset, infoAddByte.length);//info_add[s] 扩展字段（";"分割）
          offset += infoAddByte.length;
      }
      // Stores the position just past itself, where the tag starts: with 20 info bytes that is 44
      // + 20 + 4 = 68.
      System.arraycopy(CommonUtils.intToBytes(offset + 4), 0, buffer, offset, 4);//end offset[i]
      offset += 4;
      // The tag bytes go into the last 12 slots; fewer bytes leave zeros at the end, and more
      // would make arraycopy throw.
      byte[] tagByte = StringExt.shift("OFNP!FODSZQU").getBytes();
      System.arraycopy(tagByte, 0, buffer, offset, tagByte.length);
      return buffer;
  }
}
