/*
 * Shows the available skins in a two-column grid and routes a tap either to a preview screen or,
 * for the custom skin, to picking and cropping an image. The view model fills the list through the
 * "list_data" binding and sends named events that switch the placeholder view and the loading
 * dialog. Each row is bound by one of two binders, chosen by SkinVipFilter: custom skins go to
 * onBindCustomSkin and all others to the inline binder. PhotoPicker launchers are registered in
 * onCreate, before initData asks for permission and observes croppedUri. A cropped image then
 * opens the custom skin screen.
 */
package com.galrifen.player.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.PhotoPicker
import com.galrifen.player.helper.SkinFileHelper
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import java.io.File

class SkinFragment : BaseTitleVMFragment<SkinViewModel>() {

    /**
     * Passed to register as the item view binder for each row type. Its bind leaves the holder
     * unchanged for kinds 0 and 1.
     */
    class SkinNoOpDecoration(
        private val kind: Int
    ) : RecyclerViewBinder.ItemViewBinder {
        companion object {
            val NO_OP_FIRST = SkinNoOpDecoration(0)
            val NO_OP_SECOND = SkinNoOpDecoration(1)
        }

        /**
         * For any kind other than 0 or 1 this throws NullPointerException.
         */
        override fun bind(view: RecyclerView, holder: RecyclerViewBinder.ItemHolderView) {
            when (kind) {
                0 -> {
                }

                1 -> {
                }

                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Decides which registered row type a Skin uses. Despite the names, kind 0 (VIP_FILTER)
     * matches custom skins and kind 1 (NON_VIP_FILTER) matches every other skin, so each Skin fits
     * exactly one of the two.
     */
    class SkinVipFilter(private val kind: Int) :
        RecyclerViewBinder.ItemDataTypeTeller<Skin> {
        companion object {
            val VIP_FILTER = SkinVipFilter(0)
            val NON_VIP_FILTER = SkinVipFilter(1)
        }

        /**
         * Kinds other than 0 and 1 throw NullPointerException.
         */
        override fun matches(data: Skin): Boolean {
            return when (kind) {
                0 -> {
                    SkinFileHelper.isCustomSkin(data)
                }
                1 -> {
                    SkinFileHelper.isCustomSkin(data).not()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Lazy, so the picker is built the first time onCreate calls registerLaunchers.
     */
    private val chooseCropImageHelper: PhotoPicker by lazy {
        PhotoPicker(this)
    }
    /**
     * The custom skin's stored source image. Whether it exists decides both the custom row's
     * thumbnail and what tapping that row does.
     */
    private val originImageFile: File by lazy {
        SkinFileHelper.getOriginImageBackgroundFile(requireContext())
    }
    /**
     * Wraps the grid's RecyclerView. It is created in initView, and the view model events switch
     * it between content and error.
     */
    var stateLayoutContainer: PlaceholderStateView? = null

    override fun getContentLayoutId(): Int = R.layout.eq

    override fun initData(savedInstanceState: Bundle?) {
        vm().requestSkinListData()
        chooseCropImageHelper.requestStoragePermission()
        // Observed with viewLifecycleOwner so the observer stops when the view is destroyed. A
        // null uri is ignored and never navigates.
        chooseCropImageHelper.croppedUri.observe(viewLifecycleOwner) {
            if (it != null) {
                findNavController().navigate(R.id.action_skin_to_custom_skin,
                    CustomSkinFragment.getBundle(it))
            }
        }
        chooseCropImageHelper.addListener(object : PhotoPicker.EmptyPickerListener() {
            override fun onCropped() {
                EventTracker.getInstance().logEventPairs("custom_theme", "act",
                    "select_succ", "state", "0")
            }
        })
    }

    /**
     * Builds the grid binder and then binds it to the view model. The event handlers are attached
     * only after that, so they exist before any list result can arrive through them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        EventTracker.getInstance().logEvent("page_view", "page", "theme")

        // The subscription entry impression is logged only for users without a subscription.
        if (BillingManager.instance.hasSubscription().not()) {
            EventTracker.getInstance().logEventPairs("app_subscription_action", "act",
                "sub_icon_imp", "from", "skin_sub_dialog")
        }

        toolBar.setTitle(getString(R.string.zl))
        toolBar.setTitleGravity(Gravity.CENTER)
        stateLayoutContainer = PlaceholderStateView(requireContext(),
            view!!.findViewById<RecyclerView>(R.id.zu))
        stateLayoutContainer!!.showEmpty(false)
        // Shared by all remote previews: resources are cached on disk, and xg is shown while
        // loading, for a null URL and on failure.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .placeholder(R.drawable.xg).fallback(R.drawable.xg).error(R.drawable.xg)
        val decorators = RecyclerViewBinder.Builder().apply {
            recyclerView = this@SkinFragment.view!!.findViewById(R.id.zu)
            layoutManager = GridLayoutManager(context, 2)
            // Rows matching VIP_FILTER (custom skins) use layout fo and are filled by
            // onBindCustomSkin.
            register(R.layout.fo, SkinNoOpDecoration.NO_OP_FIRST,
                object : RecyclerViewBinder.ItemDataBinder<Skin> {
                    override fun bind(view: RecyclerView, holder: RecyclerViewBinder.ItemHolder,
                        data: Skin, position: Int) {
                        onBindCustomSkin(holder, data)
                    }
                }, SkinVipFilter.VIP_FILTER)

            // All non-custom skins use layout g9. Local skins show a bundled drawable, and remote
            // ones load smallPreviewUrl.
            register(R.layout.g9, SkinNoOpDecoration.NO_OP_SECOND,
                object : RecyclerViewBinder.ItemDataBinder<Skin> {
                    override fun bind(view: RecyclerView, holder: RecyclerViewBinder.ItemHolder,
                        data: Skin, position: Int) {
                        val binderViewHolder = holder as RecyclerViewBinder.BinderViewHolder
                        binderViewHolder.getView<ImageView>(R.id.r4).visibility =
                            if (data.vip) View.VISIBLE else View.GONE
                        binderViewHolder.getView<ImageView>(R.id.qo).visibility =
                            if (SkinManager.isCurrentSkin(data)) View.VISIBLE else View.GONE
                        binderViewHolder.setValue(R.id.a_t, data.displayName)
                        // This second assignment sets r4's final visibility. It is visible only
                        // when data.vip is true and isProductUnlocked(realName) returns false, so
                        // unlocked VIP skins hide it.
                        binderViewHolder.getView<ImageView>(R.id.r4).visibility =
                            if (data.vip && BillingManager.instance.isProductUnlocked(data.realName)
                                    .not()
                            ) View.VISIBLE else View.GONE

                        val selectedBackground =
                            binderViewHolder.getView<ImageView>(R.id.qp)
                        selectedBackground.visibility =
                            if (SkinManager.isCurrentSkin(data)) View.VISIBLE else View.GONE
                        // The same value is used for both the corner radius and the stroke width.
                        // A result of 0 skips setting that property, leaving a plain rectangle.
                        val radius = b.dpToPx(requireContext(), 2F)
                        val selectedBackgroundColor =
                            SkinResources.getColor(requireContext(), R.color.colorPrimary)
                        val strokeWidth = b.dpToPx(requireContext(), 2F)
                        selectedBackground.setImageDrawable(
                            GradientDrawable().apply {
                                shape = GradientDrawable.RECTANGLE
                                if (radius != 0) {
                                    cornerRadius = radius.toFloat()
                                }
                                if (strokeWidth != 0) {
                                    setStroke(strokeWidth, selectedBackgroundColor)
                                }
                            }
                        )

                        // The qo mark is shown only on the row whose skin SkinManager reports as
                        // current, so only one row looks selected.
                        binderViewHolder.getView<ImageView>(R.id.qo).isSelected = true
                        binderViewHolder.getView<ImageView>(R.id.qo).visibility =
                            if (SkinManager.isCurrentSkin(data)) View.VISIBLE else View.GONE
                        val skinImage = binderViewHolder.getView<ImageView>(R.id.p5)
                        // Local skins never hit the network. "white_light" maps to xj and every
                        // other local name falls back to xi.
                        if (data.local) {
                            skinImage.setImageResource(when (data.realName) {
                                "white_light" -> R.drawable.xj
                                else -> R.drawable.xi
                            })
                        } else {
                            Glide.with(skinImage).load(data.smallPreviewUrl).apply(options)
                                .into(skinImage)
                        }
                    }
                }, SkinVipFilter.NON_VIP_FILTER)
            // Items are typed as Any here and cast to Skin, which holds because both registered
            // binders bind Skin.
            itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
                override fun onItemClick(view: View, item: Any, position: Int) {
                    handleSkinSelect(item as Skin, position)
                }
            }
        }.build()

        // The "list_data_empty" event shows the error state rather than the empty state.
        vm().bind("list_data", decorators)
        vm().bindVmEventHandler<Any?>(this, "list_data_empty") {
            stateLayoutContainer?.showError()
        }
        vm().bindVmEventHandler<Any?>(this, "list_data_not_empty") {
            stateLayoutContainer?.showContent()
        }
        vm().bindVmEventHandler<Any?>(this, "show_loading") {
            LoadingDialog.show(requireContext(), getString(R.string.yb))
        }

        vm().bindVmEventHandler<Any?>(this, "hide_loading") {
            LoadingDialog.dismiss()
        }
    }

    /**
     * Binders read SkinManager.isCurrentSkin and the unlock state each time they run. Rebinding
     * all rows when the fragment is shown again makes the selection and lock marks reflect changes
     * made while it was hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            view!!.findViewById<RecyclerView>(R.id.zu)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The picker's launchers are registered here, in onCreate, which runs before initData and any
     * later pickImage call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chooseCropImageHelper.registerLaunchers()
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
    }

    /**
     * Binds the custom skin row. It uses the same current-skin markers and stroked rectangle as
     * the other rows, but takes its thumbnail from originImageFile instead of a URL.
     */
    fun onBindCustomSkin(
        holder: RecyclerViewBinder.ItemHolder,
        skin: Skin
    ) {
        val binderViewHolder = holder as RecyclerViewBinder.BinderViewHolder
        binderViewHolder.getView<ImageView>(R.id.qo).isSelected = true
        binderViewHolder.getView<ImageView>(R.id.qo).visibility =
            if (SkinManager.isCurrentSkin(skin)) View.VISIBLE else View.GONE
        binderViewHolder.getView<TextView>(R.id.a_t).text = skin.displayName
        val selectedBackground =
            binderViewHolder.getView<ImageView>(R.id.qp)
        selectedBackground.visibility =
            if (SkinManager.isCurrentSkin(skin)) View.VISIBLE else View.GONE
        val radius = b.dpToPx(requireContext(), 2F)
        val selectedBackgroundColor =
            SkinResources.getColor(requireContext(), R.color.colorPrimary)
        val strokeWidth = b.dpToPx(requireContext(), 2F)
        selectedBackground.setImageDrawable(
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                if (radius != 0) {
                    cornerRadius = radius.toFloat()
                }
                if (strokeWidth != 0) {
                    setStroke(strokeWidth, selectedBackgroundColor)
                }
            }
        )

        val skinImage = binderViewHolder.getView<ImageView>(R.id.p5)
        // With no stored image, the row shows the wc drawable and a tap starts image picking.
        if (originImageFile.exists()) {
            // The signature is the current time, so every bind gets a new cache key. This makes
            // Glide reread the file instead of reusing a cached copy after the image at the same
            // path is replaced.
            Glide.with(this).load(originImageFile)
                .apply(RequestOptions().centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .error(R.drawable.xg)
                .into(skinImage)
        } else {
            skinImage.setImageResource(R.drawable.wc)
        }
    }

    /**
     * Logs the tap, then branches only on whether the skin is custom.
     */
    fun handleSkinSelect(skin: Skin, position: Int) {
        EventTracker.getInstance().logEventPairs("change_theme", "act", "click",
            "from", skin.displayName)
        if (SkinFileHelper.isCustomSkin(skin)) {
            // a custom skin needs a picked image before it can be previewed
            if (originImageFile.exists().not()) {
                EventTracker.getInstance().logEventPairs("custom_theme", "act", "add",
                    "state", "0")
                chooseCropImageHelper.pickImage()
            } else {
                findNavController().navigateSafe(R.id.action_skin_preview, Bundle().apply {
                    SkinPreViewFragment.run { putInt("position", position) }
                })
            }
        } else {
            // Non-custom skins always go straight to preview. The adapter position is passed as
            // "position" so the preview can find the tapped skin.
            findNavController().navigateSafe(R.id.action_skin_preview, Bundle().apply {
                SkinPreViewFragment.run { putInt("position", position) }
            })
        }
    }
}
