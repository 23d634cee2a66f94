/*
 * Overwrites the duration fields of an MP4 file in place. updateDurations walks atom headers from
 * the start of the file, skipping whole atoms until it meets moov and then reading moov's children
 * in turn. On mvhd, tkhd and mdhd it hands the file to updateAtomDuration, which reads the atom
 * body, patches the duration at a fixed offset and seeks back so the walk can go on. The walk
 * stops after the first mdhd or after 100 headers.
 */
package com.galrifen.library.encrypt.tool;

import com.galrifen.library.encrypt.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * 修改MP4文件时长
 */
public class Mp4DurationEditor {

    public static final String TAG = "a";

    // 默认单位是毫秒
    public static void updateDurations(String file, long newDuration) throws IOException {
        if (file == null || file.isEmpty()) {
            return;
        }
        if (!new File(file).exists()) {
            LogUtil.logError(TAG, "file not exist=" + file);
            return;
        }
        // Set at the moov header and never cleared, so from then on headers are read one after
        // another instead of skipped, which walks into moov's children.
        boolean moov = false;
        byte[] data = new byte[1024];
        // Opened read-write because durations are patched in place; closed in the finally block.
        RandomAccessFile mp4 = new RandomAccessFile(file, "rw");
        try {

        for (int i = 0; i < 100; ++i) {
            mp4.read(data, 0, 8);
            // Each header is a big-endian 32-bit size that counts its own 8 bytes, followed by a
            // 4-character name.
            int atomLen = readInt32(data, 0);
            if (atomLen == 1) {
                // This is a 64bit size atom
                mp4.read(data, 0, 8);
                mp4.seek(mp4.getFilePointer() + readInt64(data, 0) - 16L);
                continue;
            }
            String atomName = new String(data, 4, 4, Charset.forName("UTF-8"));
            // Now the body length: a 108-byte mvhd leaves 100.
            atomLen -= 8;

            if ("moov".equals(atomName)) {
                moov = true;
            }
            if (!moov) {
                // Iterate until we find a moov atom and go into it
                mp4.skipBytes(atomLen);
            }

            // mvhd and mdhd durations are rescaled from milliseconds to the atom's timescale; tkhd
            // gets newDuration as passed, since each call receives the caller's original value.
            if ("mvhd".equals(atomName)) {
                // Found mvhd, skip some parameters and write the new duration
                updateAtomDuration(mp4, data, atomLen, true, 12, newDuration);
            } else if ("tkhd".equals(atomName)) {
                // Found tkhd, skip some parameters and write the new duration
                updateAtomDuration(mp4, data, atomLen, false, 16, newDuration);
            } else if ("mdhd".equals(atomName)) {
                // Found mdhd, skip some parameters and write the new duration
                updateAtomDuration(mp4, data, atomLen, true, 12, newDuration);
                // Only the first mdhd is patched; the loop ends here.
                break;
            } else if ("edts".equals(atomName) || "elst".equals(atomName) || "tref".equals(atomName)) {
                // Skip these atoms
                mp4.skipBytes(atomLen);
            }
        }

        } finally {
            mp4.close();
        }
    }


    // Reads 4 bytes as a big-endian int.
    public static int readInt32(byte[] b, int startIndex) {
        // Masking with 0xFF stops sign extension, so bytes 00 00 02 58 give 600.
        final int val = ((b[startIndex] & 0xFF) << 24)
                | ((b[startIndex + 1] & 0xFF) << 16)
                | ((b[startIndex + 2] & 0xFF) << 8)
                | ((b[startIndex + 3] & 0xFF));
        return val;
    }

    // Reads 8 bytes as a big-endian long.
    public static long readInt64(byte[] b, int startIndex) {
        // Each byte is widened to long before shifting, because an int shift count is taken modulo
        // 32.
        final long val = ((long) (b[startIndex] & 0xFF) << 56L)
                | ((long) (b[startIndex + 1] & 0xFF) << 48L)
                | ((long) (b[startIndex + 2] & 0xFF) << 40L)
                | ((long) (b[startIndex + 3] & 0xFF) << 32L)
                | ((long) (b[startIndex + 4] & 0xFF) << 24L)
                | ((long) (b[startIndex + 5] & 0xFF) << 16L)
                | ((long) (b[startIndex + 6] & 0xFF) << 8L)
                | ((long) (b[startIndex + 7] & 0xFF));
        return val;
    }


    public static void updateAtomDuration(RandomAccessFile mp4, byte[] data, int atomLen, boolean rescale, int durationPosition, long newDuration) throws IOException {

        mp4.read(data, 0, Math.min(atomLen, data.length));

        boolean version1 = data[0] == 1;
        if (version1) {
            // Version 1 widens creation and modification times to 8 bytes each, moving later
            // fields 8 bytes on; mvhd's timescale moves from 12 to 20.
            durationPosition += 8;
        }
        int timescale = readInt32(data, durationPosition);
        int currentDuration = (version1) ? (int) readInt64(data, durationPosition + 4) : readInt32(data, durationPosition + 4);

        if (rescale) {
            // Converts milliseconds to timescale units: 2500 ms at a timescale of 600 gives 1500.
            newDuration = newDuration * timescale / 1000;
        }

        // atomStart is the position after the read; when the body fits in the buffer it is the
        // atom's end, so subtracting atomLen lands on the body start.
        long atomStart = mp4.getChannel().position();
        mp4.seek(atomStart - atomLen + durationPosition + 4); // Seek to duration position

        byte[] bytes;
        if (version1) {
            bytes = new byte[8];
            bytes[0] = (byte) ((newDuration >> 56) & 0xFF);
            bytes[1] = (byte) ((newDuration >> 48) & 0xFF);
            bytes[2] = (byte) ((newDuration >> 40) & 0xFF);
            bytes[3] = (byte) ((newDuration >> 32) & 0xFF);
            bytes[4] = (byte) ((newDuration >> 24) & 0xFF);
            bytes[5] = (byte) ((newDuration >> 16) & 0xFF);
            bytes[6] = (byte) ((newDuration >> 8) & 0xFF);
            bytes[7] = (byte) (newDuration & 0xFF);
        } else {
            bytes = new byte[4];
            bytes[0] = (byte) ((newDuration >> 24) & 0xFF);
            bytes[1] = (byte) ((newDuration >> 16) & 0xFF);
            bytes[2] = (byte) ((newDuration >> 8) & 0xFF);
            bytes[3] = (byte) (newDuration & 0xFF);
        }
        mp4.write(bytes, 0, bytes.length); // Overwrite original value

        mp4.seek(atomStart); // Seek to the next atom
    }

}
