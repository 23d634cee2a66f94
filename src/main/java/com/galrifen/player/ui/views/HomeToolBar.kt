/*
 * A home-screen toolbar view that inflates its layout, wires the search, downloads and (in dev
 * mode only) debug buttons, and shows a promotional entry (R.id.aep) with a count badge
 * (R.id.au0), a download count badge (R.id.a9d) and a subscription badge (R.id.r5).
 * refreshActiveEntry reads the app_ui/home_activity config to size, style and wire the entry. It
 * keeps the entry hidden until the turntable resource exists, and remoteResListener shows it again
 * after that resource downloads. While attached, the view listens to EventBus, to config updates
 * and to two LiveData sources, so onAttachedToWindow and onDetachedFromWindow must stay paired
 * because observeForever observers are never removed automatically. luckySpinActive is shared
 * between refreshActiveEntry and refreshVipBadge so that paid users lose the entry.
 */
package com.galrifen.player.ui.views

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.AppConstants
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.coins.bean.TaskDetail
import com.galrifen.player.coins.manager.TaskManager
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.ui.fragment.DownloadsFragment
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.publish.ConfigFunction
import com.galrifen.recg.publish.PublishEventListener
import com.galrifen.recg.publish.RecgFacade
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

class HomeToolBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val logTag: String = "HomeToolBar"

    /**
     * Tab origin: 0 gives "video" as the analytics item_name and click_video_search as the search
     * event, and any other value gives "audio"; AppConstants.HomeTab.MUSIC and
     * AppConstants.HomeTab.ME select their own search event names.
     */
    private var from: Int = 0

    fun getFrom(): Int = from

    fun setFrom(from: Int) {
        this.from = from
    }

    /** VIP 订阅状态变化时的回调 */
    var vipChangeCallback: (() -> Unit)? = null

    /** 活跃入口是否指向金币中心（幸运转盘） */
    private var luckySpinActive = false

    /**
     * Every refreshActiveEntry call that gets past activity_visible overwrites this value, so a
     * value set here lasts only until the next refresh.
     */
    fun setLuckySpinActive(luckySpinActive: Boolean) {
        this.luckySpinActive = luckySpinActive
    }

    /**
     * Lets the observer skip rewriting the badge text when the size is unchanged. It is not reset
     * when the list empties, so a count of 3 → 0 → 3 leaves the earlier "3" text in place, which
     * is still correct.
     */
    private var lastDownloadCount: Int = 0

    /** 远程资源下载完成后，按配置决定是否显示活跃入口 */
    private val remoteResListener: (Boolean) -> Unit = { success ->
        if (success) {
            // Only activity_visible is read again after a successful download. On failure the
            // entry stays GONE as refreshActiveEntry left it, and the au0 badge is not touched
            // here.
            Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
            findViewById<ActiveImageView>(R.id.aep).visibility =
                if (RemoteConfig.instance.getConfig("app_ui", "home_activity")
                        .getBoolean("activity_visible", true)
                ) View.VISIBLE else View.GONE
        }
    }

    /** 远程配置更新回调 */
    private val updateListener: PublishEventListener = object : PublishEventListener {
        override fun onEvent(sectionKey: String, functionKey: String, function: ConfigFunction) {
            c.logInfo(logTag, "onUpdate")
            // Any update to the app_ui/home_activity section reruns the whole refresh, which
            // resizes, restyles and rewires the entry.
            refreshActiveEntry()
        }
    }

    /** 下载任务数 LiveData 观察者（持有引用，方便 remove） */
    private val downloadCountObserver = Observer<List<TaskInfo>> { list ->
        if (list.isEmpty()) {
            // Visibility is written only when it actually changes, both here and in the non-empty
            // branch.
            if (findViewById<TextView>(R.id.a9d).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.a9d).visibility = View.GONE
            }
        } else {
            if (findViewById<TextView>(R.id.a9d).visibility == View.GONE) {
                findViewById<TextView>(R.id.a9d).visibility = View.VISIBLE
            }
            // Example: a list of 4 tasks after 2 sets the text to "4" and stores 4, and a later
            // emission that is still 4 leaves the text alone.
            if (lastDownloadCount != list.size) {
                findViewById<TextView>(R.id.a9d).text = list.size.toString()
                lastDownloadCount = list.size
            }
        }
    }

    /** 金币任务列表 LiveData 观察者（入口可见时显示未读数） */
    private val coinsObserver = Observer<List<TaskDetail>> {list ->
        (if (list.isEmpty() || findViewById<ActiveImageView>(R.id.aep).visibility != View.VISIBLE) null else list)?.let {
            findViewById<TextView>(R.id.au0).visibility = View.VISIBLE
            findViewById<TextView>(R.id.au0).text = it.size.toString()
        } ?: let {
            findViewById<TextView>(R.id.au0).visibility = View.GONE
        }
    }

    init {
        this.setFitsSystemWindows(true)

        // Passing this as the root attaches the inflated children directly, so the findViewById
        // calls below resolve against this view.
        LayoutInflater.from(context).inflate(R.layout.gw, this)
        this.setGravity(Gravity.CENTER_VERTICAL)
        findViewById<SkinColorFilterImageView>(R.id.ql).setOnClickListener(
            ToolBarClickListener(0, this)
        )
        findViewById<SkinColorFilterImageView>(R.id.p8).setOnClickListener(
            ToolBarClickListener(1, this)
        )
        // The debug shortcut is attached only in dev mode and corresponds to index 2 of
        // ToolBarClickListener.
        if (DevModeUtils.isDevMode()) {
            findViewById<ImageView>(R.id.ivIcon).setOnClickListener(ToolBarClickListener(2, this))
        }

        // refreshVipBadge runs before refreshActiveEntry, so at construction its paid-access hide
        // check still sees luckySpinActive as false; refreshActiveEntry then applies that hide
        // itself.
        refreshVipBadge()
        refreshActiveEntry()
    }

    /** 记录今天已点击过该图标（图标 hashCode 与点击时间戳） */
    fun setActiveTodayClick(iconUrl: String) {
        // The value is stored as "<hash>|<millis>", and refreshActiveEntry parses it back to
        // decide whether this icon's animation was already dismissed today.
        AudioPreferences.instance.putString2(
            "home_top_active_click_value",
            "${iconUrl.hashCode()}|${System.currentTimeMillis()}"
        )
    }

    /**
     * 刷新活跃入口的显示状态与样式。
     *
     * 从远程配置拉取运营配置，决定 ActiveImageView（首页顶部运营入口）的可见性、
     * 图标URL、尺寸与点击行为。
     *
     * 配置字段：
     * - activity_visible : 入口是否展示（默认 true）
     * - activity_url     : 点击跳转的 deep link（默认 playit://playerv2/page?url=${id(action_to_coins_center)}）
     * - icon_url         : 运营入口图标 SVGA 地址（为空则隐藏入口；luckySpinActive 且用户付费时一并隐藏）
     * - icon_height      : dp → 图标高度（默认 32dp）
     * - icon_width       : dp → 图标宽度（默认 80dp）
     * - icon_colorful    : 布尔 → 是否彩色渲染（默认 false，即 autoFilterLightColor=true）
     * - stoppable        : 布尔 → 是否支持点击后停止动画（默认 true）
     *
     * 资源未下载时自动触发下载，下载完成回调 remoteResListener 再按配置显示入口。
     */
    fun refreshActiveEntry() {
        Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
        val cfg = RemoteConfig.instance.getConfig("app_ui", "home_activity")

        if (cfg.getBoolean("activity_visible", true)) {
            // The default target ends with the entry name of R.id.action_to_coins_center, so when
            // no URL is configured luckySpinActive becomes true.
            val jumpTarget = cfg.getString("activity_url", "playit://playerv2/page?url=${resources.getResourceEntryName(R.id.action_to_coins_center)}")
            val iconUrl =
                cfg.getString("icon_url", "https://static-res.media-player.example/client/res/img/top_bar_lucky_spin.svga")
            val stoppable = cfg.getBoolean("stoppable", true)
            luckySpinActive = jumpTarget.contains("action_to_coins_center")

            // Example: a paid user with the default coins-center target hides both views and
            // returns before any styling, click wiring or resource download happens.
            if (iconUrl.isEmpty() || (luckySpinActive && BillingManager.getInstance().hasPaidAccess())) {
                this@HomeToolBar.findViewById<ActiveImageView>(R.id.aep).visibility = View.GONE
                this@HomeToolBar.findViewById<TextView>(R.id.au0).visibility = View.GONE
                return
            }

            Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
            val iconHeight = RemoteConfig.instance.getConfig("app_ui", "home_activity").getInt("icon_height", 32)
            Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
            val iconWidth = RemoteConfig.instance.getConfig("app_ui", "home_activity").getInt("icon_width", 80)
            Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
            val colorful = RemoteConfig.instance.getConfig("app_ui", "home_activity").getBoolean("icon_colorful", false)

            this@HomeToolBar.findViewById<ActiveImageView>(R.id.aep).apply {
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // A nonzero configured size goes through b.dpToPx, while 0 falls back to the
                    // R.dimen.ro offset; width and height are handled separately.
                    width = if (iconWidth != 0) {
                        b.dpToPx(context, iconWidth.toFloat())
                    } else {
                        resources.getDimensionPixelOffset(R.dimen.ro)
                    }
                    height = if (iconHeight != 0) {
                        b.dpToPx(context, iconHeight.toFloat())
                    } else {
                        resources.getDimensionPixelOffset(R.dimen.ro)
                    }
                    marginStart = resources.getDimensionPixelOffset(R.dimen.u2)
                    marginEnd = resources.getDimensionPixelOffset(R.dimen.u2)
                }
                // Needed so that the changed layout params take effect.
                requestLayout()
                // When icon_colorful is true, automatic light-color filtering is turned off.
                autoFilterLightColor = !colorful
                // The lambda passed to loadImage records an impression that carries the jump
                // target and the from-based item_name.
                loadImage(iconUrl) {
                    AnalyticsHelper.getInstance()
                        .recordEvents(
                            "OM_manager_action",
                            "act", "imp",
                            "source_path", jumpTarget,
                            "type", "1",
                            "item_name", if (from == 0) "video" else "audio"
                        )
                }
                // Animation is on unless stoppable is set and the stored click matches today for
                // this URL. Example: stored "<hash of iconUrl>|<millis of today>" with stoppable
                // true gives animEnable false, and with stoppable false gives true.
                animEnable = !stoppable || AudioPreferences.instance.getStringOrDefault(
                    "home_top_active_click_value", null
                ).let { value ->
                    if (value.isEmpty()) {
                        false
                    } else {
                        // A match needs exactly two parts, a parsable int equal to
                        // iconUrl.hashCode() and a parsable long; any parse failure counts as not
                        // clicked.
                        val s = value.split("|")
                        s.getOrNull(0)?.toIntOrNull()?.let { hashCode ->
                            if (hashCode == iconUrl.hashCode() && s.size == 2) {
                                s.getOrNull(1)?.toLongOrNull()?.let { time ->
                                    Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().apply {
                                        timeInMillis = time
                                    }.get(Calendar.DAY_OF_YEAR)
                                }
                            } else {
                                false
                            }
                        } ?: false
                    }
                }.not()
                setOnClickListener {
                    // Nothing happens when no activity is found. If the deep link fails to parse,
                    // there is no navigation, but the click event is still recorded.
                    b.getAppCompatActivity(this@HomeToolBar.context)?.let { activity ->
                        DeepLinkHelper.parseDeepLink(Uri.parse(jumpTarget), "home_activity")?.let {
                            DeepLinkHelper.handleDeepLink(activity, it, null)
                        }
                        AnalyticsHelper.getInstance()
                            .recordEvents(
                                "OM_manager_action",
                                "act", "click",
                                "source_path", jumpTarget,
                                "type", "1",
                                "item_name", if (from == 0) "video" else "audio"
                            )
                        // Freezes this entry and broadcasts the stop event, so every registered
                        // HomeToolBar, this one included through onEventUpdate, shows its static
                        // frame.
                        if (stoppable) {
                            this@HomeToolBar.findViewById<ActiveImageView>(R.id.aep).showStaticFrame()
                            EventBus.getDefault().post(EventMessage("stop_toolbar_active_anim"))
                        }
                        // Saving the click means later refreshes today start this icon without
                        // animation when stoppable is set.
                        setActiveTodayClick(iconUrl)
                    }
                }
            }

            val rm = RemoteResManager
            // While the turntable resource is missing, both views stay hidden and
            // remoteResListener decides visibility once the download finishes.
            if (!rm.checkResourceExist("turntable")) {
                this@HomeToolBar.findViewById<ActiveImageView>(R.id.aep).visibility = View.GONE
                this@HomeToolBar.findViewById<TextView>(R.id.au0).visibility = View.GONE
                rm.downloadResource("turntable")
                rm.addFinishCallback("turntable", remoteResListener)
                return
            }

            this@HomeToolBar.findViewById<ActiveImageView>(R.id.aep).visibility = View.VISIBLE
            // The badge is shown here with whatever text it already holds; coinsObserver corrects
            // it on its next emission.
            this@HomeToolBar.findViewById<TextView>(R.id.au0).visibility = View.VISIBLE

        } else {
            // A false activity_visible hides both views without touching the click listener or the
            // size.
            this@HomeToolBar.findViewById<ActiveImageView>(R.id.aep).visibility = View.GONE
            this@HomeToolBar.findViewById<TextView>(R.id.au0).visibility = View.GONE
        }
    }

    /** 刷新 VIP 图标显示 */
    fun refreshVipBadge() {
        // The subscription badge depends only on hasSubscription, independent of the entry.
        findViewById<ImageView>(R.id.r5).visibility =
            if (BillingManager.getInstance().hasSubscription()) View.VISIBLE else View.GONE
        // Hides the entry after a purchase during the session when vip_subscription_state triggers
        // this refresh.
        if (luckySpinActive && BillingManager.getInstance().hasPaidAccess()) {
            this@HomeToolBar.findViewById<ActiveImageView>(R.id.aep).visibility = View.GONE
            this@HomeToolBar.findViewById<TextView>(R.id.au0).visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The guard matters because EventBus throws when the same subscriber registers twice, and
        // attach can happen more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Removing before adding keeps exactly one config listener and one observer of each
        // LiveData across repeated attaches.
        RecgFacade.removeUpdateListener("app_ui", "home_activity", updateListener)
        RecgFacade.addUpdateListener("app_ui", "home_activity", updateListener)
        DownloadManager.getAllTasksLiveData().let { liveData ->
            liveData.removeObserver(downloadCountObserver)
            liveData.observeForever(downloadCountObserver)
        }
        TaskManager.completedTasks.let { liveData ->
            liveData.removeObserver(coinsObserver)
            liveData.observeForever(coinsObserver)
        }
    }

    /**
     * Undoes each registration made in onAttachedToWindow so that the observeForever observers and
     * the EventBus subscription do not outlive the view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        RemoteConfig.instance.getUpdateListeners()
            .get("app_ui" + "home_activity")?.remove(updateListener)
        DownloadManager.getAllTasksLiveData().removeObserver(downloadCountObserver)
        TaskManager.completedTasks.removeObserver(coinsObserver)
    }

    // ==================== EventBus ====================

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdate(eventKey: EventMessage) {
        // Runs on the main thread because of ThreadMode.MAIN, so it can update views directly.
        when (eventKey.eventName) {
            "stop_toolbar_active_anim" -> findViewById<ActiveImageView>(R.id.aep).showStaticFrame()
            "vip_subscription_state" -> {
                refreshVipBadge()
                // The external callback runs after the badge and entry visibility have already
                // been updated.
                vipChangeCallback?.invoke()
            }
            "vip_subscription_enter" -> {
                // Persists that the VIP entry was opened before refreshing the badge.
                AudioPreferences.instance.putBoolean2("has_click_home_vip", true)
                refreshVipBadge()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Forces an exact height from R.dimen.yv whatever the parent asks for, while the width
        // spec passes through unchanged.
        val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
            resources.getDimensionPixelOffset(R.dimen.yv),
            MeasureSpec.EXACTLY
        )
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }

    /**
     * index 0 opens search, 1 opens downloads and 2 opens the debug page, matching the listeners
     * set in init.
     */
    class ToolBarClickListener(
        private val index: Int,
        private val toolBar: HomeToolBar
    ) : OnClickListener {

        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    toolBar.findNavController().navigateSafe(R.id.action_search)
                    EventTracker.getInstance().logEvent(
                        "home_page_action", "act", when (toolBar.from) {
                            0 -> "click_video_search"
                            AppConstants.HomeTab.MUSIC -> "click_music_search"
                            AppConstants.HomeTab.ME -> "click_me_search"
                            else -> ""
                        }
                    )
                }

                1 -> {
                    // Passes "home" as the source argument to the downloads screen.
                    toolBar.findNavController()
                        .navigateSafe(R.id.action_downloads, DownloadsFragment.createArguments("home"))
                }

                2 -> {
                    // Reached only through the dev-mode icon listener.
                    toolBar.findNavController().navigate(R.id.action_debug_page)
                }
            }
        }
    }
}
