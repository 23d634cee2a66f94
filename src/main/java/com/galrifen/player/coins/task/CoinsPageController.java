/*
 * Contract for the coins page: it attaches, shows, removes and detaches fragments, handles back
 * navigation, refresh and reset, opens games and the coin center, and shows or checks ads whose
 * outcome comes back to a callback as a Boolean.
 */
package com.galrifen.player.coins.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galrifen.player.coins.bean.H5GameInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface CoinsPageController {
   void attachPage(Fragment fragment);

   boolean canGoBack();

   /**
    * This is the Kotlin suspend form: the Continuation receives completion, and the Object
    * returned may be a suspension marker rather than Unit.
    */
   Object checkAd(Function1<? super Boolean, Unit> callback, Continuation<? super Unit> continuation);

   void detachPage(Fragment fragment);

   String getPageUrl();

   InviteInfoProvider getInviteProvider();

   void openCoinCenter(Context context);

   void openGame(Fragment fragment, H5GameInfo game);

   void refresh();

   void removePage(Fragment fragment);

   void reset();

   void showAd(Fragment fragment, int first, int second, Function1<? super Boolean, Unit> callback);

   void showPage(Fragment fragment, String url, int type);
}
