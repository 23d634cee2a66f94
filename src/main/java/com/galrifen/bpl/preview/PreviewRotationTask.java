/*
 * Posted to the preview TextureView once the first frame renders, so it runs on the view's thread;
 * it reads owner.format and owner.view when it runs, not when it is posted.
 */
package com.galrifen.bpl.preview;

import android.os.Build;

public final class PreviewRotationTask implements Runnable {
    public final MediaCodecDecoder owner;

    public PreviewRotationTask(MediaCodecDecoder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Before Lollipop the view is rotated by hand for portrait videos
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int rotation = owner.format.rotationDegrees;
            if (rotation == 90 || rotation == 270) {
                owner.view.setRotation(rotation);
            }
        }
    }
}
