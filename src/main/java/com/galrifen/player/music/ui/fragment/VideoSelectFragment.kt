/*
 * Sets up a single-page video picker that reads its source, external flag and title from the
 * arguments, then hosts one VideoSelectListFragment in the pager with the tab strip hidden. Its
 * analytics origin is passed on to that child and decides whether an extra converter event is
 * logged.
 */
package com.galrifen.player.music.ui.fragment

import android.os.Bundle
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.player.ui.adapter.ViewPagerFragmentAdapter
import com.galrifen.player.ui.fragment.CommonVideoListFragment
import com.galrifen.player.ui.widget.RtlViewPager
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.design.SkinMaterialTabLayout

class VideoSelectFragment : CommonVideoListFragment() {

	companion object

	private val mAnalyticsFrom by lazy {
		// Read lazily; requireArguments throws when the fragment has no arguments, and a missing
		// key yields an empty string.
		requireArguments().getString("ana_from", "")
	}

	override fun initExtractParams() {
		// A missing arguments bundle gives source 1, while a bundle without "from" gives 0 from
		// getInt.
		dataSourceFrom = arguments?.getInt("from") ?: 1
		isExternal = arguments?.getBoolean("is_external") ?: false
		toolBarTitle = arguments?.getString("title") ?: ""
	}

	override fun initFragment() {
		val fragment = VideoSelectListFragment()
		fragment.arguments = Bundle().apply {
			putString("ana_from", mAnalyticsFrom)
			putInt("data_source_from", dataSourceFrom)
			// The child receives the title under folder_name and the source under
			// data_source_from.
			putString("folder_name", toolBarTitle)
			putBoolean("is_external", isExternal)
		}
		videoListFragment = fragment
		viewPagerAdapter = ViewPagerFragmentAdapter(childFragmentManager, 1).apply {
			addFragment(videoListFragment!!, requireContext().getString(R.string.a4f))
		}
		view!!.findViewById<SkinMaterialTabLayout>(R.id.a58).visibility = View.GONE
		view!!.findViewById<RtlViewPager>(R.id.adm).adapter = viewPagerAdapter
	}

	override fun initData(bundle: Bundle?) {
		AnalyticsHelper.getInstance().recordEvent(
			"page_view", "page", "select_video"
		)
		videoListFragment?.let {
			it.page = "select_video"
			it.emptyText = resources.getString(R.string.oy)
		}

	}

	override fun initView(bundle: Bundle?) {
		super.initView(bundle)
		if (mAnalyticsFrom.contains("mp3_convert")) {
			EventTracker.getInstance()
				.logEventPairs("mp3_converter", "page", "select_video", "from", mAnalyticsFrom)
		}
		toolBar.setTitle("Select Video")
		view!!.findViewById<SkinMaterialTabLayout>(R.id.a58).visibility = View.GONE
	}


}
