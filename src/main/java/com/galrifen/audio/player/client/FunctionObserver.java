/*
 * LiveData observer that casts each value to AudioPlayerClient.PlayerState and passes its state
 * and extra to the callback; a value of any other type throws ClassCastException.
 */
package com.galrifen.audio.player.client;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function2;

public final class FunctionObserver<T> implements Observer {
   public final Function2 callback;

   public FunctionObserver(Function2 callback) {
      this.callback = callback;
   }

   @Override
   public void onChanged(Object value) {
      AudioPlayerClient.PlayerState event = (AudioPlayerClient.PlayerState)value;
      this.callback.invoke(event.state, event.extra);
   }
}
