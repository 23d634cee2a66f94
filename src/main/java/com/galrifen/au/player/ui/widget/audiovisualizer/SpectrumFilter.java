/*
 * Smooths an array of spectrum values with fixed seven-point weighted windows, returning a new
 * array and leaving the input unchanged.
 */
package com.galrifen.au.player.ui.widget.audiovisualizer;

public final class SpectrumFilter {

    /**
     * 平滑效果
     **/
    public static final float[] smooth(float[] values) {
        // Null input and arrays shorter than seven are returned as is, since every window reads
        // seven values.
        if (values == null || values.length < 7) {
            return values;
        }
        int length = values.length;
        float[] result = new float[length];
        // The first three entries lack three neighbours on the left, so they use one-sided weights
        // over the first seven values; each row sums to 42, e.g. 39+8-4-4+1+4-2 = 42, so a
        // constant input stays constant.
        result[0] = (((((((values[0] * 39) + (values[1] * 8)) - (values[2] * 4)) - (values[3] * 4)) + (values[4] * 1)) + (values[5] * 4)) - (values[6] * 2)) / 42.0f;
        result[1] = (((((((values[0] * 8) + (values[1] * 19)) + (values[2] * 16)) + (values[3] * 6)) - (values[4] * 4)) - (values[5] * 7)) + (values[6] * 4)) / 42.0f;
        result[2] = (((((((values[0] * -4) + (values[1] * 16)) + (values[2] * 19)) + (values[3] * 12)) + (values[4] * 2)) - (values[5] * 4)) + (values[6] * 1)) / 42.0f;
        int end = length - 4;
        for (int i = 3; i <= end; i++) {
            // Interior points use the symmetric window -2,3,6,7,6,3,-2, which sums to 21; all
            // values 1 give 21/21 = 1.
            result[i] = ((((((values[i - 3] + values[i + 3]) * -2) + ((values[i - 2] + values[i + 2]) * 3)) + ((values[i - 1] + values[i + 1]) * 6)) + (values[i] * 7)) / 21.0f);
        }
        int thirdLast = length - 3;
        int last = length - 1;
        int secondLast = length - 2;
        // The last three rows mirror the first three, reading the weights from the final element
        // backwards.
        result[thirdLast] = (((((((((values[last] * -4) + (values[secondLast] * 16)) + (values[thirdLast] * 19)) + (values[length - 4] * 12)) + (values[length - 5] * 2)) - (values[length - 6] * 4)) + (values[length - 7] * 1)) / 42.0f));
        result[secondLast] = (((((((((values[last] * 8) + (values[secondLast] * 19)) + (values[thirdLast] * 16)) + (values[length - 4] * 6)) - (values[length - 5] * 4)) - (values[length - 6] * 7)) + (values[length - 7] * 4)) / 42.0f));
        result[last] = (((((((((values[last] * 39) + (values[secondLast] * 8)) - (values[thirdLast] * 4)) - (values[length - 4] * 4)) + (values[length - 5] * 1)) + (values[length - 6] * 4)) - (values[length - 7] * 2)) / 42.0f));
        return result;
    }
}
