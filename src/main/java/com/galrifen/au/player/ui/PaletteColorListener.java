/*
 * Colors the circle visualizer on the detail activity from a generated palette, preferring the
 * light muted swatch and falling back to the light vibrant one.
 */
package com.galrifen.au.player.ui;

import androidx.palette.graphics.Palette;

import com.veltetor.videoplaymd.R;
import com.galrifen.au.player.ui.widget.audiovisualizer.CircleVisualizerView;

public final class PaletteColorListener implements Palette.PaletteAsyncListener {

    public final AudioPlayerDetailActivity host;

    public PaletteColorListener(AudioPlayerDetailActivity host) {
        this.host = host;
    }

    @Override
    public final void onGenerated(Palette palette) {
        if (palette != null) {
            int muteColor = palette.getLightMutedColor(-1);
            // -1 is the default passed in, so it marks a missing swatch; if both swatches are
            // missing the line color stays -1, which as ARGB is opaque white.
            if (muteColor == -1) {
                muteColor = palette.getLightVibrantColor(-1);
            }
            CircleVisualizerView mCircleVisualizerView =
                host.findViewById(R.id.ae_);
            // The color is dropped when the lookup finds no view with that id.
            if (mCircleVisualizerView != null)
                mCircleVisualizerView.setLineColor(muteColor);
        }
    }
}
