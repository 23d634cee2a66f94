/*
 * Wraps a Kotlin Function1 as a ResultCallback, so a boolean result from the ad mediator reaches a
 * lambda.
 */
package com.galrifen.player.ad;

import com.galrifen.ad.mediator.publish.wapper.ResultCallback;

import kotlin.jvm.functions.Function1;

public final class AdCallbackAdapter implements ResultCallback {
   public final Function1 callback;

   public AdCallbackAdapter(Function1 callback) {
      this.callback = callback;
   }

   @Override
   public final void onResult(boolean result) {
      Function1 callback = this.callback;
      // If the callback is null, the result is dropped; otherwise the boolean is boxed and passed
      // to it as its only argument.
      if(callback != null) {
         callback.invoke(Boolean.valueOf(result));
      }

   }
}
