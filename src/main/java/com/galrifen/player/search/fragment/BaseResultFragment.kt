/*
 * Serves as the base for search result tabs that share one layout and one view model search call.
 * initView restores any saved search key and repeats its search. It then lets the subclass bind
 * its result handling and wraps the list in a placeholder view that starts in the empty state.
 * requestSearch stores a new key and asks for results of the subclass's mType. onSaveInstanceState
 * saves the key so a recreated fragment searches again.
 */
package com.galrifen.player.search.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.search.viewmodel.SearchResultVideoModel
import com.galrifen.player.ui.widget.PlaceholderStateView

abstract class BaseResultFragment<T : SearchResultVideoModel> : BaseVMFragment<T>() {

    var mStateLayoutContainer: PlaceholderStateView? = null
    var mSearchKey = ""

    companion object {
        private const val KEY_SEARCH_KEY = "search_key"
    }

    abstract val mType: Int

    abstract fun bindSearchResultEvent()

    override fun initView(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // onSaveInstanceState writes this key, so restored state carries it; the search is
            // repeated for the restored key.
            mSearchKey = savedInstanceState.getString(KEY_SEARCH_KEY)!!
            vm().requestSearch(mSearchKey, mType)
        }

        bindSearchResultEvent()

        if (mStateLayoutContainer == null) {
            // Built only once per fragment instance and attached to the list found in the current
            // view.
            mStateLayoutContainer = PlaceholderStateView(context!!, view!!.findViewById<RecyclerView>(R.id.zu))
        }
        mStateLayoutContainer?.showEmpty(true)
        mStateLayoutContainer?.emptyIconRes = R.drawable.xe
        mStateLayoutContainer?.setEmptyText(getString(R.string.ou))
    }

    override fun getLayoutId() = R.layout.f1

    override fun onTitleRightViewClick(view: View, viewId: Int) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SEARCH_KEY, mSearchKey)
    }

    open fun requestSearch(searchKey: String) {
        // Resets to the empty state before each request; the subclass's result handler then
        // switches to content or error.
        mStateLayoutContainer?.showEmpty(true)
        mSearchKey = searchKey
        vm().requestSearch(mSearchKey, mType)
    }
}
