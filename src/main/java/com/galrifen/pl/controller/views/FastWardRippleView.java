/*
 * View that draws a single circle with an anti-aliased Paint colored from the white_10_p resource.
 */
package com.galrifen.pl.controller.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.veltetor.videoplaymd.R;

public class FastWardRippleView extends View {

   public Paint paint;

    /**
     * Both inflation constructors create the Paint and color it, so paint is set before the first
     * draw.
     */
    public FastWardRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        initPaint();
    }

    public FastWardRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        initPaint();
    }

    public final void initPaint() {
        paint.setAntiAlias(true);
        // getColor(int) reads the color from resources with no theme applied.
        paint.setColor(getResources().getColor(R.color.white_10_p));

    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(0,0,0 ,
                paint);
    }



}
