// Stands in for WoWoViewPager's WoWoRotationAnimation (com.nightonke:wowoviewpager, served by no registry).
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public class WoWoRotationAnimation extends PageAnimation {

    WoWoRotationAnimation(Builder builder) { super(builder); }

    @Override
    protected void apply(View view, float t) {
        view.setRotationX(value(0, t));
        view.setRotationY(value(1, t));
        view.setRotation(value(2, t));
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder extends XYBuilder<Builder> {
        public Builder fromZ(float z) { from[2] = z; return this; }

        public Builder toZ(float z) { to[2] = z; return this; }

        public WoWoRotationAnimation build() { return new WoWoRotationAnimation(this); }
    }
}
