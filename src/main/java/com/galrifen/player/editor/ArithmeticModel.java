/*
 * Holds an input byte range plus newly allocated frequency and model tables; the constructor only
 * allocates and seeds them.
 */
package com.galrifen.player.editor;

public class ArithmeticModel {

    public byte[] input;

    public int inputOffset;
    public int inputLength;

    public int buckets[];
    public int mode;
    public int totals[];

    public int freqA[];
    public int freqB[];

    public int models[][];

    public ArithmeticModel(byte[] input, int inputOffset, int inputLength) {
        this.buckets = new int[32];
        this.totals = new int[256];
        this.freqA = new int[256];
        this.freqB = new int[256];

        this.input = input;
        this.inputOffset = inputOffset;
        this.inputLength = inputLength;

        this.models = new int[256][];
        for (int i = 0; i < 256; i++) {

            // Slots 0 to 2 each get i*16, e.g. i=128 gives 2048 and i=255 gives 4080; slot 3 stays
            // 0.
            this.models[i] = new int[4];

            // Spread the initial values evenly over the range 0..4096
            models[i][2] =
                    models[i][1] =
                            models[i][0] = (i << 12) / 256;

            // Every totals entry starts at 256, while freqA keeps Java's default of 0.
            totals[i] = 256;

            freqB[i] = 0;
        }
    }
}
