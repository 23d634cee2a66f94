/*
 * Presenter contract for loading data against a lifecycle owner, with lifecycle listener
 * callbacks.
 */
package com.galrifen.player.mvp.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.galrifen.player.mvp.LifecycleListener;

public interface DataPresenter extends LifecycleListener {
    void loadDatas(int loadFrom, LifecycleOwner lifecycleOwner);
}
