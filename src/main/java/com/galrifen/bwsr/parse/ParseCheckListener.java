/*
 * Reports when a data check starts, finishes, or fails.
 */
package com.galrifen.bwsr.parse;

public interface ParseCheckListener {

    void onCheckDataStart();

    void onCheckDataFinished();

    void onCheckDataFailure();

}
