// Stands in for WoWoViewPager's WoWoTranslationAnimation (com.nightonke:wowoviewpager, served by no registry).
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

public class WoWoTranslationAnimation extends PageAnimation {

    WoWoTranslationAnimation(Builder builder) { super(builder); }

    @Override
    protected void apply(View view, float t) {
        view.setTranslationX(value(0, t));
        view.setTranslationY(value(1, t));
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder extends XYBuilder<Builder> {
        public WoWoTranslationAnimation build() { return new WoWoTranslationAnimation(this); }
    }
}
