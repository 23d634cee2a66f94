/*
 * Toggles the checkbox inside a clicked list row, acting as a BaseQuickAdapter item click
 * listener. The two shared instances run identical code; a branch value other than 0 or 1 throws
 * NullPointerException on the first click.
 */
package com.galrifen.player.mvp.presenter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R

class CheckBoxToggleListener(private val branch: Int) : BaseQuickAdapter.OnItemClickListener {
    companion object {
        val CheckToggle = CheckBoxToggleListener(0)

        val CheckToggleAlt = CheckBoxToggleListener(1)
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        pos: Int
    ) {
        when (branch) {
            0 -> {
                val cb = view.findViewById<CheckBox>(R.id.qm)
                // With a safe-call assignment, a row lacking the checkbox skips both the read of
                // isChecked and the write.
                cb?.isChecked = !cb.isChecked
            }
            1 -> {
                val cb = view.findViewById<CheckBox>(R.id.qm)
                cb?.isChecked = !cb.isChecked
            }
            else -> throw kotlin.NullPointerException()
        }
    }
}
