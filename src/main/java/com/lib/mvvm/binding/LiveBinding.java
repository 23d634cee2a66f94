/*
 * Wraps a MutableLiveData and seeds it from a value or a provider. It then registers a
 * ChangeObserver that forwards later changes to an optional listener, tied to a lifecycle when one
 * is given and observing forever otherwise. setValue must run on the main thread, as LiveData
 * requires.
 */
package com.lib.mvvm.binding;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

/**
 * Data Binding
 */
public class LiveBinding<T> {

    public final MutableLiveData<T> liveData = new MutableLiveData<>();

    public LiveBinding() {
        this(null, null, null, null);
    }

    public LiveBinding(LifecycleOwner lifecycle, T initialValue) {
        this(lifecycle, initialValue, null, null);
    }

    public MutableLiveData<T> getData() {
        return liveData;
    }

    public LiveBinding(LifecycleOwner lifecycle,
                       T initialValue,
                       ValueProvider<T> initialValueProvider,
                       ValueConsumer<T> valueChangeListener) {

        // set initial value
        if (initialValue == null) {
            // A non-null initialValue wins over the provider; the provider is asked only when
            // initialValue is null, and its result is stored without a direct listener call.
            if (initialValueProvider != null) {
                liveData.setValue(initialValueProvider.get());
            }
        } else {
            liveData.setValue(initialValue);

            // notify change
            if (valueChangeListener != null) {
                // Only an explicit initial value reaches the listener synchronously, before any
                // observer is registered.
                valueChangeListener.accept(initialValue);
            }
        }

        // bind to the lifecycle
        if (lifecycle != null) {
            // Mode 0 ties delivery to the owner's active lifecycle; mode 1 below receives changes
            // regardless of lifecycle.
            liveData.observe(lifecycle, new ChangeObserver<>(0, valueChangeListener));
        } else {
            liveData.observeForever(new ChangeObserver<>(1, valueChangeListener));
        }
    }

    public interface ValueConsumer<T> {
        void accept(T item);
    }

    public interface ValueProvider<T> {
        T get();
    }
}
