/*
 * Seek bar that hands its skin handling to one SeekBarSkin. Each constructor creates it and
 * initialises it from the layout attributes and style, and applySkin re-applies it on request.
 */
package com.galrifen.skin.widget.legacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.galrifen.skin.widget.SeekBarSkin;
import com.galrifen.skin.widget.SkinCompatSupportable;

@SuppressLint("AppCompatCustomView")
public class SkinSeekBar extends SeekBar implements SkinCompatSupportable {

    public SeekBarSkin seekBarSkin;

    public SkinSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBarSkin = new SeekBarSkin(this);
        seekBarSkin.init(attrs, 0);
    }

    public SkinSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        seekBarSkin = new SeekBarSkin(this);
        seekBarSkin.init(attrs, defStyleAttr);
    }

    @Override
    public void applySkin() {
        // The null check covers a call that comes before the constructor has assigned seekBarSkin.
        if (seekBarSkin != null) {
            seekBarSkin.apply();
        }
    }
}
