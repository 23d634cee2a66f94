/*
 * Routes a click on the dialog's reward button to RewardDialogFragment.onRewardClick, passing the
 * fragment captured at construction.
 */
package ad.reward.dialog;

import android.view.View;

public final class RewardClickListener implements View.OnClickListener {
   public final RewardDialogFragment fragment;

   public RewardClickListener(RewardDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
	  RewardDialogFragment.onRewardClick(this.fragment, view);
   }
}
