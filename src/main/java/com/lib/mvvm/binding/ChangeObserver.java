/*
 * Adapts a LiveData observer callback onto a LiveBinding.ValueConsumer held as a plain Object.
 * Each change is cast and forwarded to it, and a null consumer turns every change into a no-op.
 */
package com.lib.mvvm.binding;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

public final class ChangeObserver<T> implements Observer<T> {

    // 0: lifecycle-bound observer, 1: forever observer
    public final int mode;

    // value consumer
    public final Object consumer;

    /**
     * consumer must be a LiveBinding.ValueConsumer or null, because onChanged casts it on every
     * change.
     */
    public ChangeObserver(int mode, Object consumer) {
        this.mode = mode;
        this.consumer = consumer;
    }

    @Override
    public final void onChanged(@Nullable T value) {
        // Both modes forward the value the same way; mode only records how LiveBinding registered
        // the observer, and any other mode throws NullPointerException.
        switch (mode) {
            case 0: {
                @SuppressWarnings("unchecked")
                LiveBinding.ValueConsumer<T> valueConsumer = (LiveBinding.ValueConsumer<T>) consumer;
                if (valueConsumer != null) {
                    valueConsumer.accept(value);
                }
                break;
            }
            case 1: {
                @SuppressWarnings("unchecked")
                LiveBinding.ValueConsumer<T> valueConsumer = (LiveBinding.ValueConsumer<T>) consumer;
                if (valueConsumer != null) {
                    valueConsumer.accept(value);
                }
                break;
            }
            default:
                throw null;
        }
    }
}
