package ad.video.view;

import android.view.View;

public final class ShowViewRunnable implements Runnable {
   public final RewardAdView page;

   public ShowViewRunnable(RewardAdView page) {
      this.page = page;
   }

   @Override
   public final void run() {
		// This runs as a posted task on the page's countdown text.
		this.page.countdownText.setVisibility(View.VISIBLE);
   }
}
