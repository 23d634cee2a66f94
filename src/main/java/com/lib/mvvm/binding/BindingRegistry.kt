/*
 * Maps View classes to a consumer that writes a bound value into a view and a provider that reads
 * it back, preloaded with TextView, CompoundButton and ImageView handlers. bind looks up both for
 * the view's runtime class, picking the closest registered superclass, and wraps them in a
 * ViewBinding.
 */
package com.lib.mvvm.binding

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner

public object BindingRegistry {
    @JvmField
    val consumers: HashMap<Class<*>, ViewBinding.ViewConsumer<*, *>> = HashMap()
    @JvmField
    val providers: HashMap<Class<*>, ViewBinding.ViewProvider<*, *>> = HashMap()

    init {
        consumers.put(TextView::class.java, TextViewConsumer())
        providers.put(TextView::class.java, TextViewProvider())
        consumers.put(CompoundButton::class.java, CompoundButtonConsumer())
        providers.put(CompoundButton::class.java, CompoundButtonProvider())
        consumers.put(ImageView::class.java, ImageViewConsumer())
        providers.put(ImageView::class.java, ImageViewProvider())

    }

    // Picks the entry whose key class is the closest superclass of vClass
    fun <V : View, R> findMostSpecific(vClass: Class<V>, table: Map<Class<V>, R>): R? {
        var bestMatch: R? = null
        var currentBestMatchClass: Class<*>? = null


        for (entry in table.entries) {
            val clazz: Class<V> = entry.key
            val consumer: R = entry.value
            if (clazz.isAssignableFrom(vClass)) {
                // A match replaces the current best only if it is a subclass of it. For a
                // CheckBox, both the TextView and CompoundButton keys match, and CompoundButton
                // wins whichever is seen first, because CompoundButton extends TextView.
                if (currentBestMatchClass == null || currentBestMatchClass.isAssignableFrom(clazz)) {
                    currentBestMatchClass = clazz
                    bestMatch = consumer
                }
            }
        }

        return bestMatch
    }

    fun <V : View, T> bind(v: V, defaultValue: T, lifecycleOwner: LifecycleOwner?): ViewBinding<V, T> {
        val consumer: ViewBinding.ViewConsumer<V, T>? =
            findMostSpecific(v.javaClass, consumers as Map<Class<V>, ViewBinding.ViewConsumer<V, T>>)
        // A view with no matching consumer throws IllegalArgumentException; a missing provider is
        // allowed and passed on as null.
        require(consumer != null) { "Cannot auto-bindView for: $v" }
        val provider: ViewBinding.ViewProvider<V, T>? =
            findMostSpecific(v.javaClass, providers as Map<Class<V>, ViewBinding.ViewProvider<V, T>>)
        return ViewBinding<V, T>(v, defaultValue, lifecycleOwner, consumer, provider)    }


}
