/*
 * Sends a click on a RoundedDialog button to the matching callback stored on the dialog. Kind 0
 * runs the positive-click function and kind 1 runs the negative one, each receiving the dialog
 * itself. A null callback means the click does nothing, and any other kind throws a
 * NullPointerException.
 */
package unnamed;

import android.view.View;

import com.galrifen.au.player.ui.dialog.RoundedDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            RoundedDialog roundedDialog = (RoundedDialog) this.target;
            // The returned Unit is discarded; the callback is run only for its side effects.
            Function1<? super RoundedDialog, Unit> onNegativeClick = roundedDialog.getOnNegativeClick();
            if (onNegativeClick != null) {
                Unit result = onNegativeClick.invoke(roundedDialog);
            }
        } else {
            RoundedDialog roundedDialog2 = (RoundedDialog) this.target;
            // Kind 0 reads the positive callback at click time, so a callback set after this
            // listener was created is still used.
            Function1<? super RoundedDialog, Unit> onPositiveClick = roundedDialog2.getOnPositiveClick();
            if (onPositiveClick != null) {
                Unit result2 = onPositiveClick.invoke(roundedDialog2);
            }
        }
    }
}
