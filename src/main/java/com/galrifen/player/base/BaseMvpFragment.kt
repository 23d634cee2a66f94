/*
 * Adds a presenter whose life follows the fragment's view: it is made and started in
 * onViewCreated, then stopped and dropped in onDestroyView before the base teardown. LoadingView
 * calls map to one lazily built dialog and to toasts.
 */
package com.galrifen.player.base

import android.os.Bundle
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.mvp.LifecycleListener
import com.galrifen.player.mvp.LoadingView

abstract class BaseMvpFragment<T : LifecycleListener> : BaseFragment(), LoadingView {

    var mPresenter: T? = null

    /**
     * Built on the first showLoading, so requireActivity is only called once the fragment is in
     * use.
     */
    val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireActivity(), resources.getString(R.string.m0))
    }

    abstract fun newPresenter(): T?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPresenter = newPresenter()
        mPresenter?.onCreate()
    }

    override fun onDestroyView() {
        mPresenter?.onDestroy()
        mPresenter = null
        super.onDestroyView()
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    override fun showMessage(message: String) {
        ToastUtils.showToast(message)
    }

    override fun onTitleRightViewClick(view: View, id: Int) {
    }
}
