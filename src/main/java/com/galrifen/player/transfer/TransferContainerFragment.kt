/*
 * Hosts a nested navigation graph whose start screen the caller chooses. createArgs packs the
 * destination id and any extra arguments into one Bundle. initView reads that Bundle back,
 * inflates the graph, replaces its start destination and passes the same Bundle to the graph as
 * start arguments. Back presses are claimed here, and each one is followed by a rating prompt.
 */
package com.galrifen.player.transfer

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.navigation.fragment.NavHostFragment
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.ui.dialog.RateGuideDialog

class TransferContainerFragment : BaseFragment() {

    companion object {
        /**
         * The extras are merged after the id is written, so an extra Bundle that also holds
         * "startDestination" overrides the chosen id.
         */
        fun createArgs(
            @IdRes startDestination: Int = R.id.ar9,
            arg: Bundle? = null
        ): Bundle {
            return Bundle().apply {
                putInt("startDestination", startDestination)
                arg?.let {
                    putAll(it)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.mu

    override fun initView(savedInstanceState: Bundle?) {
        (this.childFragmentManager.findFragmentById(R.id.wr) as NavHostFragment?)?.let {
            val startDestination = requireArguments().getInt("startDestination", R.id.ar9)
            val navController = it.navController
            val inflater = navController.navInflater
            val graph =
                inflater.inflate(R.navigation.e)
                    .apply {
                        // The start destination is replaced on the inflated graph before setGraph,
                        // so the host opens at the caller's choice rather than the graph's own
                        // default.
                        this.startDestination = startDestination
                    }
            try {
                // The whole arguments Bundle, including the "startDestination" entry itself, is
                // handed to the first screen as its arguments.
                it.navController.setGraph(graph, requireArguments())
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    override fun needHandleBackPressed(): Boolean = true

    override fun onBackPressed() {
        // The base back handling runs first, and the rating prompt is requested after it.
        super.onBackPressed()
        RateGuideDialog.show(
            requireContext(),
            "rate_transfer"
        )
    }

    override fun onTitleRightViewClick(v: View, id: Int) {
    }

}
