/*
 * Base for presenters that show one list: loadDatas swaps in the LiveData that a subclass builds
 * for the requested type and forwards each emitted list to the view as a new ArrayList.
 */
package com.galrifen.player.mvp.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.galrifen.player.mvp.BasePresenter
import com.galrifen.player.mvp.ListView

abstract class MulListPresenter<V : ListView<B>?, M, B> : BasePresenter<V, M>, DataPresenter {
    private var liveData: LiveData<List<B>>? = null

    constructor(baseView: V?) : super(baseView) {}

    override fun loadDatas(type: Int, owner: LifecycleOwner) {
        // Removing the previous source's observers for this owner stops an earlier type from still
        // writing into the view after a switch.
        liveData?.removeObservers(owner)
        liveData = createObservableByType(type)
        liveData?.let {
            liveData!!.observe(
                owner,
                object : Observer<List<B>?> {
                    override fun onChanged(t: List<B>?) {
                        mView?.setListData(if (t != null) ArrayList(t) else ArrayList())
                    }
                })
        } ?: run {
            // A null source clears the view with an empty list instead of leaving old rows shown.
            mView?.setListData(ArrayList<B>())
        }
    }

    abstract fun createObservableByType(type: Int): LiveData<List<B>>?

    abstract override fun onCreate()
}
