// Stands in for WoWoViewPager's WoWoScaleAnimation (com.nightonke:wowoviewpager, served by no registry).
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public class WoWoScaleAnimation extends PageAnimation {

    WoWoScaleAnimation(Builder builder) { super(builder); }

    @Override
    protected void apply(View view, float t) {
        view.setScaleX(value(0, t));
        view.setScaleY(value(1, t));
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder extends XYBuilder<Builder> {
        public WoWoScaleAnimation build() { return new WoWoScaleAnimation(this); }
    }
}
