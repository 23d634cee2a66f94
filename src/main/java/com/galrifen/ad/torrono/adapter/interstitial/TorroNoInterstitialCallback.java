/*
 * Turns TorroNo callback events for one interstitial into mediator listener calls. e() reports the
 * loader itself as the loaded ad and c() reports an ErrorCode as onError, while a(), b() and d()
 * have empty bodies. The listener is read from the loader on each event, so a listener set or
 * cleared later is respected.
 */
package com.galrifen.ad.torrono.adapter.interstitial;

import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adobject.AdObject;

import kotlin.collections.CollectionsKt;

/**
 * Forwards TorroNo load results for one TorroNoInterstitialAd to that ad's adapter listener.
 * Events are dropped while the listener is null.
 */
public final class TorroNoInterstitialCallback implements com.torrono.sdk.callback.c {
   public final TorroNoInterstitialAd loader;

   @Override
   public void a() {
   }

   @Override
   public void b() {
   }

   @Override
   public void d() {
   }

   public TorroNoInterstitialCallback(TorroNoInterstitialAd loader) {
      this.loader = loader;
   }

   @Override
   public void e() {
      AdAdapter.AdAdapterListener listener = this.loader.listener;
      if(listener != null) {
         // The loader is itself the AdObject, so it is delivered as a list of size 1.
         listener.onAdsLoaded(CollectionsKt.listOf(new AdObject[]{this.loader}));
      }

   }

   @Override
   public void c(com.torrono.sdk.statics.ErrorCode error) {
      AdAdapter.AdAdapterListener listener = this.loader.listener;
      if(listener != null) {
         int code;
         // A null error gives code -1. A null error or a null msg gives an empty message, so an
         // error with code 3 and no msg becomes onError(3, "").
         if(error != null) {
            code = error.code;
         } else {
            code = -1;
         }

         String message;
         if(error != null) {
            message = error.msg;
            if(message != null) {
               listener.onError(code, message);
               return;
            }
         }

         message = "";
         listener.onError(code, message);
      }

   }
}
