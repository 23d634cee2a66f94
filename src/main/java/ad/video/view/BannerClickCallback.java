/*
 * Forwards click() on the InterstitialAdView it holds to that view's adListener by calling a().
 */
package ad.video.view;

public final class BannerClickCallback implements com.torrono.sdk.callback.b {
   public final InterstitialAdView adView;

   public BannerClickCallback(InterstitialAdView adView) {
      this.adView = adView;
   }

   @Override
   public final void click() {
      this.adView.adListener.a();
   }
}
