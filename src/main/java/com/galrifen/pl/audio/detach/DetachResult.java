/*
 * Detach outcome: an EditResult holding a code, a message and the time used.
 */
package com.galrifen.pl.audio.detach;

import com.galrifen.player.editor.EditResult;

public class DetachResult extends EditResult {
    public DetachResult(int code, String msg, long usedTime) {
        super(code, msg, usedTime);
    }
}
