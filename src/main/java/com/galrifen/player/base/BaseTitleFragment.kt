package com.galrifen.player.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.widget.SkinCompatToolbarContainer

abstract class BaseTitleFragment : BaseFragment() {

    private var mContentLayout: FrameLayout? = null

    override fun getLayoutId(): Int
        = R.layout.eg

    override fun initView(savedInstanceState: Bundle?) {
        // Any previous children of the frame are dropped, then contentLayoutId is inflated into
        // it.
        mContentLayout = view!!.findViewById(R.id.s0)
        mContentLayout?.apply { 
            removeAllViews()
            View.inflate(this@BaseTitleFragment.context, getContentLayoutId(), mContentLayout)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView inflates the content that child fragments go into. A page that comes back from the
        // back stack with child fragments runs it now: androidx.fragment 1.3 gives them their views
        // right after this.
        if (childFragmentManager.fragments.isNotEmpty()) onActivityCreated(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This must be set before super.onActivityCreated, which adds the toolbar to
        // toolbarContainer.
        toolbarContainer = view!!.findViewById<SkinCompatToolbarContainer>(R.id.fn)
        super.onActivityCreated(savedInstanceState)
    }

    override var toolbarContainer: ViewGroup? = null

    abstract fun getContentLayoutId(): Int

    override fun onTitleRightViewClick(view: View, id: Int) = Unit
}
