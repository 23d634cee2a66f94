package ad.video.view;

public final class ShowViewRunnable implements Runnable {
   public final RewardAdView page;

   public ShowViewRunnable(RewardAdView page) {
      this.page = page;
   }

   @Override
   public final void run() {
		// 0 is View.VISIBLE; this runs as a posted task on the page's countdown text.
		this.page.countdownText.setVisibility(0);
   }
}
