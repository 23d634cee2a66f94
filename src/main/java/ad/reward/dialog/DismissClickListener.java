/*
 * Routes a click on the dialog's dismiss button to RewardDialogFragment.onDismissClick, passing
 * the fragment it was built with.
 */
package ad.reward.dialog;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
   public final RewardDialogFragment fragment;

   public DismissClickListener(RewardDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
	  RewardDialogFragment.onDismissClick(this.fragment, view);
   }
}
