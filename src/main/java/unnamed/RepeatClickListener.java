/*
 * Handles clicks for a VideoRepeatView. Kind 0 toggles its controls, kind 1 calls exit(0), kind 2
 * calls exit(2), and any other kind throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import com.galrifen.pl.ui.controller.views.VideoRepeatView;

public final class RepeatClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public RepeatClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind == 1) {
                ((VideoRepeatView) this.target).exit(0);
            } else {
                if (kind != 2) {
                    throw null;
                }
                ((VideoRepeatView) this.target).exit(2);
            }
        } else {
            View view2 = ((VideoRepeatView) this.target).rootView;
            // Controls are hidden only when the root view exists and is fully opaque; a null root
            // or an alpha of 0.5 during a fade shows them instead.
            if (view2 != null && view2.getAlpha() == 1.0f) {
                ((VideoRepeatView) this.target).hideControls();
            } else {
                ((VideoRepeatView) this.target).showControls();
            }
        }
    }
}
