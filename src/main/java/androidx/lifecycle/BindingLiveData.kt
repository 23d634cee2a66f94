/*
 * A MutableLiveData whose new observers skip the value it already held when they registered.
 */
package androidx.lifecycle

class BindingLiveData<T> : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // version above START_VERSION means a value has been set, so the wrapper drops its replay.
        super.observe(owner, BindingObserver(observer, super.version > START_VERSION))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(BindingObserver(observer, super.version > START_VERSION))
    }
}
