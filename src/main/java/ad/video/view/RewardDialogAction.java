/*
 * Pairs a RewardAdView page with its RewardDialogFragment so the fragment's click handlers can
 * dismiss the dialog and close the page.
 */
package ad.video.view;

import ad.reward.dialog.RewardDialogFragment;

public class RewardDialogAction implements RewardDialogFragment.DialogActionListener {
   public final RewardAdView page;
   public final RewardDialogFragment dialog;

   public RewardDialogAction(RewardAdView page, RewardDialogFragment dialog) {
      this.page = page;
      this.dialog = dialog;
   }
}
