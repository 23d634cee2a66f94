/*
 * Shows a four-page swipeable guide whose images come from a remote resource bundle, with a single
 * button that steps through the pages. Selecting a page, by swipe or by button, updates the button
 * label, the body text and the title visibility from lists indexed by page position, and logs a
 * page-view event. A button click logs its own event, then either advances one page or, on the
 * last page, navigates up and leaves the guide. The view getters call requireView, so they only
 * work between view creation and destruction.
 */
package com.galrifen.player.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.remoteres.RemoteResource
import com.galrifen.player.ui.views.SoulView
import com.galrifen.player.ui.views.indicator.CircleIndicator
import com.galrifen.player.utils.EventTracker

class BrowserGuideFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.eh
    }

    override fun onTitleRightViewClick(v: View, type: Int) {
    }

    /**
     * Resolved once when the fragment is constructed; the adapter uses it to load every page image
     * by file name.
     */
    val remoteResource: RemoteResource = RemoteResManager.getResource("download_guide")

    /**
     * Indexed by page position, so this list and contentList must hold one entry per adapter item
     * (four here), or onPageSelected throws for a position past the end.
     */
    val btnTextList = listOf(
        AppGlobals.context.getString(R.string.dl),
        AppGlobals.context.getString(R.string.dk),
        AppGlobals.context.getString(R.string.dj),
        AppGlobals.context.getString(R.string.dm)
    )

    val contentList = listOf(
        AppGlobals.context.getString(R.string.dh),
        AppGlobals.context.getString(R.string.dg),
        AppGlobals.context.getString(R.string.df),
        AppGlobals.context.getString(R.string.di)
    )

    // Views of the inflated layout, looked up on each access
    private val viewpager: ViewPager2
        get() = requireView().findViewById(R.id.ae6)

    private val indicator: CircleIndicator
        get() = requireView().findViewById(R.id.no)

    private val btnNext: Button
        get() = requireView().findViewById(R.id.dg)

    private val tvContent: TextView
        get() = requireView().findViewById(R.id.a8q)

    private val tvGuideTitle: TextView
        get() = requireView().findViewById(R.id.a_2)

    private val soulView: SoulView
        get() = requireView().findViewById(R.id.a3d)

    override fun initView(saveInstanceState: Bundle?) {
        viewpager.adapter = GuideAdapter(
            mutableListOf(
                "parse_guide_1.webp",
                "parse_guide_2.webp",
                "parse_guide_3.webp",
                "parse_guide_4.webp"
            )
        )
        indicator.setViewPager(viewpager)

        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                btnNext.text = btnTextList[position]
                tvContent.text = contentList[position]
                tvGuideTitle.visibility =
                    if (position == (viewpager.adapter?.itemCount ?: 0) - 1) View.INVISIBLE else View.VISIBLE
                val actionName = when (position) {
                    0 -> "learn_next"
                    1 -> "learn_gotit"
                    2 -> "learn_good"
                    3 -> "learn_start"
                    else -> ""
                }
                // The same position-to-action mapping as the click handler, logged under a
                // different event name; positions past 3 log an empty action.
                EventTracker.getInstance().logEvent("page_view", "act", actionName)
            }
        })

        btnNext.setOnClickListener {
            val actionName = when (viewpager.currentItem) {
                0 -> "learn_next"
                1 -> "learn_gotit"
                2 -> "learn_good"
                3 -> "learn_start"
                else -> ""
            }

            EventTracker.getInstance()
                .logEvent("socialapp_homepage_action", "page", actionName)
            // For example, on page 2 of four, 2 < 3 advances to page 3; clicking on page 3 closes
            // the guide instead.
            if (viewpager.currentItem < (viewpager.adapter?.itemCount ?: 0) - 1) {
                viewpager.currentItem = ++viewpager.currentItem
            } else {
                findNavController().navigateUp()
            }
        }

        btnNext.background = DrawableUtils.createRippleBackground(
            b.dpToPx(4),
            resources.getColor(
                R.color.colorPrimary
            )
        )

        soulView.fleshView = viewpager
    }

    /**
     * Inner so convert can reach the fragment's remoteResource.
     */
    inner class GuideAdapter(datas: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.ae, datas
    ) {

        override fun convert(helper: BaseViewHolder, item: String) {
            // The image loads only when the item layout has this view.
            helper.getView<ImageView>(R.id.mp)?.let {
                remoteResource.loadImage(it, item)
            }
        }
    }
}
