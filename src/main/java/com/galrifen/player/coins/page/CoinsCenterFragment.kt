/*
 * Hosts a paged coins center whose ViewPager2 shows games, tasks and shop pages when the remote
 * game_center config returns data, or only tasks and shop when it does not. configGame() is asked
 * again by the adapter, the tab setup and the start-index logic, so all three agree on whether
 * page 0 is games. Tab clicks set the pager's current item, and a PageSelectedCallback marks the
 * tab whose key matches the selected position. onCreate refills lives on a new day, starts a
 * network request and observes LiveData that moves the pager or updates a completed-task badge.
 */
package com.galrifen.player.coins.page

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.player.coins.base.BaseFragment
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.manager.TaskManager
import com.galrifen.player.coins.net.NetRequestTask
import com.galrifen.player.coins.page.game.GamesFragment
import com.galrifen.player.coins.page.shop.ShopFragment
import com.galrifen.player.coins.page.task.TaskFragment
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.util.SpUtils
import com.galrifen.player.coins.views.DataDisplayView
import com.galrifen.recg.CheckUtils
import com.galrifen.recg.RemoteConfig

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
class CoinsCenterFragment : BaseFragment<AndroidViewModel>() {
    companion object

    class PageTabClickListener(
        private val index: Int, private val fragment: CoinsCenterFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.contentPage?.currentItem = index
        }
    }

    inner class PageAdapter(fragment: Fragment, val from: String) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            // Three pages with games, otherwise two, matching the branches in createFragment.
            return if (configGame()) 3 else 2
        }

        override fun createFragment(position: Int): Fragment {
            return if (configGame()) {
                when (position) {
                    0 -> GamesFragment(from)
                    1 -> TaskFragment(from)
                    else -> ShopFragment(from)
                }
            } else {
                when (position) {
                    0 -> TaskFragment(from)
                    else -> ShopFragment(from)
                }
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.mr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lives are topped up to 10 only when the stored last-consume time is not today and fewer
        // than 10 remain, so a count of 10 or more is never lowered.
        if (!CoinsUtils.isSameDay(SpUtils.get("last_consume_life_time", 0L)) && CoinManager.lifeCount < 10) {
            CoinManager.setLife(10)
        }

        // Launch the network request coroutine
        MainScope().launch(block = NetRequestTask(null))

        CoinsUtils.coinsLiveData.observe(this, Observer {
            // Values outside 0..2 are ignored, and while there is no view contentPage is null, so
            // the value is dropped.
            if (it in 0..2) {
                contentPage?.setCurrentItem(it, false)
            }
        })
        CoinsUtils.getCoinsCenter().reset()


        // An empty list hides the badge, and any other list shows its size, for example 3
        // completed tasks shows "3".
        TaskManager.completedTasks.observe(this, Observer {
            it.takeIf { it.isNotEmpty() }?.let {
                view!!.findViewById<TextView>(R.id.au0).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.au0).text = it.size.toString()
            } ?: run {
                view!!.findViewById<TextView>(R.id.au0).visibility = View.GONE

            }
        })
    }

    /**
     * Looked up from the fragment's view on every access, so it is null before the view exists and
     * after it is destroyed.
     */
    private val contentPage: ViewPager2?
        get() {
            return view?.findViewById(R.id.agw)
        }
    private var onPageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Pad the root view below the status bar
        var statusBarHeight = 0
        val resources = resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // If the system dimen is not found, the top padding stays 0.
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelOffset(resourceId)
        }
        view.setPadding(
            view.paddingLeft, statusBarHeight, view.paddingRight, view.paddingBottom
        )
        // The adapter is attached after a 300 ms delay, and the null check skips all of it if the
        // view is gone by then.
        contentPage!!.postDelayed({
            if (contentPage == null) return@postDelayed

            // Falls back to "icon" both when the key is missing and when there are no arguments.
            val from = arguments?.getString("from", "icon") ?: "icon"
            contentPage!!.adapter = PageAdapter(this, from)
            contentPage!!.offscreenPageLimit = 2

            // The index counts pages in the three-page layout, so without games it is shifted down
            // by one, for example index 2 (shop) becomes 1.
            arguments?.getInt("index")?.let {
                contentPage!!.setCurrentItem(
                    if (configGame()) {
                        it
                    } else {
                        it - 1
                    }, false
                )
            }
            // The pager starts 20% of its height lower and fully transparent, then slides up and
            // fades in over 300 ms.
            contentPage!!.translationY = contentPage!!.height.toFloat() * 0.2f
            contentPage!!.alpha = 0f

            contentPage!!.animate().translationY(0f).alpha(1f).setDuration(300L)
                .setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f))
                .start()
        }, 300L)
        this.view!!.findViewById<DataDisplayView>(R.id.agz).bindData(this, this)
    }

    fun configGame(): Boolean {
        // RemoteConfig must be initialized first, and games are enabled when getAll() on the
        // game_config entry is non-null.
        CheckUtils.checkState(RemoteConfig.initialized, "please call init method first")
        return RemoteConfig.getConfig("game_center", "game_config").getAll() != null
    }

    override fun initEvent() {
        val titleBack = view!!.findViewById<AppCompatImageView>(R.id.afv)
        titleBack.setOnSafeClickListener {
            onBackPressed()
        }
        // Map keys are page positions, so without games the games tab is hidden and the task and
        // shop tabs take positions 0 and 1.
        val tabMap = if (configGame()) mapOf(
            Pair(
                0, view!!.findViewById<LinearLayout>(R.id.aju)
            ), Pair(
                1, view!!.findViewById<LinearLayout>(R.id.ajw)
            ), Pair(
                2, view!!.findViewById<LinearLayout>(R.id.ajv)
            )
        )
        else {
            view!!.findViewById<LinearLayout>(R.id.aju).visibility = View.GONE
            mapOf(
                Pair(
                    0, view!!.findViewById<LinearLayout>(R.id.ajw)
                ), Pair(
                    1, view!!.findViewById<LinearLayout>(R.id.ajv)
                )
            )
        }
        tabMap.forEach {
            it.value.setOnClickListener(PageTabClickListener(it.key, this))
        }

        // On each page selection, every tab is visited and only the tab whose key equals the new
        // position is marked selected.
        onPageChangeCallback = PageSelectedCallback {
            tabMap.forEach { entry ->
                changeItemSelected(entry.value, entry.key == it)
            }
        }
        contentPage!!.registerOnPageChangeCallback(onPageChangeCallback!!)
    }


    /**
     * Selection is set on the container's children rather than on the container itself.
     */
    fun changeItemSelected(window: ViewGroup, selected: Boolean) {
        window.children.forEach {
            it.isSelected = selected
        }
    }


    /**
     * Back navigation detaches this page from the coins center.
     */
    override fun onBackPressed() {
        CoinsUtils.getCoinsCenter().detachPage(this)
    }

    override fun onBackPressedEnable(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        onPageChangeCallback?.let {
            // The view may already be gone at this point
            view?.findViewById<ViewPager2>(R.id.agw)?.unregisterOnPageChangeCallback(it)
        }
    }

}
