package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/** The ad's star rating. */
public class RatingBar extends android.widget.RatingBar {
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
    }

    public void setStar(float star) {
        setRating(star);
    }
}
