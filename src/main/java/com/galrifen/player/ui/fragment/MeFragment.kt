/*
 * Builds a profile screen: a vertical list of rows shaped by remote config, topped by a header
 * view that holds a three-column shortcut grid, coin and VIP status and several clickable banners.
 * initView first takes the activity's nav host controller, then initAdapter builds the rows,
 * initRecyclerView attaches the list and initHeadView inflates the header and adds it to the
 * adapter. That order matters, because the header is attached through mMeAdapter and its lateinit
 * views must be bound before updateVipView or onSkinChanged run. Clicks are routed by comparing
 * display text, and each branch logs an event and then navigates, opens another app or a browser,
 * or shows a dialog. Coin and task LiveData, an EventBus subscription and a remote-config skin
 * listener keep the header current.
 */
package com.galrifen.player.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.music.ui.fragment.Mp3ConvertFragment
import com.galrifen.player.ui.adapter.MeAdapter
import com.galrifen.player.ui.adapter.MeHeadAdapter
import com.galrifen.player.ui.dialog.RateGuideDialog
import com.galrifen.player.transfer.TransferContainerFragment
import com.galrifen.player.transfer.TransferSessionFragment
import com.galrifen.player.coins.bean.TaskDetail
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.manager.TaskManager
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.bean.AppAdConfigInfo
import com.galrifen.player.ui.adapter.VideoHistoryItem
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.GuideUtils
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.transfer.TransferHelper
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.AppConstants
import com.galrifen.player.common.init.AppInitializer
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.nw.NetworkParams
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.publish.ConfigFunction
import com.galrifen.recg.publish.PublishEventListener
import com.galrifen.skin.content.res.SkinResources
import com.didiglobal.booster.instrument.logError
import com.didiglobal.booster.instrument.sharedpreferences.io.dpToPx
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.didiglobal.booster.instrument.sharedpreferences.io.isAppInstalled
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Rows live in mMeItems and header shortcuts in a local list built by initMeHeadRecyclerView. Both
 * click listeners look up the clicked item by its data index and match it by text, so two rows
 * with equal text would both run the first matching branch.
 */
class MeFragment : BaseFragment() {
    /**
     * Owned by this fragment and cleared at the start of each initAdapter run. The list click
     * listener indexes it directly by the position it receives.
     */
    private var mMeItems: MutableList<VideoHistoryItem> = mutableListOf()
    var mMeAdapter: MeAdapter? = null
    var rvHead: RecyclerView? = null

    private lateinit var icon: ImageView
    /**
     * Returned by getLayoutId, so the base class inflates this layout for the fragment's view.
     */
    private val layoutId = R.layout.eu
    /**
     * A single instance per fragment, so the contains check in onCreateView and the remove in
     * onDestroyView both refer to the same listener object.
     */
    private val skinUpdateListener = SkinListener()
    private lateinit var text: TextView
    private lateinit var priceText: TextView
    private lateinit var tvVip: TextView
    private lateinit var tvCoin: TextView
    private lateinit var ivVipArrow: ImageView
    private lateinit var llPrivacy: View


    private lateinit var llTransfer: View
    private lateinit var ivSubscription  : ImageView
    private lateinit var ivVip : ImageView
    /**
     * Set in initView from the activity's NavHostFragment. Main-list clicks navigate through it,
     * while header clicks use findNavController(). If the host is not found it stays null and
     * those main-list navigations silently do nothing.
     */
    private var navController: NavController? = null
    private var stateLayoutContainer: PlaceholderStateView? = null

    /**
     * Lazy, so getString runs on first access, from initMeHeadRecyclerView. The fragment must be
     * attached to a context by then. The grid's click listener compares against this same
     * instance.
     */
    val mPrivacy: VideoHistoryItem by lazy {
        VideoHistoryItem(R.drawable.a21, getString(R.string.zb)).apply {
            layoutType = R.drawable.a22
        }
    }

    val mMediaManager: VideoHistoryItem by lazy {
        VideoHistoryItem(R.drawable.a1w, getString(R.string.a9k)).apply {
            layoutType = R.drawable.a1x
        }
    }

    /**
     * Adds the follow row only when remote config gives a non-empty facebook_url. The followUs
     * click branch checks that same URL again before acting.
     */
    private fun addFaceBookIfNeed(followUs: VideoHistoryItem) {
        Preconditions.check(RemoteConfig.context, "please call init method first")
        val facebook = RemoteConfig.getFunction("app_ui", "facebook").getString("facebook_url", "")
        if (facebook.isNotEmpty()) {
            mMeItems.add(followUs)
        }
    }

    /**
     * Adds the questionnaire row only when questionnaire_url is non-empty. A non-empty
     * questionnaire_name replaces the row text, and because the click branch compares against this
     * same object's text, the rename does not stop the branch from matching.
     */
    private fun addQuestionIfNeed(questionnaire: VideoHistoryItem) {
        Preconditions.check(RemoteConfig.context, "please call init method first")
        val questionnaireUrl = RemoteConfig.getFunction("app_ui", "questionnaire").getString("questionnaire_url", "")
        if (questionnaireUrl.isNotEmpty()) {
            Preconditions.check(RemoteConfig.context, "please call init method first")
            val name = RemoteConfig.getFunction("app_ui", "questionnaire").getString("questionnaire_name", "")
            if (name.isNotEmpty()) {
                questionnaire.content = name
            }
            mMeItems.add(questionnaire)
        }
    }

    /**
     * Reads the me_app_ad function of the buss section. Missing keys fall back to switch 0, empty
     * strings and a null ext map. ext is parsed with a Gson TypeToken as a String-to-String map.
     */
    private fun createAppAdConfigInfo(): AppAdConfigInfo {
        Preconditions.check(RemoteConfig.context, "please call init method first")
        val config = RemoteConfig.getFunction("buss", "me_app_ad")
        val switch = config.getInt("switch", 0)
        val pkg = config.getString("pkg", "")
        val icon = config.getString("icon", "")
        val title = config.getString("title", "")
        val link = config.getString("link", "")
        val intentAction = config.getString("intentAction", "")
        val ext: Map<String, String>? = config.getObjectOfType(
            "ext", object : TypeToken<Map<String, String>>() {}.type, null
        )
        return AppAdConfigInfo(switch, pkg, icon, title, link, intentAction, ext)
    }

    private fun initAdapter() {
        val feedBack = VideoHistoryItem(R.drawable.tz, getString(R.string.id))
        val rateUs = VideoHistoryItem(R.drawable.u1, getString(R.string.va))
        val setting = VideoHistoryItem(R.drawable.u2, getString(R.string.xv))
        val about = VideoHistoryItem(R.drawable.ty, getString(R.string.z_))
        val debugMode = VideoHistoryItem(R.drawable.ty, "Send debug")
        val questionnaire = VideoHistoryItem(R.drawable.u0, getString(R.string.v2))

        // The questionnaire row stays marked selected until the first click stores
        // has_click_questionnaire as true.
        if (!AudioPreferences.getBoolean2("has_click_questionnaire", false)) {
            questionnaire.selected = true
        }

        val followUs = VideoHistoryItem(R.drawable.s4, getString(R.string.k4))
        // An ad row exists only when switch is exactly 1 and pkg is non-empty. For example, switch
        // 1 with pkg "" gives no row, and so does switch 2 with any pkg. When a row is built, its
        // extra comes from a second read of the config.
        val hasAppAd = createAppAdConfigInfo().run {
            if (adSwitch == 1 && pkg.isNotEmpty()) {
                VideoHistoryItem(
                    itemType = 4,
                    extra = createAppAdConfigInfo()
                )
            } else {
                null
            }
        }

        // Row order is fixed: a type 5 row, the optional app ad row, another type 5 row, then
        // settings, feedback and rate. The questionnaire and follow rows follow only when their
        // config URLs are non-empty, and about is always last. A recreated view rebuilds the rows
        // from an empty list.
        mMeItems.apply {
            clear()
            add(
                VideoHistoryItem(
                    itemType = 5
                )
            )
            if (hasAppAd != null) {
                add(hasAppAd)
            }
            add(
                VideoHistoryItem(
                    itemType = 5
                )
            )
            add(setting)
            add(feedBack)
            add(rateUs)

            addQuestionIfNeed(questionnaire)
            addFaceBookIfNeed(followUs)

            add(about)
        }

        mMeAdapter = MeAdapter(mMeItems)
        // The position indexes mMeItems, so it counts data rows only. The header added by
        // initHeadView is not part of this index.
        mMeAdapter?.setOnItemClickListener { _, _, position ->
            val tag = mMeItems[position].getDisplayText()

            when (tag) {
                // The debugMode item is never added to mMeItems, so this branch only matches if
                // another row happens to have the text "Send debug".
                debugMode.getDisplayText() -> {
                    requireActivity()
                }
                feedBack.getDisplayText() -> {
                    AppInitializer.initModule("Feedback")
                    AnalyticsHelper.getInstance().recordEvents("feedback_page", "act", "click", "from", "me")
                    getNavController()?.navigateSafe(
                            R.id.action_to_browser,
                            BrowserContainerFragment.getNavigationArgs(
                                    url = AppConstants.feedbackUrl()
                            )
                    )
                }
                rateUs.getDisplayText() -> {
                    RateGuideDialog(requireActivity(), "sidebar").show()
                }
                setting.getDisplayText() -> {
                    AnalyticsHelper.getInstance().recordEvent("me_page", "act", "settings")
                    getNavController()?.navigateSafe(R.id.action_setting)
                }
                questionnaire.getDisplayText() -> {
                    // Any exception in this branch, including a failed config check or no activity
                    // able to handle the URI, ends in the same "No browser" toast.
                    try {
                        Preconditions.check(RemoteConfig.context, "please call init method first")
                        val url_1 = RemoteConfig.getFunction("app_ui", "questionnaire")
                                .getString("questionnaire_url", "")
                        if (!TextUtils.isEmpty(url_1)) {

                            // Clears the selected mark only on the first click. The header count
                            // is added because notifyItemChanged takes an adapter position, which
                            // counts header views. With one header, data row 5 is adapter position
                            // 6.
                            if (!AudioPreferences.getBoolean2("has_click_questionnaire", false)) {
                                AudioPreferences.putBoolean2("has_click_questionnaire", true)
                                questionnaire.selected = false
                                mMeAdapter?.notifyItemChanged(position + mMeAdapter!!.headerLayoutCount)
                            }

                            EventTracker.getInstance().logEvent(
                                    "page_view",
                                    "page",
                                    "questionnaire"
                            )
                            // Appends the sid value from the common network params as the
                            // sojumpparm query parameter of the configured URL.
                            val baseUri = Uri.parse(
                                    "$url_1?sojumpparm=${(NetworkParams.getCommonParams()["sid"] as String?)}"
                            )
                            startActivity(Intent(Intent.ACTION_VIEW, baseUri))
                        }
                    } catch (e: Exception) {
                        ToastUtils.show("No browser")
                    }
                }
                followUs.getDisplayText() -> {
                    Preconditions.check(RemoteConfig.context, "please call init method first")
                    val fbUrl = RemoteConfig.getFunction("app_ui", "facebook")
                            .getString("facebook_url", "")
                    if (fbUrl.isNotEmpty()) {
                        AnalyticsHelper.getInstance().recordEvent("like_facebook", "act", "click")
                        val context = requireContext()
                        val fbIntent = context.packageManager.getLaunchIntentForPackage("com.facebook.katana")

                        if (fbIntent != null) {
                            Preconditions.check(RemoteConfig.context, "please call init method first")
                            val facebookId = RemoteConfig.getFunction("app_ui", "facebook")
                                    .getString("facebook_id", "")
                            try {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/$facebookId")))
                                // Returning here skips the browser fallback. When the deep link
                                // throws, control falls through to openByBrowser with the
                                // configured web URL.
                                return@setOnItemClickListener
                            } catch (e: Exception) {
                            }
                        }
                        openByBrowser(fbIntent, fbUrl)
                    }
                }
                about.getDisplayText() -> {
                    getNavController()?.navigateSafe(R.id.action_about)
                }
                else -> {
                    // Only the ad row can reach this branch usefully, since every other row added
                    // to mMeItems has its own branch above.
                    if (tag == hasAppAd?.getDisplayText()) {
                        val info = hasAppAd?.extra
                        if (activity != null && info is AppAdConfigInfo) {
                            // When the target package is installed it is launched through
                            // openAppByPkg. Otherwise the configured link is opened, aimed at the
                            // Play Store package. The analytics type records which of the two
                            // paths was taken.
                            val hasInstalledTarget = isAppInstalled(
                                activity,
                                info.pkg
                            )
                            activity?.let {
                                if (hasInstalledTarget) {
                                    openAppByPkg(
                                        info.pkg,
                                        info.intentAction,
                                        info.ext
                                    )
                                } else {
                                    launchAppStoreLink(
                                        it,
                                        "com.android.vending",
                                        info.link
                                    )
                                }
                            }
                            EventTracker.getInstance().logEventPairs(
                                "me_page", "act",
                                "app_ad", "object", info.pkg, "type", if (hasInstalledTarget) "launch" else "link",
                                "ext", info.toString()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing for an empty link. Otherwise it starts an ACTION_VIEW intent, limited to pkg
     * when pkg is non-empty.
     */
    fun launchAppStoreLink(context: Context, pkg: String?, link: String?) {
        if (TextUtils.isEmpty(link)) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg)
        }
        intent.data = Uri.parse(link)

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            logError(TAG, "launchAppLink error", e)
            // Retry without forcing the store package
            if (pkg.isNullOrEmpty().not()) {
                intent.setPackage(null)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    logError(TAG, "launchAppLink retry error", e)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initHeadView() {
        // Inflating against the list RecyclerView with attachToRoot false gives the header that
        // parent's layout params without adding it to the parent. The adapter adds it as a header
        // further down.
        val headView = LayoutInflater.from(context).inflate(
            R.layout.h1,
            view!!.findViewById(R.id.zu), false
        ).apply {
            icon = findViewById(R.id.mi)
            text = findViewById(R.id.a5n)
            priceText = findViewById(R.id.yr)

            rvHead = findViewById(R.id.apt)
            tvVip = findViewById(R.id.at2)
            tvCoin = findViewById(R.id.ark)
            val tvCoinTip: TextView = findViewById(R.id.arl)
            ivVipArrow = findViewById(R.id.akr)
            // Must run after rvHead is assigned on the line above, since it dereferences rvHead
            // with !!.
            initMeHeadRecyclerView()

            llPrivacy = findViewById(R.id.tp)
            llTransfer = findViewById(R.id.amk)

            ivSubscription = findViewById(R.id.qy)
            ivVip = findViewById(R.id.r4)


            val tvExchange = findViewById<View>(R.id.arv)
            val backgroundColor = Color.parseColor("#402212")
            // GradientDrawable takes x and y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left. These values round the two left corners by 20dp and leave
            // the right corners square.
            val radii = floatArrayOf(
                DimensionUtils.dpToPx(20f).toFloat(),
                DimensionUtils.dpToPx(20f).toFloat(),
                0f, 0f, 0f, 0f,
                DimensionUtils.dpToPx(20f).toFloat(), DimensionUtils.dpToPx(20f).toFloat()
            )
            val drawable = GradientDrawable().apply {
                setColor(backgroundColor)
                shape = GradientDrawable.RECTANGLE
                cornerRadii = radii
            }
            tvExchange.background = drawable

            llTransfer.background = DrawableUtils.createRoundDrawable(dpToPx(4), SkinResources.getColor(requireContext(), R.color.colorBarBackground))
            llPrivacy.background = DrawableUtils.createRoundDrawable(dpToPx(4), SkinResources.getColor(requireContext(), R.color.colorBarBackground))

            // Observed with the fragment itself as lifecycle owner. The coin label shows the
            // second value of the emitted pair.
            CoinManager.getCoinsLiveData().observe(this@MeFragment) { task ->
                tvCoin.text = task.second.toString()
            }
            TaskManager.completedTasks.observe(this@MeFragment, CoinTipObserver(tvCoinTip))
            // This needs mMeAdapter to exist, so initAdapter must run first. If the adapter is
            // still null, the header is never attached.
            mMeAdapter?.addHeaderView(this)

            val clEarn = findViewById<View>(R.id.akp)

            // Re-run on guide state changes and once now
            val guideListener: () -> Unit = {
                this@MeFragment.lifecycleScope.launchWhenResumed {
                }
            }
            GuideUtils.listeners.add(guideListener)
            guideListener.invoke()

            // Safe to call only from here on, because tvVip and ivVipArrow are lateinit and are
            // bound earlier in this block.
            updateVipView()
            llPrivacy.setOnSafeClickListener(callback = HeadClickHandler(0))

            val tvTransfer : TextView= findViewById(R.id.ass)
            tvTransfer.text = requireContext().getString(R.string.aeb)
            llTransfer.setOnSafeClickListener(callback = HeadClickHandler(1))
            ivSubscription.setOnSafeClickListener(callback = HeadClickHandler(2))
            tvExchange.setOnSafeClickListener(callback = HeadClickHandler(3))
            ivVip.setOnSafeClickListener(callback = HeadClickHandler(4))
        }
    }

    /**
     * Implements the (View) -> Unit function type, so one instance can be passed as a click
     * callback. index picks the action: 0 skin, 1 transfer, 2 coin page, 3 exchange page, 4
     * subscription.
     */
    private inner class HeadClickHandler(
        private val index: Int
    ) : (@ParameterName(name = "it") View) -> Unit {
        override fun invoke(v: View) {
            when(index){
                0 -> {
                    EventTracker.getInstance()
                        .logEvent("me_page", "act", "mp3_converter")
                    EventTracker.getInstance().logEvent("theme", "from", "me")
                    // Clears the show_theme_new flag before opening the skin screen, so the flag
                    // is false once the user has visited it.
                    AudioPreferences.putBoolean2("show_theme_new", false)
                    findNavController().navigateSafe(
                        R.id.action_skin
                    )
                }
                1 -> {
                    EventTracker.getInstance().logEvent("me_page", "act", "click_transfer")
                    // While a transfer is active, the container is opened with arguments for a
                    // nested destination that carry session arguments from "me". Otherwise it is
                    // opened with default arguments.
                    val bundle = if (TransferHelper.isActive()) {
                        TransferContainerFragment.createArgs(
                            R.id.arc,
                            TransferSessionFragment.createArgs("me")
                        )
                    } else {
                        TransferContainerFragment.createArgs()
                    }
                    findNavController().navigateSafe(
                        R.id.action_transfer_container,
                        bundle
                    )

                    GuideUtils.onTransferClicked()
                }
                2 -> {
                    // Opens the coin center from this screen. The tab argument is 1 here and 2 for
                    // the exchange banner.
                    CoinsUtils.getCoinsCenter().showPage(this@MeFragment, "me_page", 1)
                    EventTracker.getInstance().logEvent("me_page", "act", "coin")
                }
                3 -> {
                    CoinsUtils.getCoinsCenter().showPage(this@MeFragment, "me_page", 2)
                    EventTracker.getInstance().logEvent("me_page", "act", "exchange")
                }
                4 -> {
                    // Users who already have a subscription get no action and no event from this
                    // icon.
                    if (!BillingManager.hasSubscription()) {
                        EventTracker.getInstance().logEventPairs(
                            "app_subscription_action",
                            "act", "sub_icon_click",
                            "from", "me_sub_banner"
                        )
                        findNavController().navigateSafe(
                            R.id.action_subscription,
                            SubscriptionFragment.createArguments("me_sub_banner")
                        )
                    }
                }
            }
        }

    }

    /**
     * Sums coinsReward over the completed tasks. For example, rewards of 10, 20 and 0 show "+30".
     * An empty list, or rewards that sum to zero, hide the label.
     */
    private inner class CoinTipObserver(private val tvCoinTip: TextView) : Observer<List<TaskDetail>> {
        override fun onChanged(allList: List<TaskDetail>) {
            val totalCoin = allList.sumBy { it.coinsReward }
            if (totalCoin != 0) {
                tvCoinTip.visibility = View.VISIBLE
                tvCoinTip.text = "+$totalCoin"
            } else {
                tvCoinTip.visibility = View.GONE
            }
        }
    }

    /**
     * Five shortcuts in a three-column grid lay out as a row of three followed by a row of two.
     * Clicks are matched by the display text of these same instances.
     */
    private fun initMeHeadRecyclerView() {
        val download :VideoHistoryItem =
                VideoHistoryItem(R.drawable.a1r, getString(R.string.ha)).apply {
                    layoutType = R.drawable.a1s
                }

        val mp3Manager =
                VideoHistoryItem(
                        position = R.drawable.a1y,
                        content = getString(R.string.mv)
                ).apply {
                    layoutType = R.drawable.a1z
                }

        val history : VideoHistoryItem =
            VideoHistoryItem(R.drawable.a1u, getString(R.string.ku)).apply {
                layoutType = R.drawable.a1v
            }

        val  headList: MutableList<VideoHistoryItem> = mutableListOf<VideoHistoryItem>()
        headList.add(download)
        headList.add(mp3Manager)
        headList.add(mPrivacy)
        headList.add(history)
        headList.add(mMediaManager)
        // headList is captured by the click listener below, so the positions it receives index
        // this list.
        val meHeadAdapter = MeHeadAdapter(headList)
        rvHead!!.adapter = meHeadAdapter
        rvHead!!.layoutManager = GridLayoutManager(requireContext(),3)
        meHeadAdapter.setOnItemClickListener { _, _, position ->
            val tag = headList[position].getDisplayText()

            when (tag) {
                download.getDisplayText() -> {
                    EventTracker.getInstance()
                        .logEvent("me_page", "act", "download")
                    findNavController().navigateSafe(
                        R.id.action_downloads,
                        DownloadsFragment.createArguments("Me_page")
                    )
                }
                mp3Manager.getDisplayText() -> {
                    EventTracker.getInstance()
                        .logEvent("me_page", "act", "mp3_converter")
                    findNavController().navigateSafe(
                        R.id.action_mp3_convert,
                        Mp3ConvertFragment.createArguments("me")
                    )        }

                // Opening privacy stores has_click_privacy_folder and notifies GuideUtils after
                // navigating.
                mPrivacy.getDisplayText() -> {
                    PrivacyFragment.navigateToPrivacy(
                        requireActivity() as AppCompatActivity,
                        findNavController(),
                        "me"
                    )
                    EventTracker.getInstance()
                        .logEvent("me_page", "act", "privacy")
                    AudioPreferences.putBoolean2("has_click_privacy_folder", true)
                    GuideUtils.onPrivacyFolderClicked()
                }
                history.getDisplayText() -> {
                    EventTracker.getInstance()
                        .logEvent("me_page", "act", "click_history")
                    // Opens the shared video list with the saved view mode, the history title and
                    // a mode value of 2. The title falls back to an empty string when the fragment
                    // has no context.
                    findNavController().navigateSafe(
                        R.id.action_video_list_fragment,
                        CommonVideoListFragment.buildArgs(
                            ViewModePrefs.getViewMode(),
                            context?.getString(R.string.ku) ?: "",
                            2
                        )
                    )
                }
                mMediaManager.getDisplayText() -> {
                    AnalyticsHelper.getInstance().recordEvent(
                            "me_page", "act", "media_management"
                    )
                    findNavController().navigateSafe(
                            R.id.action_media_manager
                    )

                }

                else -> {
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun getNavController(): NavController? {
        return navController
    }

    /**
     * Returns the same list RecyclerView that holds the rows and header.
     */
    override fun getStatusBarPaddingView(): ViewGroup? {
        return view!!.findViewById(R.id.zu)
    }

    /**
     * Must run after initAdapter, because it attaches whatever mMeAdapter holds at that moment.
     */
    private fun initRecyclerView() {
        with(view!!.findViewById(R.id.zu) as RecyclerView) {
            layoutManager = LinearLayoutManager(this@MeFragment.context)
        }
        view!!.findViewById<RecyclerView>(R.id.zu).adapter = mMeAdapter
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Wraps the list in a placeholder view. It shows content only when the nav host below is
        // found. If the host is missing, no adapter is built and the placeholder never switches to
        // content.
        stateLayoutContainer = PlaceholderStateView(
                requireContext(),
                view!!.findViewById(R.id.zu) as RecyclerView
        ).apply {
            showEmpty(false)
        }

        (activity?.supportFragmentManager?.findFragmentById(R.id.ws) as NavHostFragment?)?.apply {
            // Inside apply, navController refers to the NavHostFragment's controller, which is
            // copied into this fragment's field. Every init call after this line depends on the
            // field being set.
            this@MeFragment.navController = navController

            initAdapter()
            initRecyclerView()
            initHeadView()

            stateLayoutContainer?.showContent()
        }
    }

    /**
     * Returns true.
     */
    override fun isLazyLoad(): Boolean {
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyDataSetChanged() {
        mMeAdapter?.notifyDataSetChanged()
    }

    fun openByBrowser(
        intent: Intent?,
        url: String
    ) {
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            )
        } catch (e: Exception) {
            ToastUtils.show("No browser")
        }
    }

    /**
     * With no action, it uses the package's launch intent, and pkg must then be non-null. With an
     * action, it builds an intent for that action limited to pkg. A null launch intent, such as
     * for a package with no launcher activity, is logged and nothing starts.
     */
    fun openAppByPkg(
        pkg: String?,
        action: String?,
        ext: Map<String, String>? = null
    ) {
        val intent: Intent? = if (action.isNullOrEmpty()) {
            requireActivity().packageManager.getLaunchIntentForPackage(pkg!!)
        } else {
            Intent().apply {
                this.action = action
                this.setPackage(pkg)
            }
        }
        if (intent == null) {
            val exception = NullPointerException("intent is null")
            logError(TAG, "intent is null", exception)
            return
        }
        // Every ext entry becomes a string extra, and the caller's own package name is always
        // added under _arg_pkg_name.
        ext?.forEach { (k, v) ->
            intent.putExtra(k, v)
        }
        intent.putExtra("_arg_pkg_name", context?.packageName)

        try {
            requireContext().startActivity(intent)
        } catch (e: Exception) {
            logError(TAG, "openPrivacyApp error", e)
            e.printStackTrace()
        }
    }


    /**
     * The listener is keyed by the concatenated section and function names. The contains check
     * prevents duplicate registration when the view is recreated, and onDestroyView removes it
     * under the same key.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Register for skin config updates
        val listeners = RemoteConfig.getUpdateListeners().getOrPut("app_ui" + "skin") { ArrayList() }
        if (!listeners.contains(skinUpdateListener)) {
            listeners.add(skinUpdateListener)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        RemoteConfig.getUpdateListeners()["app_ui" + "skin"]?.remove(skinUpdateListener)
        super.onDestroyView()
    }

    /**
     * Rebinds all rows every time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        notifyDataSetChanged()
    }

    /**
     * Rebuilds both 4dp rounded backgrounds from the current skin's divider color. The lateinit
     * views must already be bound by initHeadView.
     */
    override fun onSkinChanged() {
       val guideDrawable = DrawableUtils.createRoundDrawable(
            dpToPx(4),
            SkinResources.getColor(requireContext(), R.color.divider)
        )
        llPrivacy.background = guideDrawable
        llTransfer.background = DrawableUtils.createRoundDrawable(
            dpToPx(4),
            SkinResources.getColor(requireContext(), R.color.divider)
        )
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
    }

    /**
     * Replaces the controller used by main-list navigation. initView overwrites it whenever the
     * nav host is found.
     */
    fun setNavController(navController: NavController?) {
        this.navController = navController
    }

    override fun userEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread. It reacts only to the vip_subscription_state event and ignores
     * every other event name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventUpdate(eventKey: EventMessage) {
        when (eventKey.eventName) {
            "vip_subscription_state" -> {
                updateVipView()
            }
        }
    }

    /**
     * With VIP access, the arrow is hidden and the ad1 text is shown. Otherwise the arrow is
     * visible and the acz text is shown.
     */
    private fun updateVipView() {
        val vipString = if (BillingManager.hasVipAccess()) {
            ivVipArrow.visibility = View.GONE
            R.string.ad1
        } else {
            ivVipArrow.visibility = View.VISIBLE
            R.string.acz
        }
        tvVip.text = getString(vipString)
    }

    companion object {
        @JvmStatic
        fun newInstance(): MeFragment {
            return MeFragment()
        }
    }

    private class SkinListener : PublishEventListener {
        override fun onEvent(sectionKey: String, functionKey: String, function: ConfigFunction) {
        }
    }
}
