/*
 * Base for the ffmpeg edit tasks. Subclasses run their job, keep errorMessage current with
 * updateErrorMessage, and turn a return code into an EditResult with buildResult.
 */
package com.galrifen.player.editor;

import android.content.Context;

public abstract class EditTask {

    public String errorMessage = "";

    /**
     * Code 0 becomes status 1. The known codes -1, -4 to -8, -10 and -11 keep their value, and any
     * other nonzero code becomes -99. Example: ffmpeg returning 1 gives status -99 and the message
     * execute fail, errCode=1--errMsg= followed by the current errorMessage.
     */
    public EditResult buildResult(int retCode, long time) {
        int statusCode;
        String statusMessage;
        if (retCode == 0) {
            statusCode = 1;
            statusMessage = "execute success";
        } else {
            statusCode = -99;
            if (retCode == -1) {
                statusCode = -1;
            } else if (retCode == -5) {
                statusCode = -5;
            } else if (retCode == -4) {
                statusCode = -4;
            } else if (retCode == -7) {
                statusCode = -7;
            } else if (retCode == -6) {
                statusCode = -6;
            } else if (retCode == -8) {
                statusCode = -8;
            } else if (retCode == -10) {
                statusCode = -10;
            } else if (retCode == -11) {
                statusCode = -11;
            }
            statusMessage = "execute fail, errCode=" + retCode + "--errMsg=" + errorMessage;
        }
        return new EditResult(statusCode, statusMessage, time);
    }

    public EditResult process(Context context, String videoPath, String resultPath, int start, int duration) {
        // Passes width, height and rotation as 0. ConvertGifTask rejects zero sizes, so it must be
        // called through processWithOptions.
        return processWithOptions(context, videoPath, resultPath, start, duration, 0, 0, 0);
    }

    public EditResult processWithOptions(Context context, String videoPath, String resultPath,
                                         int start, int duration,
                                         int width, int height,
                                         int rotateDegree) {
        // Returns null unless overridden, and process reaches this default for any task that
        // overrides neither method.
        return null;
    }

    public abstract long getDuration();

    public int getProgress() {
        return 100;
    }

    /**
     * Must run before buildResult for its text to appear in the message. The text stays on the
     * task until the next call overwrites it.
     */
    public void updateErrorMessage(int retCode, String suffix) {
        errorMessage = "FFmpeg execute error!";
        if (retCode == -1) {
            errorMessage = "input file is empty or not exist!";
        } else if (retCode == -5) {
            errorMessage = "double encrypt video, decrypt audio fail!";
        } else if (retCode == -4) {
            errorMessage = "FFmpeg not exist or invoke exception!";
        } else if (retCode == -7) {
            errorMessage = "FFmpeg is running, try again later please!";
        }

        if (!suffix.isEmpty()) {
            errorMessage += "--" + suffix;
        }
    }
}
