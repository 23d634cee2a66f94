/*
 * A CircleImageView that also reads one dimension, R.attr.lt, into borderWidth in pixels. Each
 * constructor calls the parent constructor and then initAttributes with its defStyle (0 for the
 * two-argument one); onDraw and onMeasure only delegate to the parent.
 */
package com.galrifen.feature.base.publish.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.veltetor.videoplaymd.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HeadView extends CircleImageView {

    /**
     * Stays 0 when attrs is null or lt is unset.
     */
    public int borderWidth;

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs, defStyle);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final int[] attrsArray = new int[] { R.attr.lt };
            // Position of R.attr.lt in attrsArray; both must change together.
            final int index = 0;
            TypedArray a =
                    context.obtainStyledAttributes(attrs, attrsArray, defStyle, 0);
            borderWidth = a.getDimensionPixelSize(index, 0);

            // Returns the TypedArray to the pool; it must not be read afterwards.
            a.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
