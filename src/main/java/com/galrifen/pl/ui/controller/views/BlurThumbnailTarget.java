/*
 * Glide target that shows a loaded thumbnail in one of two ways. With blur on, the bitmap goes
 * into the target image view and a blurred copy goes into the control view's background image.
 * With blur off, the target view is made visible, shows the bitmap, and a thumbnail-loaded event
 * is posted after a short delay.
 */
package com.galrifen.pl.ui.controller.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.veltetor.videoplaymd.R;
import com.galrifen.pl.base.utils.blurry.Blurry;
import com.galrifen.pl.base.utils.blurry.internal.BlurOptions;

public class BlurThumbnailTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    public final PlayerControlView controlView;
    public final boolean useBlur;

    public BlurThumbnailTarget(final PlayerControlView controlView, final ImageView imageView, boolean useBlur) {
        super(imageView);
        this.controlView = controlView;
        this.useBlur = useBlur;
    }

    @Override
    public void setResource(@Nullable Bitmap resource) {
        final Bitmap bitmap = resource;
        if (useBlur) {
            // In this branch a null resource leaves both views untouched. The unblurred branch
            // instead passes null on to the view.
            if (bitmap != null) {
                final ImageView backgroundView = (ImageView) controlView.rootView.findViewById(R.id.ov);
                view.setImageBitmap(bitmap);

                Context context = controlView.context;
                View view = new View(context);
                String TAG = Blurry.TAG;
                view.setTag(TAG);
                BlurOptions option = new BlurOptions();
                // Radius 80 is the only blur setting changed here. Every other BlurOptions value
                // keeps its default.
                option.setRadius(80);
                new Blurry.BlurTask(context, bitmap, option, true, null).into(backgroundView);
            }
        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageBitmap(bitmap);
            // The delay is 200 ms while the shared sAutoHideEnabled flag is set and 100 ms
            // otherwise. The flag is cleared right after, so only the first load after it is set
            // gets the longer delay.
            long sendMsgDelayTime = PlayerControlView.sAutoHideEnabled ? 200 : 100;
            view.postDelayed(ThumbnailLoadedNotifier.INSTANCE, sendMsgDelayTime);
            PlayerControlView.sAutoHideEnabled = false;
        }
    }
}
