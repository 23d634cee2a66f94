package ad.video.view;

/**
 * Relays click() to the adListener of its RewardAdView page by calling a(), keeping no other
 * state.
 */
public final class ReplayClickCallback implements com.torrono.sdk.callback.b {
   public final RewardAdView page;

   public ReplayClickCallback(RewardAdView page) {
      this.page = page;
   }

   @Override
   public final void click() {
      this.page.adListener.a();
   }
}
