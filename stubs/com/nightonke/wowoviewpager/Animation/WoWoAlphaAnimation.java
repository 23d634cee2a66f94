// Stands in for WoWoViewPager's WoWoAlphaAnimation (com.nightonke:wowoviewpager, served by no registry).
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public class WoWoAlphaAnimation extends PageAnimation {

    WoWoAlphaAnimation(Builder builder) { super(builder); }

    @Override
    protected void apply(View view, float t) {
        view.setAlpha(value(0, t));
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder extends PageAnimation.Builder<Builder> {
        public Builder from(float alpha) { from[0] = alpha; return this; }

        public Builder to(float alpha) { to[0] = alpha; return this; }

        public WoWoAlphaAnimation build() { return new WoWoAlphaAnimation(this); }
    }
}
