/*
 * Builds a custom skin from a cropped photo and previews it live. The photo goes into customImage,
 * and a Palette taken from it tints the root gradient and puts three colours at the front of the
 * swatch list. The blur and transparency sliders adjust the preview. initData wires listeners and
 * LiveData before asking the view model for the first crop and the skin detail. Cropped bitmaps
 * then flow through handleCropImage, handlePaletteAsync, updateImagePalette, updateColorListStatus
 * and handleImageBlurry. Confirm snapshots two views, stores colour, blur and alpha, and passes
 * everything to updateSkinData. onSkinChanged or onSkinChangeFail later closes the loading dialog.
 */
package com.galrifen.player.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.LoadingDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.utils.blurry.BlurCallback
import com.galrifen.pl.base.utils.blurry.Blurry as BlurUtils
import com.galrifen.pl.base.utils.blurry.internal.BlurOptions
import com.galrifen.player.base.BaseActivity
import com.galrifen.player.base.BaseTitleVMFragment
import com.bumptech.glide.signature.ObjectKey as CacheKeySignature
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.common.skin.SkinDetail
import com.galrifen.player.helper.PhotoPicker
import com.galrifen.player.helper.SkinFileHelper
import com.galrifen.player.ui.adapter.CustomSkinColorAdapter
import com.galrifen.player.ui.viewmodel.CustomSkinViewModel
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig


import java.io.File

class CustomSkinFragment : BaseTitleVMFragment<CustomSkinViewModel>() {

    /**
     * Both image URLs are read from remote config in init, with built-in fallbacks; the first
     * fills image, the second is tinted and shown in customContentLightIv.
     */
    private var skinImgUrl: String
    private var skinLightImgUrl: String
    private lateinit var confirmTextView: TextView

    // The views of layout fragment_custom_skin, looked up by id under the names the layout gives them.
    private val root get() = requireView().findViewById<View>(R.id.root)
    private val image get() = requireView().findViewById<android.widget.ImageView>(R.id.image)
    private val line get() = requireView().findViewById<View>(R.id.line)
    private val transparentView get() = requireView().findViewById<View>(R.id.transparentView)
    private val customImage get() = requireView().findViewById<android.widget.ImageView>(R.id.customImage)
    private val customImageChange get() = requireView().findViewById<View>(R.id.customImageChange)
    private val customContentLightIv get() = requireView().findViewById<android.widget.ImageView>(R.id.customContentLightIv)
    private val blurrySeekBar get() = requireView().findViewById<SeekBar>(R.id.blurrySeekBar)
    private val transparencySeekBar get() = requireView().findViewById<SeekBar>(R.id.transparencySeekBar)
    private val colorRecyclerView get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.colorRecyclerView)
    private val selectImageRootCl get() = requireView().findViewById<View>(R.id.selectImageRootCl)
    private val customSkinTopCl get() = requireView().findViewById<View>(R.id.customSkinTopCl)

    /**
     * Created lazily, but first touched in onCreate through registerLaunchers, so its launchers
     * exist before any pickImage call.
     */
    val chooseCropImageHelper by lazy { PhotoPicker(this) }
    /**
     * Read from the arguments in onCreate; when non-null, initData hands it to the view model as
     * the first crop, and onSkinChanged navigates to the preview instead of popping back.
     */
    private var firstCropPhotoUri: Uri? = null

    /**
     * Both files resolve lazily because SkinDirProvider calls requireContext, which only works
     * once the fragment is attached.
     */
    private val skinOriginImageDir: File by lazy(SkinDirProvider(1, this))
    private val skinImageDir: File by lazy(SkinDirProvider(0, this))
    val customSkinViewModel by lazy { vm() }

    /**
     * Set in initData when no origin background file exists yet; every analytics event sends it as
     * state "0", otherwise "1".
     */
    var isFirstCustomSkin = false
    private var currentSkin: Skin? = null
    var currentSkinDetail: SkinDetail? = null

    /**
     * -1 means no saved or picked colour; while it stays -1 the light content image is shown
     * untinted when it loads.
     */
    @ColorInt
    var selectedColor = -1
    /**
     * Start and end colours are filled from the palette only after a fresh crop
     * (shouldUpdateViewModel true); otherwise they reach updateSkinData as -1.
     */
    @ColorInt
    private var selectedStartColor = -1
    @ColorInt
    private var selectedEndColor = -1

    /**
     * Slider value in 0..100, persisted under KEY_CUSTOM_SKIN_ALPHA on confirm.
     */
    var transparencyProgress: Int = 0

    /**
     * Blur radius actually requested, never below 1 once handleImageBlurry has run; persisted
     * under KEY_CUSTOM_SKIN_BLUR.
     */
    var blurryProgress: Int = 0
    /**
     * Unblurred source for every blur pass, set by handlePaletteAsync; blurring is skipped while
     * it is null.
     */
    private var blurryImageBitmap: Bitmap? = null
    /**
     * Time of the last accepted blur request, used for the 300 ms throttle; 0 lets the next
     * request through.
     */
    private var mLastHandleTime: Long = 0

    /**
     * Fixed swatches from resources; they always come after any palette-derived colours in
     * customSkinColorList.
     */
    private val defaultColorList by lazy {
        resources.getIntArray(R.array.custom_skin_color_array).toList()
    }
    /**
     * Backing list handed to the adapter; rebuilt in place so the adapter and
     * updateColorListStatus see the same instance.
     */
    private val customSkinColorList = ArrayList<Int>()

    private val customSkinColorAdapter = CustomSkinColorAdapter()
    /**
     * Pixel offset passed to scrollToPositionWithOffset so the selected swatch is not flush with
     * the edge.
     */
    private val colorHolderScrollOffset: Float by lazy {
        resources.getDimension(R.dimen.color_holder_scroll_offset)
    }

    override fun getContentLayoutId() = R.layout.fragment_custom_skin

    /**
     * Runs at construction, before the fragment is attached, so remote config has to be
     * initialised before this fragment is instantiated.
     */
    init {
        FileUtils.checkInit(RemoteConfig.initState, "please call init method first")
        skinImgUrl = RemoteConfig.instance.getFunctionConfig("app_ui", "remote_img_url")
            .getString("skin_img_url", "http://cdn.example/client/res/remoteres/img_custom_skin_content_ui.png")
        FileUtils.checkInit(RemoteConfig.initState, "please call init method first")
        skinLightImgUrl = RemoteConfig.instance.getFunctionConfig("app_ui", "remote_img_url")
            .getString("skin_light_img_url", "http://cdn.example/client/res/remoteres/img_custom_skin_content_ui_light.png")
    }

    /**
     * Two-stop gradient from top-left to bottom-right with square corners; used for the root
     * background from both skin preview colours and palette colours.
     */
    private fun getGradientShapeDrawable(
        @ColorInt startColor: Int,
        @ColorInt endColor: Int
    ): GradientDrawable {
        return GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(
                startColor,
                endColor
            )
        ).apply {
            cornerRadius = 0F
        }
    }

    private fun initListener() {
        // Fires once after the first layout pass and then removes itself, so saved slider values
        // are restored only after the seek bar listeners below are registered.
        transparentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                transparentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                initUserSelectProgress()
            }
        })

        customImageChange.setOnClickListener {
            EventTracker.getInstance().logEventPairs(
                "custom_theme",
                "act", "change_photo",
                "state", if (isFirstCustomSkin) "0" else "1"
            )
            chooseCropImageHelper.pickImage()
        }

        transparencySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for programmatic changes too, so values restored by initUserSelectProgress
                // also update the overlay alpha.
                transparencyProgress = progress
                setTransparentViewAlpha(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                EventTracker.getInstance().logEventPairs(
                    "custom_theme",
                    "act", "transparency",
                    "state", if (isFirstCustomSkin) "0" else "1"
                )
            }

        })

        blurrySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Called on every drag tick; handleImageBlurry drops any call within 300 ms of the
                // last accepted one.
                handleImageBlurry(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Clearing the timestamp forces the final position past the throttle, so the
                // released value is always blurred.
                mLastHandleTime = 0
                handleImageBlurry(blurrySeekBar.progress)
                EventTracker.getInstance().logEventPairs(
                    "custom_theme",
                    "act", "ambiguity",
                    "state", if (isFirstCustomSkin) "0" else "1"
                )
            }
        })

        customSkinColorAdapter.setOnItemClickListener { _, item, position ->
            EventTracker.getInstance().logEventPairs(
                "custom_theme",
                "act", "theme_color",
                "state", if (isFirstCustomSkin) "0" else "1"
            )
            // Adapter items are colour ints; the tapped one becomes selected, tints the light
            // image, and the whole list is redrawn to move the selection mark.
            val color = item as Int
            customSkinColorAdapter.resetSelectedPosition(position)
            updateCustomContentLightColor(color)
            customSkinColorAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("CheckResult")
    private fun initUserSaveImage() {
        // Reloads a previously saved original image only if it exists; the timestamp signature
        // gives each load a new cache key, so Glide reads the file again instead of reusing a
        // cached copy of the same path.
        if (skinOriginImageDir.exists()) {
            val builder = Glide.with(this)
                .asBitmap()
                .load(skinOriginImageDir)
                .apply(RequestOptions().centerCrop())
                .transition(BitmapTransitionOptions.withCrossFade(300))
                .signature(CacheKeySignature(System.currentTimeMillis().toString()))
            builder.addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Palette runs with the default false, so reopening with a saved image does
                    // not overwrite the start and end colours.
                    resource?.let {
                        handlePaletteAsync(it)
                    }
                    // Returning false lets Glide still put the bitmap into customImage.
                    return false
                }
            })
                .into(customImage)
        }

        Glide.with(this)
            .load(skinImgUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(image)

        // Loaded with preload, and the listener places the drawable itself. LightingColorFilter(0,
        // c) multiplies each channel by 0 and adds c's channel, so every opaque pixel becomes
        // colour c; e.g. c = #FF0000 turns the whole shape red while transparency is kept.
        Glide.with(this)
            .load(skinLightImgUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (resource != null) {
                        if (selectedColor != -1) {
                            resource.colorFilter =
                                LightingColorFilter(0, selectedColor)
                        }
                        customContentLightIv.setImageDrawable(resource)
                    }
                    // True marks the result as handled, so the preload target does nothing more
                    // with it.
                    return true
                }
            })
            .preload()
    }

    private fun initTitleView() {
        toolBar.setTitle("Customize Theme")
        toolBar.setTitleGravity(Gravity.CENTER)
        toolBar.setTitleColor(Color.WHITE)

        // The title and status bar stay white and opt out of skin-driven restyling, so the preview
        // background behind them is not changed by the current skin.
        toolBar.shouldApplySkin = false
        StatusBarUtils.clearLightStatusBar(requireActivity())
        if (activity is BaseActivity) {
            (activity as BaseActivity).shouldChangeStatusBarModeWhenSkinChanged = false
        }

        // Added as the toolbar's right view; taps arrive in onTitleRightViewClick.
        confirmTextView = TextView(toolBar.context).apply {
            text = getString(R.string.confirm)
        }
        toolBar.setRightViews(confirmTextView)
        confirmTextView.setTextColor(Color.WHITE)
    }

    /**
     * Any right-view click saves; position is not checked because only the confirm view is added.
     */
    override fun onTitleRightViewClick(v: View, position: Int) {
        super.onTitleRightViewClick(v, position)
        EventTracker.getInstance().logEventPairs(
            "custom_theme",
            "act", "confirm",
            "state", if (isFirstCustomSkin) "0" else "1"
        )
        saveSelectedSkinData()
    }

    /**
     * Starts with the default swatches only; palette colours are put in front later, once a
     * palette is ready. The saved selectedColor is passed along so the adapter can mark it.
     */
    private fun initCustomSkinColorArray() {
        colorRecyclerView.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        colorRecyclerView.adapter = customSkinColorAdapter
        customSkinColorList.clear()
        customSkinColorList.addAll(defaultColorList)
        customSkinColorAdapter.setData(customSkinColorList, selectedColor)
    }

    /**
     * selectedColor is updated even when the light drawable has not loaded yet; the Glide listener
     * in initUserSaveImage tints it on arrival.
     */
    fun updateCustomContentLightColor(bgColor: Int) {
        selectedColor =
            bgColor
        val drawable = customContentLightIv.drawable
        if (drawable != null) {
            drawable.colorFilter =
                LightingColorFilter(0, bgColor)
            customContentLightIv.setImageDrawable(drawable)
        }
    }

    /**
     * Missing swatches fall back to fixed greys. A null palette leaves the background, colours and
     * list unchanged.
     */
    fun updateImagePalette(palette: Palette?, shouldUpdateViewModel: Boolean) {
        palette?.let {
            val customSkinDarkColor = it.getMutedColor(Color.parseColor("#232323"))
            val customSkinLightColor = it.getLightMutedColor(Color.parseColor("#232323"))
            val customSkinStartColor = it.getVibrantColor(Color.parseColor("#878787"))
            val customSkinEndColor = it.getLightVibrantColor(Color.parseColor("#878787"))
            root.background =
                getGradientShapeDrawable(
                    customSkinDarkColor,
                    customSkinStartColor
                )
            if (shouldUpdateViewModel) {
                selectedStartColor = customSkinDarkColor
                selectedEndColor = customSkinStartColor
            }
            // Each insert at index 0 pushes the earlier ones right, so the list ends as light
            // vibrant, vibrant, light muted, then the defaults: always three more than the default
            // count.
            customSkinColorList.clear()
            customSkinColorList.add(0, customSkinLightColor)
            customSkinColorList.add(0, customSkinStartColor)
            customSkinColorList.add(0, customSkinEndColor)
            customSkinColorList.addAll(defaultColorList)
            customSkinColorAdapter.setData(customSkinColorList, selectedColor)
        }
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        initTitleView()
        // The blur radius is capped at 50 and transparency runs 0..100; the starting alpha 0.2
        // equals setTransparentViewAlpha(0), i.e. (0 + 20) / 100.
        blurrySeekBar.max = 50
        transparencySeekBar.max = 100
        transparentView.alpha = 0.2F
        line.visibility = View.GONE
    }

    /**
     * Order matters: the first-time flag and saved colour are read before images and swatches
     * load, and LiveData observers are attached before the view model is asked for the first crop
     * and skin detail, so their results are observed.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        chooseCropImageHelper.requestStoragePermission()
        isFirstCustomSkin = !SkinFileHelper.getOriginImageBackgroundFile(requireContext()).exists()
        selectedColor =
            AudioPreferences.getInt2("KEY_CUSTOM_SKIN_COLOR", -1)

        // The light image's Glide listener reads selectedColor, so the saved colour must be loaded
        // before this call.
        initUserSaveImage()
        initCustomSkinColorArray()
        initListener()
        initLiveData()

        customSkinViewModel.handleCropPhoto(firstCropPhotoUri)
        customSkinViewModel.getSkinDetail()
    }

    /**
     * Setting progress fires the seek bar listeners, which apply the overlay alpha and request a
     * blur; an unchanged value of 0 fires nothing.
     */
    fun initUserSelectProgress() {
        val alpha = AudioPreferences.getInt2("KEY_CUSTOM_SKIN_ALPHA", 0)
        transparencySeekBar.progress = alpha
        val blurry = AudioPreferences.getInt2("KEY_CUSTOM_SKIN_BLUR", 0)
        blurrySeekBar.progress = blurry
    }

    private fun initLiveData() {
        // Each cropped URI from the picker goes to the view model; the decoded bitmap comes back
        // through cropImageLiveData.
        chooseCropImageHelper.croppedUri.observe(viewLifecycleOwner, Observer {
            customSkinViewModel.handleCropPhoto(it)
        })
        chooseCropImageHelper.addListener(object : PhotoPicker.EmptyPickerListener() {
            override fun onCropped() {
                EventTracker.getInstance().logEventPairs(
                    "custom_theme",
                    "act", "select_succ",
                    "state", if (isFirstCustomSkin) "0" else "1"
                )
            }
        })
        customSkinViewModel.cropImageLiveData.observe(viewLifecycleOwner, Observer {
            handleCropImage(it)
        })

        customSkinViewModel.skinDetailLiveData.observe(viewLifecycleOwner, Observer {
            // Kept for saveSelectedSkinData, which returns early while it or currentSkin is null.
            currentSkinDetail = it
        })

        customSkinViewModel.skinLiveData.observe(viewLifecycleOwner, Observer {
            handleSkin(it)
        })
    }

    /**
     * Snapshots are taken first, and if either is null nothing is stored. The three preferences
     * are written before the skin and detail checks, so they persist even when those checks return
     * early. The loading dialog is shown only when the update is actually requested, and it is
     * closed in onSkinChanged or onSkinChangeFail.
     */
    private fun saveSelectedSkinData() {
        val previewImage =
            CustomSkinViewModel.createViewBitmap(selectImageRootCl)
        val contentLogoImage =
            CustomSkinViewModel.createViewBitmap(customSkinTopCl)
        if (previewImage == null || contentLogoImage == null) return
        AudioPreferences.putInt2("KEY_CUSTOM_SKIN_COLOR", selectedColor)
        AudioPreferences.putInt2("KEY_CUSTOM_SKIN_BLUR", blurryProgress)
        AudioPreferences.putInt2("KEY_CUSTOM_SKIN_ALPHA", transparencyProgress)
        val skin = currentSkin ?: return
        val detail = currentSkinDetail ?: return
        val cropImageFile = chooseCropImageHelper.backgroundFile
        LoadingDialog.show(
            requireContext(),
            resources.getString(R.string.skin_switching)
        )
        customSkinViewModel.updateSkinData(
            previewImage,
            contentLogoImage,
            cropImageFile,
            skinImageDir,
            skin,
            detail,
            selectedColor,
            selectedStartColor,
            selectedEndColor
        )
    }

    override fun onSkinChanged() {
        super.onSkinChanged()
        LoadingDialog.dismiss()
        // A crop URI passed in the arguments leads on to the preview screen at position 0;
        // otherwise the user returns to the previous screen.
        if (firstCropPhotoUri != null) {
            findNavController().navigateSafe(
                R.id.action_custom_skin_to_skin_preview,
                Bundle().apply {
                    putInt("position", 0)
                })
        } else {
            findNavController().popBackStack()
        }
    }

    override fun onSkinChangeFail() {
        super.onSkinChangeFail()
        LoadingDialog.dismiss()
        ToastUtils.show("custom skin change fail")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Maps progress to alpha as (p + 20) / 100, capped at 1: 0 gives 0.2, 50 gives 0.7, and 80 or
     * more gives 1.0.
     */
    fun setTransparentViewAlpha(alpha: Int) {
        val percentAlpha = (alpha + 20) * 1F / 100
        transparentView.alpha = if (1F < percentAlpha) 1F else percentAlpha
    }

    /**
     * Throttled calls are dropped, not deferred. Progress 0 or 1 becomes radius 1. blurryProgress
     * is updated even without a source bitmap, so confirm still stores the slider level.
     */
    @SuppressLint("CheckResult")
    fun handleImageBlurry(progress: Int) {
        val currentHandleTime = System.currentTimeMillis()
        // Ignore updates that arrive within 300 ms of the previous one
        if (currentHandleTime - mLastHandleTime < 300) return
        mLastHandleTime = currentHandleTime
        blurryProgress = if (progress <= 1) 1 else progress
        if (blurryImageBitmap == null) {
            return
        }
        requireContext().run {
            val view = View(this)
            val tag = BlurUtils.TAG
            view.tag = tag
            val blurOptions = BlurOptions()
            blurOptions.radius = blurryProgress

            val progressTmp = blurryProgress
            val callback = object : BlurCallback {
                override fun onBlurComplete(blurDrawable: BitmapDrawable?) {
                    // Skip results of a blur level that is no longer current
                    if (progressTmp == blurryProgress && blurDrawable != null) {
                        // Looked up again through the fragment's current view, so a result
                        // arriving after the view is gone is ignored.
                        this@CustomSkinFragment.view?.findViewById<android.widget.ImageView>(R.id.customImage)
                            ?.setImageDrawable(blurDrawable)
                    }
                }
            }

            // Always blurs the stored source bitmap, not the already-blurred image, so successive
            // levels do not compound.
            val task = BlurUtils.BlurTask(this, blurryImageBitmap, blurOptions, true, callback)
            task.into(customImage)
        }
    }

    /**
     * A null bitmap is ignored. The palette call passes true so a fresh crop's colours become the
     * saved start and end colours.
     */
    fun handleCropImage(cropImage: Bitmap?) {
        cropImage?.let {
            Glide.with(this)
                .asBitmap()
                .load(it)
                .apply(RequestOptions().centerCrop())
                .transition(BitmapTransitionOptions.withCrossFade(300))
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        resource?.let {
                            handlePaletteAsync(it, true)
                        }
                        return false
                    }
                })
                .into(customImage)
        }
    }

    @SuppressLint("CheckResult")
    fun handlePaletteAsync(
        bitmap: Bitmap,
        shouldUpdateViewModelColorData: Boolean = false
    ) {
        // Stored before the palette runs, so the blur requested in onGenerated has a source.
        blurryImageBitmap = bitmap
        Palette.from(bitmap).generate(object : Palette.PaletteAsyncListener {
            override fun onGenerated(palette: Palette?) {
                // Palette generation is asynchronous; this guard drops the result if the fragment
                // has been detached meanwhile.
                if (!isAdded) return
                updateImagePalette(palette, shouldUpdateViewModelColorData)
                updateColorListStatus()

                handleImageBlurry(blurrySeekBar.progress)
            }
        })
    }

    /**
     * Reapplies the selected colour after the list is rebuilt, clamping the index to the last
     * entry, and scrolls so the selection sits two items in. With 13 entries (maxIndex 12): index
     * 5 scrolls to 3, index 1 to 0, and index 14 clamps to colour 12 and scrolls to 12.
     */
    fun updateColorListStatus() {
        val maxIndex = customSkinColorList.size - 1
        val index = customSkinColorAdapter.getSelectedPosition()
        updateCustomContentLightColor(
            customSkinColorList[if (index > maxIndex) maxIndex else index]
        )
        (colorRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            if (maxIndex > index - 2) (index - 2).coerceAtLeast(0) else maxIndex,
            colorHolderScrollOffset.toInt()
        )
    }

    /**
     * A blank preview colour falls back to grey. Whichever of this and updateImagePalette runs
     * last decides the root gradient.
     */
    fun handleSkin(skin: Skin?) {
        skin?.let {
            currentSkin = it
            val previewStartColor =
                Color.parseColor(
                    if (it.previewStartColor.isBlank()) "#878787" else it.previewStartColor
                )
            val previewEndColor =
                Color.parseColor(
                    if (it.previewEndColor.isBlank()) "#232323" else it.previewEndColor
                )
            root.background =
                getGradientShapeDrawable(
                    previewStartColor,
                    previewEndColor
                )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chooseCropImageHelper.registerLaunchers()
        arguments?.run {
            firstCropPhotoUri = getParcelable(KEY_CROP_PHOTO_URI)
        }
    }

    companion object {

        private const val KEY_CROP_PHOTO_URI = "KEY_CROP_PHOTO_URI"

        @JvmStatic
        fun getBundle(uri: Uri): Bundle {
            return Bundle().apply {
                putParcelable(KEY_CROP_PHOTO_URI, uri)
            }
        }

    }
}
