package com.google.android.exoplayer2.extractor;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;
import java.util.Arrays;

public interface LegacyTrackOutput {

    /**
     * Crypto settings attached to a sample. Equality and hash cover all four fields and compare
     * the key array by content, so two instances built with separate but equal keys are equal.
     */
    final class CryptoData {

        public final int a;

        public final byte[] b;

        public final int c;
        public final int d;

        /**
         * The key array is stored as given, not copied; changing it afterwards changes what equals
         * and hashCode return.
         */
        public CryptoData(int cryptoMode, byte[] encryptionKey, int encryptedBlocks, int clearBlocks) {
            this.a = cryptoMode;
            this.b = encryptionKey;
            this.c = encryptedBlocks;
            this.d = clearBlocks;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CryptoData other = (CryptoData) obj;
            return a == other.a
                    && c == other.c
                    && d == other.d
                    && Arrays.equals(b, other.b);
        }

        @Override
        public int hashCode() {
            // Mixes the same fields that equals compares; a field added to one must be added to
            // the other.
            int result = a;
            result = 31 * result + Arrays.hashCode(b);
            result = 31 * result + c;
            result = 31 * result + d;
            return result;
        }
    }

    void b(Format format);

    int c(ExtractorInput input, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    /**
     * Called to write sample data to the output.
     *
     * @param data              A {@link com.google.android.exoplayer2.util.r} containing the sample data.
     * @param length            The length of the sample data, in bytes.
     */
    void a(ParsableByteArray data, int length);

    /**
     * Called when the end of the sample data has been reached.
     *
     * @param timeUs     The media timestamp associated with the sample.
     * @param sampleFlags   Flags that accompany the sample.
     * @param size          The number of bytes that have been appended since the last call
     *                      to {@link #d(long, int, int, int, CryptoData)}.
     * @param offset        An offset into the appended sample data.
     * @param cryptoData    Additional data for the sample. May be null.
     */
    void d(
            long timeUs,
            int sampleFlags,
            int size,
            int offset,
            @Nullable CryptoData cryptoData);
}
