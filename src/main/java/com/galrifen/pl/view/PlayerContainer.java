/*
 * Frame layout that tracks whether it is attached to a window and tells its listener when it
 * detaches after an attach. setOnAttachStateChangeListener stores the listener and registers an
 * attach observer. That observer sets attached only while a listener is stored. On a later detach
 * it clears the flag and calls onViewReattached.
 */
package com.galrifen.pl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galrifen.pl.screen.ScreenContainerListener;

public class PlayerContainer extends FrameLayout {
    /**
     * Must be a ScreenContainerListener when a detach is reported, because it is cast to that
     * type.
     */
    public ContainerListener containerListener;
    public boolean attached;


    public PlayerContainer(Context context) {
        super(context);
    }

    public PlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnAttachStateChangeListener(ContainerListener listener) {
        containerListener = listener;
        // Each call adds another observer; all of them share attached, so only the first to run on
        // detach calls the listener.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (containerListener != null) {
                    if (!attached) {
                        attached = true;
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (containerListener != null && attached) {
                    attached = false;
                    ((ScreenContainerListener) containerListener).onViewReattached(PlayerContainer.this);
                }
            }
        });
    }

    public interface ContainerListener {
    }

}
