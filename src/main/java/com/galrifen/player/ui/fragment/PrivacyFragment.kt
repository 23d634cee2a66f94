/*
 * Shows the private video folder. A child VideoListFragment lists the videos, and a
 * PrivacyPasswordFragment covers the page in a container added at runtime whenever a password
 * exists; that fragment is removed when verification or a password change succeeds. Toolbar icons
 * open the cast device list, a sort dialog and a password and security menu. A banner driven by
 * remote config opens a separate app or links to it. Folder selections come back as a fragment
 * result and are moved in after a storage permission check. Before onBackPressedInternal leaves
 * the page, a back press may first show a password tip dialog whose showings are counted in
 * preferences.
 */
package com.galrifen.player.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.LightingColorFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.transition.TransitionManager
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.feature.xscoped.media.api.writer.ScopedMediaStoreWriter
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.ui.dialog.DownloadMorePopupWindow
import com.galrifen.player.ui.dialog.PrivacyPasswordTipDialog
import com.galrifen.player.ui.dialog.PrivacyProgressDialog
import com.galrifen.player.ui.dialog.RateGuideDialog
import com.galrifen.player.ui.dialog.SortDialog
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.ui.widget.SkinColorFilterTipImageView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.recg.InitChecker
import com.galrifen.recg.RemoteConfig
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.tv.listener.CastConnectListener
import com.galrifen.tv.listener.CastController
import com.galrifen.tv.listener.CastDeviceChangeListener
import com.galrifen.tv.model.CastDeviceModel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File

class PrivacyFragment : BaseTitleFragment() {

    /**
     * Created once per fragment instance rather than per view, so it keeps the password fragment's
     * host across view recreation; initView gives it a fresh id each time.
     */
    private val flPwdContainer: FragmentContainerView by lazy {
        FragmentContainerView(requireContext())
    }

    /**
     * Built on first use by PasswordFragmentFactory and reused for every onStart replace and every
     * later remove.
     */
    val passwordFragment by lazy(PasswordFragmentFactory)
    lateinit var ivCast: SkinColorPrimaryImageView
    private lateinit var ivSort: ImageView
    private lateinit var ivMore: SkinColorFilterTipImageView
    /**
     * List mode 4 with the "pf_homepage" page tag; initEvent puts it into the g8 container.
     */
    val videoListFragment: VideoListFragment by lazy {
        VideoListFragment.newInstance(4).apply {
            page = "pf_homepage"
            emptyText = this@PrivacyFragment.getString(R.string.a_e)
        }
    }

    /**
     * Assigned in onCreate and reassigned when the cast plugin download reports success, so
     * listeners attach to whichever controller is current.
     */
    lateinit var castDeviceController: CastController
    private var stateLayoutContainer: PlaceholderStateView? = null
    /**
     * A cached video count refreshed in onPause and onBackPressed, and logged in onDestroyView; it
     * stays 0 when the folder list has no value yet.
     */
    private var videoNum = 0

    companion object {


        /**
         * Entry point from other screens: it navigates only after the authorization request
         * reports success, and does nothing on failure.
         */
        fun navigateToPrivacy(activity: AppCompatActivity, navController: NavController, from: String) {
            val privacyFileHelper = PrivacyFileHelper.instance
            privacyFileHelper.requestPrivacyAuthorization(activity, from, PrivacyNavCallback(navController))
        }

        private class PrivacyNavCallback(private val navController: NavController) : (Boolean)->Unit {
            override fun invoke(success: Boolean) {
                if (success) {
                    navController.navigateSafe(
                        R.id.action_privacy
                    )
                }
            }
        }

    }

    override fun getContentLayoutId(): Int {
        return R.layout.my
    }

    /**
     * ivCast and ivMore get fixed ids that onTitleRightViewClick compares against. ivSort gets
     * none and keeps the default no-id value, so it is told apart from the others only by that
     * default.
     */
    private fun initToolbar() {
        toolBar.setTitle(getString(R.string.aa5))
        toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        ivCast = SkinColorPrimaryImageView(requireContext()).apply {
            id = R.id.qr
            setImageResource(R.drawable.w7)
        }
        ivSort = SkinColorFilterImageView(requireContext()).apply {
            setImageResource(R.drawable.vm)
        }

        ivMore = SkinColorFilterTipImageView(requireContext()).apply {
            id = R.id.qs
            setImageResource(R.drawable.wo)
        }
        toolBar.setRightViews(ivCast, ivSort, ivMore)
    }

    /**
     * Listens for "folder_selected_path", which the folder picker opened from the of button
     * returns. Each selection runs a move check, then a storage permission check, and only then
     * starts the move.
     */
    override fun initEvent() {
        childFragmentManager.beginTransaction().replace(R.id.g8, videoListFragment).commit()

        parentFragmentManager.setFragmentResultListener(
            "folder_selected_path",
            this
        ) { _, bundle ->
            val paths = bundle.getStringArrayList("video_selected_path")

            // A null or empty list stops here, so the paths[0] used below always exists.
            if (paths.isNullOrEmpty()) return@setFragmentResultListener

            if (!PrivacyFileHelper.instance.canMoveToPrivacy(requireActivity(), paths)) return@setFragmentResultListener

            lifecycleScope.launch {
                // Media write access is only requested when scoped storage applies
                com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
                val mediaType = PublishType.VIDEO
                val activity = requireActivity()
                CommonUtils.log("MediaStoreCompatAPI->checkPermission mediaType = $mediaType,  list = $paths")
                // Without scoped storage the permission counts as granted. With it, the writer's
                // check is suspended on inside this coroutine, and a denial ends the flow with no
                // dialog.
                val granted = if (CommonUtils.isScopedStorageEnabled()) {
                    ScopedMediaStoreWriter(mediaType).checkPermission(paths)
                } else {
                    com.didiglobal.booster.instrument.c.logDebug("x_scoped", "checkPermission result  true")
                    true
                }

                if (granted) {
                    val file = File(paths[0])

                    // Starts the move into the private folder with every selected path, but logs
                    // only the parent folder of the first one. For example, ["/sdcard/A/x.mp4",
                    // "/sdcard/B/y.mp4"] logs item_src "/sdcard/A".
                    val progress = PrivacyProgressDialog.newInstance(
                        0,
                        paths,
                        false
                    )
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.showDialog(progress, requireContext())
                    EventTracker.getInstance().logEventPairs(
                        "private_video_move",
                        "act", "move_in_inside",
                        "item_src", file.parent,
                        "source_path", if (ExtFileHelper.instance.isUnderExternalRoot(file, requireContext())) "1" else "0"
                    )
                }
            }
        }

        // After a successful password change, the overlay is removed at once with commitNow,
        // without the exit animation used after verification.
        parentFragmentManager.setFragmentResultListener(
            "change_pwd_success",
            this
        ) { _, _ ->
            childFragmentManager.beginTransaction().remove(passwordFragment).commitNow()
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(bundle: Bundle?) {
        super.initView(bundle)

        EventTracker.getInstance().logEvent("page_view", "page", "privacy")

        initToolbar()
        // A new id is generated for every view, and onStart's replace into this container uses it.
        // That works because onStart runs after initView has set it.
        flPwdContainer.id = View.generateViewId()
        // The container outlives the page's view: a return from the back stack takes it from the old view first.
        (flPwdContainer.parent as? ViewGroup)?.removeView(flPwdContainer)
        requireView().findViewById<ConstraintLayout>(R.id.a0t).addView(
            flPwdContainer,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        // On correct password entry the overlay slides out with animation a8 and commitNow removes
        // it synchronously. The security status is then reported, which onStart does directly when
        // there is no password.
        passwordFragment.verifySuccessCallback = {

            childFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.a8, 0, 0)
                .remove(passwordFragment).commitNow()

            reportPwState()
        }

        stateLayoutContainer = PlaceholderStateView(requireContext(), requireView().findViewById(R.id.g8))
        requireView().findViewById<ImageView>(R.id.of).background =
            DrawableUtils.createStateBackground(
                SkinResources.getColor(requireContext(), R.color.colorPrimary)
            )

        requireView().findViewById<ConstraintLayout>(R.id.alz).background =
            DrawableUtils.createRippleBackground(
                DimensionUtils.dpToPxInt(4), SkinResources.getColor(requireContext(), R.color.colorBarBackground)
            )
        requireView().findViewById<TextView>(R.id.arz).background = DrawableUtils.createRippleBackground(
            DimensionUtils.dpToPxInt(16),
            0,
            strokeColor = SkinResources.getColor(requireContext(), R.color.textColorPrimary),
            strokeWidth = DimensionUtils.dpToPxInt(1)
        )

        // In dark mode the a08 icon is used as is. Otherwise a LightingColorFilter with multiply 0
        // and add set to color ay replaces every pixel's RGB with that color and keeps the alpha,
        // so the icon becomes a solid silhouette in that color.
        if (SkinManager.isDarkMode()) {
            requireView().findViewById<TextView>(R.id.arz)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.a08, 0)
        } else {

            val drawable = resources.getDrawable(R.drawable.a08)
            drawable.colorFilter = LightingColorFilter(0, SkinResources.getColor(context, R.color.ay))
            requireView().findViewById<TextView>(R.id.arz)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        }

        // The banner shows only when remote config key_is_show_privacy is true; the default is
        // false, so it stays hidden unless the config turns it on.
        requireView().findViewById<ConstraintLayout>(R.id.alz).visibility =
            if (isShowPrivacy()) View.VISIBLE else View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.alz).setOnClickListener {
            EventTracker.getInstance().logEvent("private_video_menu", "act", "get_hidex")

            val isAppInstalled =
                com.didiglobal.booster.instrument.sharedpreferences.io.b.isAppInstalled(activity, privacyPkgName)
            EventTracker.getInstance().logEventPairs(
                "me_page",
                "act", "privacy_vault",
                "object", privacyPkgName,
                "type", if (isAppInstalled) "launch" else "link"
            )
            // When the app is installed, it is opened with the configured action. Otherwise the
            // deep link is opened through the store package, and launchAppStoreLink retries with
            // any handler if that fails.
            if (isAppInstalled) {
                if (context != null) {
                    openAppByPkg(privacyPkgName, privacyAction)
                }
            } else {
                val context = context
                if (context != null) {
                    launchAppStoreLink(context,"com.android.vending",  deepLink)
                }

            }
        }
        // Both banner texts come from the "app_ui"/"traffic" config, with built-in defaults when
        // the keys are absent; each read checks first that remote config was initialised.
        InitChecker.check(RemoteConfig.initState, "please call init method first")
        requireView().findViewById<TextView>(R.id.ary).text = RemoteConfig.instance.getConfig("app_ui", "traffic")
            .getString("hidex_content", "Get the best Privacy space!")
        InitChecker.check(RemoteConfig.initState, "please call init method first")
        requireView().findViewById<TextView>(R.id.arz).text = RemoteConfig.instance.getConfig("app_ui", "traffic")
            .getString("hidex_upgrade_text", "Get")

        // The close button hides the banner only for this view, so the next initView applies the
        // config flag again.
        requireView().findViewById<SkinColorFilterImageView>(R.id.p0).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.alz).visibility = View.GONE
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.fi))
        }

        // Move-in needs authorization first; the chosen folders come back through the
        // "folder_selected_path" listener registered in initEvent.
        requireView().findViewById<ImageView>(R.id.of).setOnClickListener {
            PrivacyFileHelper.instance.requestPrivacyAuthorization(requireActivity() as AppCompatActivity, "privacy") {
                EventTracker.getInstance().logEvent("private_video_menu", "act", "click_move_in")
                findNavController().navigateSafe(
                    R.id.action_folder_select, Bundle().apply { putString("from", "privacy") }
                )
            }
        }

        // With the no-op controller, the cast icon stays hidden until a plugin download success
        // event swaps in a real controller and registers the listeners. The early return skips
        // registering listeners on the no-op one.
        if (castDeviceController is CastPluginLoader.NoOpCastController) {
            com.google.android.material.internal.c.get("download_cast_plugin_success").observe(this, Observer<Any> {
                castDeviceController =
                    CastPluginLoader.getCastDeviceController(requireContext())
                initCastDeviceController()
            })
            ivCast.visibility = View.GONE
            return
        }
        initCastDeviceController()
    }

    private fun isShowPrivacy(): Boolean {
        InitChecker.check(RemoteConfig.initState, "please call init method first")
        return RemoteConfig.instance.getConfig("app_ui", "traffic").getBoolean("key_is_show_privacy", false)
    }

    /**
     * Defaults to "privacy.intent.action.VIEW" when the config lacks key_privacy_action. A
     * configured empty value makes openAppByPkg fall back to the package's launch intent.
     */
    val privacyAction: String
        get() {
            InitChecker.check(RemoteConfig.initState, "please call init method first")
            return RemoteConfig.instance.getConfig("app_ui", "traffic").getString(
                "key_privacy_action", "privacy.intent.action.VIEW"
            )
        }
    val deepLink: String
        get() {
            InitChecker.check(RemoteConfig.initState, "please call init method first")
            return RemoteConfig.instance.getConfig("app_ui", "traffic").getString(
                "privacy_deep_link", "https://play.google.com/store/apps/details?id=com.flatfish.cal.privacy&referrer=utm_source%3DGP_pt_me%26utm_medium%3Dguidedial%26utm_campaign%3Dpt_me"
            )
        }

    val privacyPkgName: String
        get() {
            InitChecker.check(RemoteConfig.initState, "please call init method first")
            return RemoteConfig.instance.getConfig("app_ui", "traffic").getString(
                "key_privacy_package", "com.galrifen.cal.privacy"
            )
        }
    /**
     * A missing or empty action uses the package's launch intent, which can be null when that
     * package is absent; the null case is logged and nothing starts. Otherwise an intent with the
     * action and package is built. Extras from params are added, and so is this app's package name
     * under "_arg_pkg_name". A start failure is logged, not thrown.
     */
    private fun openAppByPkg(pkgName: String, action: String?, params: Map<String, String>? = null) {
        val intent = if (action.isNullOrEmpty()) {
            requireActivity().packageManager.getLaunchIntentForPackage(pkgName)
        } else {
            Intent().apply {
                setAction(action)
                setPackage(pkgName)
            }
        }

        if (intent == null) {
            com.didiglobal.booster.instrument.c.logError(TAG, "intent is null", NullPointerException("intent is null"))
            return
        }
        params?.forEach {
            intent.putExtra(it.key, it.value)
        }
        intent.putExtra("_arg_pkg_name", context?.packageName)
        try {
            requireContext().startActivity(intent)
        } catch (e: Exception) {
            com.didiglobal.booster.instrument.c.logError(TAG, "openPrivacyApp error", e)
            e.printStackTrace()
        }
    }

    /**
     * An empty link does nothing. The link is first opened as ACTION_VIEW restricted to
     * targetPackage. If that throws and a package was given, it is retried once without the
     * package so any handler can open it; a second failure is only logged.
     */
    fun launchAppStoreLink(context: Context, targetPackage: String?, uriOrUrl: String) {
        if(TextUtils.isEmpty(uriOrUrl)) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        if (!TextUtils.isEmpty(targetPackage)) {
            intent.setPackage(targetPackage)
        }
        intent.data = Uri.parse(uriOrUrl)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            com.didiglobal.booster.instrument.c.logError(TAG, "launchAppLink error", e)
            if (!targetPackage.isNullOrEmpty()) {
                intent.setPackage(null)
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    com.didiglobal.booster.instrument.c.logError(TAG, "launchAppLink retry error", e)
                }
            }
        }
    }

    /**
     * Registers both listeners and sets the icon's first visibility from the current device list;
     * later changes arrive through onCastDeviceChangeListener.
     */
    fun initCastDeviceController() {
        castDeviceController.addOnCastConnectListener(onCastConnectListener)
        castDeviceController.addOnCastDeviceChangeListener(onCastDeviceChangeListener)
        val castDeviceList = castDeviceController.getCastDeviceList()
        ivCast.visibility = if (castDeviceList.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The tip dialog shows only while the first-entry flag is set or fewer than three tips were
     * counted, and never when a password exists. On first entry the flag is cleared and the kind 0
     * tip shows. Later, the kind 1 tip needs at least three videos, so with tipCount 1, no
     * password and 5 videos, the dialog shows and the count becomes 2. With 2 videos, the page
     * goes back directly and nothing is counted.
     */
    override fun onBackPressed() {

        val videoList = VideoDataManager.getFolderVideoList(PrivacyFileHelper.privacyVideoFolder).value
        videoNum = videoList?.size ?: 0

        val firstType = AudioPreferences.getBoolean2("privacy_first_enter", true)
        val tipCount = AudioPreferences.getInt2("privacy_pwd_tip_count", 0)


        if (firstType || tipCount < 3) {
            // Cleared before the password check, so the first-entry tip is used up even when a
            // password exists and the page goes back directly.
            AudioPreferences.putBoolean2("privacy_first_enter", false)

            if (PrivacyFileHelper.instance.hasPrivacyPassword()) {
                onBackPressedInternal()

                return
            }

            val action = if (firstType) {
                BackPressedAction(0, this)
            } else {
                if (videoNum >= 3) {
                    BackPressedAction(1, this)
                } else {
                    onBackPressedInternal()
                    return
                }
            }

            // Only a shown dialog increments the count; direct exits leave it unchanged.
            AudioPreferences.putInt2("privacy_pwd_tip_count", tipCount + 1)


            // The dialog gets the action rather than leaving itself, so leaving the page happens
            // only through onBackPressedInternal.
            val dialog = PrivacyPasswordTipDialog(requireContext(), action)
            dialog.show()
        } else {
            onBackPressedInternal()
        }
    }

    /**
     * The single exit path: it sends the "privacy_back" result to the parent, offers the rate
     * guide with source "rate_privacy", and then runs the base back handling.
     */
    fun onBackPressedInternal() {
        parentFragmentManager.setFragmentResult("privacy_back", Bundle())
        RateGuideDialog.show(requireContext(), "rate_privacy")
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 防录屏
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // Fetched before initView, which reads it to decide between the no-op path and registering
        // listeners.
        castDeviceController = CastPluginLoader.getCastDeviceController(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()

        // 取消防录屏
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Logs the count cached in onPause, which runs before view destruction, and then detaches both
     * cast listeners from the current controller.
     */
    override fun onDestroyView() {

        EventTracker.getInstance().logEvent("privacy_file_count", "video_num", videoNum.toString())

        super.onDestroyView()

        castDeviceController.removeOnCastConnectListener(onCastConnectListener)
        castDeviceController.removeOnCastDeviceChangeListener(onCastDeviceChangeListener)
    }

    override fun onPause() {
        super.onPause()

        val videoList = VideoDataManager.getFolderVideoList(PrivacyFileHelper.privacyVideoFolder).value
        videoNum = videoList?.size ?: 0
    }

    override fun onResume() {
        super.onResume()

        // The more icon shows its tip marker while no password is set; it is checked on each
        // resume because a password can be set on another screen.
        ivMore.needTip = !PrivacyFileHelper.instance.hasPrivacyPassword()
    }

    /**
     * Runs on every start, so returning to the page with a password set puts the overlay back and
     * asks for the password again. commitNow makes the overlay present before the page is shown.
     */
    override fun onStart() {
        super.onStart()

        if (PrivacyFileHelper.instance.hasPrivacyPassword()) {
            childFragmentManager.beginTransaction().replace(flPwdContainer.id, passwordFragment).commitNow()
        } else {
            reportPwState()
        }
    }

    /**
     * Shows the cast icon and logs an impression each time a change leaves at least one device,
     * and hides it when the list becomes empty.
     */
    private val onCastDeviceChangeListener = object : CastDeviceChangeListener {
        override fun onDeviceChanged() {
            val castDeviceList = castDeviceController.getCastDeviceList()
            if (castDeviceList.isNotEmpty()) {
                ivCast.visibility = View.VISIBLE
                EventTracker.getInstance().logEventPairs("cast_action",
                    "from", "privacy",
                    "imp", "cast_icon_show")
            } else {
                ivCast.visibility = View.GONE
            }
        }
    }

    private val onCastConnectListener = object : CastConnectListener {
        override fun onConnected(castDeviceModel: CastDeviceModel) {
            ivCast.isSelected = true
        }

        override fun onDisconnected(currentDeviceModel: CastDeviceModel?) {
            ivCast.isSelected = false
        }
    }

    /**
     * Views are matched by id in order; ivSort has no id of its own, so its branch matches the
     * clicked view's default no-id value.
     */
    override fun onTitleRightViewClick(view: View, index: Int) {
        when {
            view.id == ivCast.id -> {
                CastPlayHelper.instance.showCastDeviceList(requireContext(), from = "folder")
            }
            view.id == ivSort.id -> {
                // The chosen sort goes to the list fragment, and a "change_video_sort_ruler" event
                // is posted so other listeners can follow.
                SortDialog(requireContext(), 0, "privacy",
                    listener = { sortType, needUpdateUI ->
                        videoListFragment.setAllVideoSortType(sortType, needUpdateUI)
                        EventBus.getDefault().post(EventMessage("change_video_sort_ruler"))
                    }).show()
            }
            view.id == ivMore.id -> {
                EventTracker.getInstance().logEvent("private_video_menu", "act", "click_more")

                val pfHelper = PrivacyFileHelper.instance

                // With a password, the menu holds the change-password item and either a6x or aan,
                // depending on whether a security token exists. Without one, it offers only aam,
                // which MoreMenuActionListener kind 1 handles regardless of title.
                if (pfHelper.hasPrivacyPassword()) {
                    val list =
                        arrayOf(getString(R.string.a6w), getString(if (pfHelper.hasPrivacySecurityToken()) R.string.a6x else R.string.aan))
                    DownloadMorePopupWindow(requireContext(),
                        list.asList(),
                        MoreMenuActionListener(0, this)).showAtAnchor(ivMore,
                        requireView().findViewById<ConstraintLayout>(R.id.a0t))
                } else {
                    DownloadMorePopupWindow(requireContext(),
                        listOf(getString(R.string.aam)),
                        MoreMenuActionListener(1, this)).showAtAnchor(ivMore,
                        requireView().findViewById<ConstraintLayout>(R.id.a0t))
                }
            }
        }
    }

    /**
     * Resets the stored "download_privacy_file_count" to 0 and posts 0 on the channel of the same
     * name. It logs the password and security-token states as "1"/"0" and records a "pf_homepage"
     * page view. It runs once the page is usable: after verification, or on start when there is no
     * password.
     */
    fun reportPwState() {
        AudioPreferences.putInt2("download_privacy_file_count", 0)
        com.google.android.material.internal.c.get("download_privacy_file_count").post(0)
        EventTracker.getInstance().logEventPairs("security_status",
            "state", if (PrivacyFileHelper.instance.hasPrivacyPassword()) "1" else "0",
            "item_status", if (PrivacyFileHelper.instance.hasPrivacySecurityToken()) "1" else "0")
        AnalyticsHelper.getInstance().recordEvent("page_view", "page", "pf_homepage")
    }
}
