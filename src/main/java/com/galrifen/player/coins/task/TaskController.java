/*
 * Task contract with two suspend calls, one fetching products and one claiming a product with a
 * FragmentManager and a done callback, plus showTask, which reports a Boolean outcome. Because of
 * the trailing Continuation, Java callers get back an Object that may be a suspension marker.
 */
package com.galrifen.player.coins.task;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.galrifen.player.coins.bean.Product;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface TaskController {
   Object claimTask(Product product, FragmentManager fragmentManager, Function0<Unit> onDone, Continuation<? super Unit> continuation);

   Object fetchTasks(Context context, Continuation<? super List<Product>> continuation);

   void showTask(Product product, FragmentManager fragmentManager, Function1<? super Boolean, Unit> callback);
}
