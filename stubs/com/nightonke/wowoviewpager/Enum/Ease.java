// Stands in for WoWoViewPager's Ease (com.nightonke:wowoviewpager, served by no registry): the ease curves the guide uses.
package com.nightonke.wowoviewpager.Enum;

public enum Ease {
    InSine {
        public float getInterpolation(float t) { return (float) (1 - Math.cos(t * Math.PI / 2)); }
    },
    InOutQuart {
        public float getInterpolation(float t) { return t < 0.5f ? 8 * t * t * t * t : 1 - 8 * (float) Math.pow(1 - t, 4); }
    },
    OutBack {
        public float getInterpolation(float t) { return 1 + 2.70158f * (t - 1) * (t - 1) * (t - 1) + 1.70158f * (t - 1) * (t - 1); }
    },
    Linear {
        public float getInterpolation(float t) { return t; }
    };

    public abstract float getInterpolation(float t);
}
