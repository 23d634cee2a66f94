/*
 * Adds every fragment in fragmentList to one container and keeps only the one at position visible,
 * swapping the visible child when position changes after attachment. fragmentList must be set
 * before initView runs, because only initView adds the children.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseFragment

/***
 * 隐藏类型的页面，按位置切换显示对应的子页面
 */
class NotDisplayedTypeFragment : BaseFragment() {
    var fragmentList: List<NotDisplayListFragment<*, *>> = emptyList()
        set(value) {
            field = value
        }

    /**
     * Changing position re-runs the hide/show transaction only while the fragment has a context;
     * setting the same value does nothing.
     */
    var position: Int = 0
        set(value) {
            if (field != value) {
                field = value
                if (context != null) {
                    updateShowingFragment()
                }
            }
        }


    override fun getLayoutId(): Int {
        return R.layout.mw
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (fragmentList.isNotEmpty()) {
            childFragmentManager.beginTransaction().apply {
                for (fragment in fragmentList) {
                    add(R.id.k7, fragment)
                }
            }.also { it.commit() }

            updateShowingFragment()
        }
    }

    override fun onTitleRightViewClick(v: View, key: Int) {

    }

    private fun updateShowingFragment() {
        // A position at or past the list size leaves visibility unchanged; for example, position 3
        // with two fragments shows no change.
        if (position < fragmentList.size) {
            childFragmentManager.beginTransaction().apply {
                for (fragment in fragmentList) {
                    hide(fragment)
                }
                show(fragmentList[position])
            }.also {
                it.commit()
            }
        }
    }

    companion object {

    }


}
