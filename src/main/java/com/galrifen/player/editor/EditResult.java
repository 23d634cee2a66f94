/*
 * Carries an edit's outcome: a status code (1 means success when built by buildResult), a message
 * and the elapsed time in milliseconds. toString prints each on its own line.
 */
package com.galrifen.player.editor;

public class EditResult {
    public int statusCode;
    public String statusMessage;
    public long usedTime;

    public EditResult(int code, String message, long time) {
        statusCode = code;
        statusMessage = message;
        usedTime = time;
    }

    @Override
    public String toString() {
        return "[statusCode=" + statusCode + "\n" +
                "statusMsg=" + statusMessage + "\n" +
                "usedTime=" + usedTime + "]";
    }
}
