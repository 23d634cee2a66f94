/*
 * A MutableLiveData limited to non-null values whose safeObserve registers a fresh wrapper around
 * the given observer and returns that wrapper, which is the instance removeObserver needs.
 */
package com.elvino.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SafeMutableLiveData<T: Any> : MutableLiveData<T>() {

    fun safeObserve(owner: LifecycleOwner, observer: Observer<T>): Observer<T>{
        val newObserver = object : Observer<T> {
            override fun onChanged(t: T) {
                observer.onChanged(t)
            }
        }
        observe(owner, newObserver)
        return newObserver
    }
}
