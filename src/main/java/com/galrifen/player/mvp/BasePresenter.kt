/*
 * Holds a presenter's view and model, resolves a Context from the view's runtime type at
 * construction, and forwards lifecycle calls to child presenters. Subclasses implement onCreate,
 * and onDestroy reaches the children before the view and model are cleared.
 */
package com.galrifen.player.mvp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.galrifen.bs.AppGlobals

abstract class BasePresenter<V : LoadingView?, M>(var mView: V?) : LifecycleListener, LifecycleObserver {
    var mChildPresenters: MutableList<LifecycleListener>? = null
    open var mModel: M? = null
    /**
     * Holds the runtime subclass's simple name, not BasePresenter.
     */
    val TAG: String = this::class.java.simpleName
    var context: Context? = null

    init {
        // A view of none of these types falls back to AppGlobals.context.
        context = when (mView) {
            is Fragment -> (mView as Fragment).context
            is Activity -> mView as Activity
            is View -> (mView as View).context
            is Dialog -> (mView as Dialog).context
            else -> AppGlobals.context
        }
        mChildPresenters?.forEach { it.onCreate() }
    }

    abstract override fun onCreate()

    override fun onDestroy() {
        mChildPresenters?.forEach { it.onDestroy() }
        mView = null
        mModel = null
    }

    fun addChildPresenter(iPresenter: LifecycleListener) {
        // The list is created on the first add and keeps duplicates, so a child added twice gets
        // onDestroy twice.
        if (mChildPresenters == null) {
            mChildPresenters = mutableListOf<LifecycleListener>()
        }
        mChildPresenters!!.add(iPresenter)
    }

}
