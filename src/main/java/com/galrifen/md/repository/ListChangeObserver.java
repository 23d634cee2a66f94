/*
 * LiveData observer that ignores the contents of each emitted list and calls refresh on its
 * VideoRepository every time a change arrives.
 */
package com.galrifen.md.repository;

import androidx.lifecycle.Observer;

import java.util.List;

public final class ListChangeObserver<T> implements Observer<List<?>> {
    public final VideoRepository repository;

    public ListChangeObserver(VideoRepository videoRepository) {
        this.repository = videoRepository;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(List<?> list) {
        this.repository.refresh();
    }
}
