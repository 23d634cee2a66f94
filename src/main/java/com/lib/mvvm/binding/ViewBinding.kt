/*
 * Adapts a single View to LiveBinding by wrapping an optional provider and consumer in
 * LiveBinding's value callbacks, each bound to the stored view. With no provider, get returns
 * null; with no consumer, accepted values are dropped.
 */
package com.lib.mvvm.binding

import android.view.View
import androidx.lifecycle.LifecycleOwner

open class ViewBinding<V : View, T>(

    @JvmField val view: V,
    defaultValue: T,
    lifecycleOwner: LifecycleOwner?,
    consumer: ViewConsumer<V, T>? = null,
    provider: ViewProvider<V, T>? = null

) : LiveBinding<T>(lifecycleOwner,
    defaultValue, object : LiveBinding.ValueProvider<T> {
        override fun get(): T? {
            return provider?.provide(view)
        }
    },
    object : LiveBinding.ValueConsumer<T> {
        override fun accept(value: T) {
            consumer?.accept(view, value)
        }

    }

) {




    interface ViewProvider<V : View, T> {
        fun provide(view: V): T?
    }

    interface ViewConsumer<V : View, T> {
        fun accept(view: V, value: T?)
    }
}
