/*
 * Wraps every page in a shared layout that holds a toolbar container and a content frame. init
 * adds a CommonToolBar when the container is found, then initView fills the frame with
 * contentLayoutId and hides the action bar. Content set later, by view or by layout id, replaces
 * the frame's children instead of the whole window. It is dropped if the frame has not been looked
 * up yet.
 */
package com.galrifen.player.base

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.widget.SkinCompatToolbarContainer
import com.galrifen.player.ui.widget.toolbar.CommonToolBar
import com.galrifen.player.ui.widget.toolbar.ToolbarListener

abstract class BaseTitleActivity : BaseActivity(), ToolbarListener {

    companion object

    private var mContentLayout: FrameLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.a3
    }

    override fun init() {

        if (getToolbarContainer() != null) {
            toolBar = CommonToolBar(this)
            toolBar.toolBarCallback = this
            getToolbarContainer()!!.addView(toolBar)
        }

        initView()

        initEvent()
    }

    override fun getToolbarContainer(): ViewGroup? =
        findViewById<SkinCompatToolbarContainer>(R.id.fn)

    override fun initView() {
        mContentLayout = findViewById(R.id.s0)
        setMainView(contentLayoutId)
        supportActionBar?.hide()
    }

    abstract val contentLayoutId: Int

    override fun onTitleRightViewClick(view: View, id: Int) = Unit

    override fun setContentView(view: View) {
        if (mContentLayout != null) {
            mContentLayout!!.removeAllViews()
            mContentLayout!!.addView(view)
            // Stands in for the notification the platform's setContentView sends after content
            // changes.
            onContentChanged()
        }
    }

    fun setMainView(layoutId: Int) {
        if (mContentLayout != null) {
            mContentLayout!!.removeAllViews()
            View.inflate(this, layoutId, mContentLayout!!)
            onContentChanged()
        }
    }
}
