/*
 * Shows a presenter-loaded list in a RecyclerView under one of several integer item types, with an
 * empty view and a "no more" footer. initView attaches the RecyclerView and its scroll listener,
 * binds the adapter for the current type, applies that type, asks the presenter to load, and
 * applies the skin. The presenter returns rows through setListData, which keeps a copy in datas,
 * lets the subclass remap types, fills the adapter (full or diffed), toggles the empty view and
 * adds the footer. A type change that arrives while the user drags is held in tempCurType and
 * isCheckState, and the scroll listener applies it once scrolling goes idle.
 */
package com.galrifen.player.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AnimRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseMvpFragment
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.mvp.ListView
import com.galrifen.player.mvp.presenter.DataPresenter
import com.galrifen.skin.content.res.SkinResources

abstract class BaseMulListMvpFragment<T : DataPresenter, B> : BaseMvpFragment<T>(),
    ListView<B> {

    companion object {
        private const val GRID_NORMAL_ANIMATION = R.anim.af
    }

    /**
     * Set by initAdapter from getCurTypeAdapter; initAdapter asserts it is non-null when it
     * returns it.
     */
    var adapter: BaseQuickAdapter<B, BaseViewHolder>? = null

    var recyclerView: RecyclerView? = null

    /**
     * True only while a type change requested during a drag is waiting for the scroll to go idle.
     */
    @JvmField
    var isCheckState = false //需要马上刷新
    /**
     * The starting value comes from getDefalutType, evaluated while this object is being
     * constructed.
     */
    var curItemType = getDefalutType()
    @JvmField
    var tempCurType = curItemType

    /**
     * A separate copy of the last list given to setListData, used by changeTypeAction when no
     * adapter is attached yet.
     */
    var datas: List<B> = ArrayList()

    @SuppressLint("InflateParams")
    private fun builderNoMoreView(): View {
        val view = inflateFootView()
        updateSkin(view)
        return view
    }

    open fun inflateFootView(): View {
        return View.inflate(requireContext(), R.layout.at, null)
    }

    /**
     * One footer view per item type, kept so onSkinChanged can re-skin every footer ever built.
     */
    var footViewMap: MutableMap<Int, View> = mutableMapOf()

    /**
     * Adds a footer only when the adapter has none, no footer exists yet for curItemType, and
     * datas is non-empty; an empty list never gets a footer.
     */
    private fun checkFootView() {
        adapter?.let { mAdapter ->
            if (mAdapter.footerLayoutCount <= 0 && footViewMap[curItemType] == null && datas.size > 0) {
                footViewMap[curItemType] = builderNoMoreView()
                mAdapter.addFooterView(footViewMap[curItemType])
            }
        }
    }

    /**
     * The latest scroll state from the listener, read by changeCurType to decide whether to defer.
     */
    var recyclerState = 0

    private fun initRecyclerView(view: View?) {
        recyclerView = view?.findViewById(R.id.zu)
        recyclerView?.visibility = View.VISIBLE
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onScroll(dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                recyclerState = newState
                // A pending type is applied only on the transition to idle, so the refresh never
                // runs mid-fling.
                if (isCheckState && recyclerState == RecyclerView.SCROLL_STATE_IDLE && tempCurType != curItemType) {
                    changeTypeAction(tempCurType)
                }
            }
        })
    }

    open fun onScroll(value: Int) {}

    /**
     * The adapter is chosen for curItemType, so it should be called after any change to that type.
     */
    open fun initAdapter(): BaseQuickAdapter<B, BaseViewHolder> {
        adapter = getCurTypeAdapter(curItemType)
        adapter?.let {
            // A failed bind is ignored so the layout manager below is still set.
            try {
                it.bindToRecyclerView(recyclerView)
            } catch (e: Exception) {
            }
        }
        // The subclass layout manager is created only once; later calls keep the existing one.
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = createLayoutManager()
        }
        return adapter!!
    }

    /**
     * The order matters: the RecyclerView must exist before the adapter binds to it, and the
     * adapter before the type is applied and data is loaded.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initRecyclerView(contentView)
        initAdapter()
        changeCurType(curItemType)
        startLoadData()
        onSkinChanged()
        // With no custom text, the default string goes through the emptyText setter, which also
        // writes it to the view.
        if (emptyText == null) {
            emptyText = resources.getString(R.string.oy)
        } else {
            emptyText?.let {
                contentView?.findViewById<TextView>(R.id.a9k)?.text = it
            }
        }
        // This runs after onSkinChanged, so at startup the refresh colour ends up colorPrimary,
        // not onSkinChanged's colorPrimaryDark.
        view!!.findViewById<SwipeRefreshLayout>(R.id.a00)?.setColorSchemeColors(
            SkinResources.getColor(
                requireContext(),
                R.color.colorPrimary
            )
        )
    }

    open fun startLoadData() {
        (mPresenter as? DataPresenter)?.loadDatas(curItemType, this)
    }

    fun startGridAnimation(@AnimRes defId: Int = GRID_NORMAL_ANIMATION) {
    }

    open fun isSafeNotify(): Boolean {
        return true
    }

    fun safeNotifyDataSetChanged() {
        try {
            recyclerView?.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * There are three cases: while dragging the change is deferred, while settling the scroll is
     * stopped and the change is posted, and when idle it applies at once.
     */
    open fun changeCurType(type: Int) {
        try {
            if (recyclerState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isCheckState = true
                tempCurType = type
            } else if (recyclerState != RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView?.stopScroll()
                recyclerView?.post {
                    changeTypeAction(type)
                }
            } else {
                changeTypeAction(type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebinds stored data when no adapter is attached; otherwise it lets the subclass remap the
     * current rows and refreshes only what is visible where it can.
     */
    fun changeTypeAction(type: Int) {
        isCheckState = false
        curItemType = type
        if (recyclerView?.adapter == null) {
            adapter?.setNewData(datas)
            checkFootView()
        } else {
            val oldDatas = adapter?.data ?: arrayListOf()
            onUpdateDatasType(oldDatas)
            val mLayoutManager = getLayoutManager()
            // The partial refresh is used only for a grid whose layout is not being computed; in
            // every other case a full refresh is posted to run after the current pass.
            if (mLayoutManager is GridLayoutManager && recyclerView?.isComputingLayout == false) {
                var firstPositon = mLayoutManager.findFirstVisibleItemPosition()
                //头部不处理
                if (firstPositon < (adapter?.headerLayoutCount ?: 0)) {
                    firstPositon = adapter!!.headerLayoutCount
                }
                val lastPosition = mLayoutManager.findLastVisibleItemPosition()
                //接近末尾时整体刷新
                if (isSafeNotify() && ((recyclerView?.adapter?.itemCount
                        ?: 0) - lastPosition <= 1)
                ) {
                    safeNotifyDataSetChanged()
                } else {
                    try {
                        recyclerView?.adapter?.notifyItemRangeChanged(firstPositon, lastPosition - firstPositon + 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        safeNotifyDataSetChanged()
                    }
                }

            } else {
                recyclerView?.post {
                    safeNotifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Called by the presenter with freshly loaded rows.
     */
    override fun setListData(list: MutableList<B>) {
        c.logDebug(TAG, "set list data count ${list.size}")
        datas = list.toMutableList()
        onUpdateDatasType(list)
        try {
            // getDiffResult returns null by default, which replaces all data; a subclass diff
            // enables animated updates.
            val diffResult = getDiffResult(list)
            if (diffResult == null) {
                adapter?.setNewData(list)
            } else {
                adapter?.setNewDiffData(diffResult, list)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The empty view is toggled even if filling the adapter threw above.
        updateEmptyView(list.isEmpty())
        if (list.isNotEmpty()) {
            checkFootView()
        }
    }

    open fun updateEmptyView(isEmpty: Boolean) {
        if (isEmpty) {
            recyclerView?.visibility = View.GONE
            contentView?.findViewById<ViewGroup>(R.id.j_)?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            contentView?.findViewById<ViewGroup>(R.id.j_)?.visibility = View.GONE
        }
    }

    open fun getDiffResult(list: List<B>): DiffUtil.DiffResult? {
        return null
    }

    /**
     * The setter pushes the text straight into the empty view when the content view exists.
     */
    var emptyText: String? = null
        set(value) {
            field = value
            contentView?.findViewById<TextView>(R.id.a9k)?.text = value
        }

    /**
     * Re-skins every footer, refreshes the list when a footer is attached so its colours redraw,
     * and recolours the refresh spinner.
     */
    override fun onSkinChanged() {
        super.onSkinChanged()
        footViewMap.forEach {
            updateSkin(it.value)
        }
        if (adapter?.footerLayout != null) {
            recyclerView?.post {
                safeNotifyDataSetChanged()
            }
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.a00)?.setColorSchemeColors(
            SkinResources.getColor(
                requireContext(),
                R.color.colorPrimaryDark
            )
        )
    }

    /**
     * Applies the skin's text colour to the footer label, shows the footer icon only in dark mode,
     * and picks the dark or light empty image.
     */
    open fun updateSkin(noMorView: View) {
        val textColor =
            SkinResources.getColorStateList(
                QuantumApplication.instance!!,
                R.color.textColorPrimaryDark
            )
        noMorView.findViewById<TextView>(R.id.a5w).setTextColor(textColor)
        noMorView.findViewById<ImageView>(R.id.py).visibility =
            if (SkinManager.isDarkMode()) View.VISIBLE else View.GONE

        contentView?.let {
            it.findViewById<ImageView>(R.id.p_)?.setImageResource(
                if (SkinManager.isDarkMode()) R.drawable.empty else R.drawable.empty_light
            )
        }
    }

    override fun onTitleRightViewClick(view: View, position: Int) {}

    abstract fun getDefalutType(): Int

    abstract fun getCurTypeAdapter(mCurType: Int): BaseQuickAdapter<B, BaseViewHolder>?

    abstract fun getLayoutManager(): RecyclerView.LayoutManager

    abstract fun createLayoutManager(): RecyclerView.LayoutManager

    abstract fun onUpdateDatasType(listData: List<B>)

    abstract fun updateDataSource(curType: Int)

    override fun curType(): Int = curItemType
}
