/*
 * Shows the available skins as a carousel of scaled, fading cards and lets the user apply a skin,
 * redeem a locked one with coins, or build a custom skin from a picked image. initView sets up the
 * toolbar, the coin badge and the pager styling. initEvent binds the view model's named events and
 * the page and button listeners, and only then requests the skin list; the "list_data" event
 * installs the adapter and jumps to currentPosition. Each page selection updates the title,
 * background, custom-skin buttons and the use button, which updateUseButton works out again from
 * the current skin's state. The skin-change callbacks lock the pager while a change runs, and
 * onDestroyView restores the activity's status bar handling.
 */
package com.galrifen.player.ui.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.base.BaseActivity
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.PhotoPicker
import com.galrifen.player.helper.SkinFileHelper
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.turntable.dialog.RedeemConfirmDialog
import com.galrifen.player.turntable.dialog.TurntableStatusDialog
import com.galrifen.player.turntable.fragment.TurntableFragment
import com.galrifen.player.ui.adapter.SkinPreViewAdapter
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import kotlin.math.abs
import kotlin.math.max

/**
 * vm() gives the SkinPreViewModel, which drives list loading, skin changes and credit updates
 * through events that are matched by name.
 */
class SkinPreViewFragment : BaseTitleVMFragment<SkinPreViewModel>() {

    var mShadowView: View? = null
    var stateLayoutContainer: PlaceholderStateView? = null
    /**
     * Index of the page to show. It starts from the "position" argument, onPageSelected keeps it
     * current, and each "list_data" delivery uses it so a reload returns to the same page.
     */
    var currentPosition = 0
    /**
     * Assigned in initView; onResume reads it, so it needs initView to have run first.
     */
    private lateinit var mLayoutCoins: View
    /**
     * Lazy, so the first access creates the picker; onCreate, initData and the edit button all use
     * this same instance.
     */
    val chooseCropImageHelper by lazy { PhotoPicker(this) }

    companion object {}

    override fun getContentLayoutId() = R.layout.f5

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // requireArguments throws if the fragment has no arguments; a missing key falls back to
        // page 0.
        currentPosition = requireArguments().getInt("position", 0)

        toolBar.apply {
            setTitle(context.getString(R.string.zl))
            setTitleGravity(Gravity.CENTER)
            setTitleColor(Color.WHITE)
            shouldApplySkin = false
        }
        StatusBarUtils.clearLightStatusBar(requireActivity())
        // Cleared here and set back to true in onDestroyView, so the flag is false only while this
        // view exists.
        if (activity is BaseActivity) {
            (activity as BaseActivity).shouldChangeStatusBarModeWhenSkinChanged = false
        }

        // Inflated with toolBar as the parent for its layout params but not attached, because
        // setRightViews adds it below.
        mLayoutCoins =
            LayoutInflater.from(context).inflate(R.layout.gk, toolBar, false).apply {
                setOnClickListener {
                    // The turntable screen needs a remote resource. The callback gets true once it
                    // is ready and then navigates with source "skin_preview"; otherwise it shows a
                    // toast.
                    RemoteResManager.ensureResourceReady(
                        requireActivity(),
                        context.resources.getString(R.string.hp),
                        "turntable"
                    ) {
                        if (it) {
                            findNavController().navigateSafe(
                                R.id.action_turntable,
                                TurntableFragment.createArgs("skin_preview"))
                        } else {
                            ToastUtils.showResToast(R.string.hn)
                        }
                    }
                }
            }

        toolBar.setRightViews(mLayoutCoins)

        val viewPager = requireView().findViewById<ViewPager2>(R.id.adm)
        // Wraps the pager so the empty, error and content states can be swapped; it starts empty
        // until the view model reports on the list.
        stateLayoutContainer = PlaceholderStateView(requireContext(), viewPager)
        stateLayoutContainer?.showEmpty(false)

        val dp20 = b.dpToPx(20)
        val clUse = requireView().findViewById<ConstraintLayout>(R.id.fr)
        clUse.background = DrawableUtils.createRippleBackground(
            dp20, 0, 0, Color.WHITE, b.dpToPx(1), 4)

        // Dim overlay inserted at index 0 of the root layout, so it is drawn beneath the other
        // children.
        mShadowView = View(requireContext())
        mShadowView?.setBackgroundColor(Color.parseColor("#6A191919"))
        requireView().findViewById<ConstraintLayout>(R.id.a0t).addView(mShadowView!!, 0)

        // Keeps one page on each side, so the neighbours that peek through the padding are already
        // laid out.
        viewPager.offscreenPageLimit = 1
        val recyclerView = viewPager.getChildAt(0) as RecyclerView
        val dimenResId: Int = R.dimen.yk
        val offset = recyclerView.resources.getDimensionPixelOffset(dimenResId)
        // ViewPager2's first child is its RecyclerView. Equal padding with clipToPadding off
        // leaves the neighbouring pages visible at the edges.
        recyclerView.setPadding(offset, offset, offset, offset)
        recyclerView.clipToPadding = false

        // Scale drops by 0.2 and alpha by 0.5 for each page of distance. At position 0.5 a page
        // has scale 0.9 and alpha 0.75, at 1 it has 0.8 and 0.5, and at 2 alpha reaches 0. The
        // negative elevation puts the centred page above its neighbours.
        viewPager.setPageTransformer { page, position ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.elevation = -abs(position)
            }
            val scaleFactor = 0.2f
            val scale = max(1F - abs(scaleFactor * position), 0.0F)

            val rotationYFactor = 0.5f
            val rotation = rotationYFactor * position
            val alpha = 1F - abs(rotation)

            page.scaleX = scale
            page.scaleY = scale
            page.alpha = alpha
        }

    }

    override fun initData(bundle: Bundle?) {
        // Requested as soon as data setup starts, not when edit is tapped.
        chooseCropImageHelper.requestStoragePermission()
        // Observed with the view lifecycle. A null URI is ignored; a cropped image opens the
        // custom skin screen with that URI in its bundle.
        chooseCropImageHelper.croppedUri.observe(viewLifecycleOwner) { uri ->
            uri?.let {
                findNavController().navigate(
                    R.id.action_skin_to_custom_skin,
                    CustomSkinFragment.getBundle(it)
                )
            }

        }
        // Only onCropped is overridden, so only a successful crop is logged.
        chooseCropImageHelper.addListener(object:PhotoPicker.EmptyPickerListener() {
            override fun onCropped() {
                EventTracker.getInstance()
                    .logEventPairs("custom_theme", "act", "select_succ", "state", "0")
            }
        })
    }

    override fun initEvent() {

        // An empty list shows the error state and a non-empty one shows the content.
        vm().bindVmEventHandler<Any?>(this, "list_data_empty") {
            stateLayoutContainer?.showError()
        }
        vm().bindVmEventHandler<Any?>(this, "list_data_not_empty"){
            stateLayoutContainer?.showContent()
        }
        // The "Switching" dialog is closed only by the "hide_loading" event; its lambda is empty.
        vm().bindVmEventHandler<Any?>(this, "show_loading") {
            LoadingDialog.show(requireContext(), "Switching") { }
        }
        vm().bindVmEventHandler<Any?>(this, "hide_loading") {
            LoadingDialog.dismiss()
        }

        // Each delivery replaces the adapter, which resets the pager, so setCurrentItem without
        // animation jumps back to currentPosition.
        vm().bindVmEventHandler<List<Skin>>(this, "list_data") {
            val viewPager = requireView().findViewById<ViewPager2>(R.id.adm)
            viewPager.adapter = SkinPreViewAdapter(it!!)
            viewPager.setCurrentItem(currentPosition, false)
        }

        // The credit count from the view model overwrites the balance that onResume reads from
        // CoinManager.
        vm().bindVmEventHandler<Int>(this, "event_credits_change") {
            requireView().findViewById<TextView>(R.id.acc).text = "$it"
        }

        requireView().findViewById<ViewPager2>(R.id.adm).registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            // Keeps currentPosition current and refreshes everything that depends on the shown
            // skin; it does nothing while the adapter is not a SkinPreViewAdapter.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                (requireView().findViewById<ViewPager2>(R.id.adm).adapter as? SkinPreViewAdapter)?.let { adapter ->
                    val previewTheme = adapter.data[position]
                    toolBar.setTitle(previewTheme.displayName)
                    // 修改主题预览页最外层布局的背景
                    if (!TextUtils.isEmpty(previewTheme.previewEndColor)) {
                        // With no end colour, the root keeps the previous page's background. For
                        // example, a skin with both colours gets a square-cornered gradient from
                        // its start colour at the top left to its end colour at the bottom right.
                        val bgColorDrawable = GradientDrawable(
                            GradientDrawable.Orientation.TL_BR,
                            intArrayOf(
                                Color.parseColor(previewTheme.previewStartColor),
                                Color.parseColor(previewTheme.previewEndColor)
                            )
                        ).apply {
                            cornerRadius = 0f
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.a0t).background = bgColorDrawable
                    }
                    mShadowView?.isVisible = position > 1// position > 1的时候展示遮罩

                    // initCustomSkinPage sets the edit and use button visibility first;
                    // updateUseButton then sets the use button's text and enabled state.
                    initCustomSkinPage(previewTheme)
                    updateUseButton()

                    EventTracker.getInstance().logEventPairs("change_theme",
                                                        "act", "imp",
                                                        "from", previewTheme.displayName)
                }
            }
        })

        // tap edit btn
        requireView().findViewById<ConstraintLayout>(R.id.iq).setOnClickListener {
            // If an original image is saved, the editor opens directly. Otherwise the picker runs,
            // and the croppedUri observer in initData opens the editor.
            if (SkinFileHelper.getOriginImageBackgroundFile(requireContext()).exists()) {
                findNavController().navigate(R.id.action_skin_preview_to_custom_skin)
            } else {
                chooseCropImageHelper.pickImage()
            }
            EventTracker.getInstance().logEventPairs("custom_theme",
                                                     "act", "edit",
                                                     "state", "1")
        }

        // tap use btn
        requireView().findViewById<ConstraintLayout>(R.id.fr).setOnClickListener {
            val viewPager = requireView().findViewById<ViewPager2>(R.id.adm)
            (viewPager.adapter as? SkinPreViewAdapter)?.let { adapter ->
                val previewTheme = adapter.data[viewPager.currentItem]
                EventTracker.getInstance().logEventPairs("change_theme",
                                                    "act", "use",
                                                    "from", previewTheme.displayName)
                // The skin named "Dark Colour" goes through reloadSkin instead of the view model.
                // Other skins change at once when they are custom, already unlocked or not vip; a
                // locked vip skin goes to redeemSkin.
                if ("Dark Colour" == previewTheme.displayName) {
                    SkinManager.getInstance().reloadSkin("skin_preview")
                } else {
                    val skin= previewTheme

                    if (SkinFileHelper.isCustomSkin(skin) ||
                        BillingManager.isProductUnlocked(skin.realName) ||
                        !skin.vip) {
                        vm().requestChangeSkin(skin)
                    } else {
                        redeemSkin(skin)
                    }
                }
            }
        }

        // Requested once the handlers above are bound: a database read that returns before the
        // coroutine suspends fires "list_data" at once, and an event with no handler is dropped.
        vm().requestSkinListData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // activity can already be null here, and without it there is no status bar to restore.
        if (activity == null) {
            return
        }
        if (activity is BaseActivity) {
            (activity as BaseActivity).shouldChangeStatusBarModeWhenSkinChanged = true
        }
        // Light status bar icons come back only outside dark mode and on Lollipop or later;
        // otherwise they stay cleared, as initView left them.
        if (!SkinManager.isDarkMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setLightStatusBar(requireActivity())
        } else {
            StatusBarUtils.clearLightStatusBar(requireActivity())
        }
    }

    override fun onTitleRightViewClick(v: View, id: Int) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again re-requests the list; the "list_data" handler then rebuilds
        // the adapter at currentPosition.
        if (!hidden) {
            vm().requestSkinListData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered during onCreate, ahead of any pick or permission request made from initData
        // or the edit button.
        chooseCropImageHelper.registerLaunchers()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so the balance and the use button show the current
        // CoinManager and BillingManager state on return.
        requireView().findViewById<TextView>(R.id.acc).text = CoinManager.coinsCount.toString()
        updateUseButton()
        // The coin badge is hidden for users with VIP access.
        mLayoutCoins.visibility = if(BillingManager.hasVipAccess()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * A custom skin shows the edit button, whose ripple background is created only the first time.
     * Any other skin hides edit and always shows use.
     */
    fun initCustomSkinPage(skin: Skin) {
        if (SkinFileHelper.isCustomSkin(skin)) {
            val clEditImg = requireView().findViewById<ConstraintLayout>(R.id.iq)
            if (clEditImg.background == null) {
                val dp20 = b.dpToPx(20)
                clEditImg.background = DrawableUtils.createRippleBackground(
                    dp20, 0, 0, Color.WHITE, b.dpToPx(1), 4)
            }
            clEditImg.visibility = View.VISIBLE

            // the use button is only shown once a custom background image exists
            requireView().findViewById<ConstraintLayout>(R.id.fr).visibility = if (SkinFileHelper.getOriginImageBackgroundFile(requireContext()).exists()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.iq).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.fr).visibility = View.VISIBLE
        }
    }

    fun updateUseButton() {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.adm)
        // Until "list_data" sets an adapter, calls from onResume or a page change do nothing here.
        if (viewPager.adapter == null) {
            return
        }
        val adapter = viewPager.adapter as SkinPreViewAdapter
        val skins: List<Skin> = adapter.data
        val skin = skins[viewPager.currentItem]

        val clUseSkin = requireView().findViewById<ConstraintLayout>(R.id.fr)
        val tvUseSkin = requireView().findViewById<TextView>(R.id.abx)
        val ivUseSkinCredits = requireView().findViewById<AppCompatImageView>(R.id.r2)
        // A 150 ms fade animates the changes made below.
        TransitionManager.beginDelayedTransition(clUseSkin, Fade().apply { duration = 150 })
        // There are three states. The active skin disables the button at alpha 0.4; a vip skin
        // that is not unlocked shows its price, such as 200 formatted into the label, with the
        // credit icon; any other skin shows the plain use text.
        if (SkinManager.isCurrentSkin(skin)) {
            tvUseSkin.text = getString(R.string.y9)
            clUseSkin.isEnabled = false
            clUseSkin.alpha = 0.4f
            ivUseSkinCredits.visibility = View.GONE
        } else {
            clUseSkin.isEnabled = true
            clUseSkin.alpha = 1f
            if (!BillingManager.isProductUnlocked(skin.realName) && skin.vip) {
                tvUseSkin.text = String.format(getString(R.string.y_), skin.price)

                ivUseSkinCredits.setImageResource(R.drawable.tq)
                ivUseSkinCredits.visibility = View.VISIBLE
            } else {
                tvUseSkin.text = getString(R.string.ya)
                ivUseSkinCredits.visibility = View.GONE
            }
        }
    }

    override fun onSkinChangeStart() {
        // Swiping is blocked while a skin change runs; the fail and success callbacks both turn it
        // back on.
        requireView().findViewById<ViewPager2>(R.id.adm).isEnabled = false
    }

    override fun onSkinChangeFail() {
        stateLayoutContainer?.showContent()
        requireView().findViewById<ViewPager2>(R.id.adm).isEnabled = true
    }

    override fun onSkinChanged() {
        stateLayoutContainer?.showContent()
        requireView().findViewById<ViewPager2>(R.id.adm).isEnabled = true
        // After a success the active skin has changed, so the use button is redrawn.
        updateUseButton()
    }

    fun redeemSkin(skin: Skin) {
        // Example: with a price of 300 and 250 coins, the not-enough dialog opens and a fail
        // statistic is logged; with 300 coins or more, the confirm dialog opens instead.
        if (CoinManager.coinsCount < skin.price) {
            TurntableStatusDialog().showCreditsNoEnough(childFragmentManager) {

            }
            vm().statistic("shop_home_imp", "redeem_fail_dialog", skin.realName)
            return
        }

        RedeemConfirmDialog(skin.price).show(childFragmentManager) {
            // The redeem (coins, then the skin change) waits until the fragment is resumed, because the confirm callback
            // can arrive while it is not.
            lifecycleScope.launchWhenResumed {
                // Hands the fragment and the skin together in a SkinRedeemHolder to a different
                // redeemSkin overload.
                redeemSkin(SkinRedeemHolder(this@SkinPreViewFragment, skin))
            }
        }
    }
}
