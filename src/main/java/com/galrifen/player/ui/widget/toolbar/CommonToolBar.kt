/*
 * Provides a toolbar with a left icon (pk), a title (abn) and a row of right-side views (tu), all
 * inflated from layout l8 into this ConstraintLayout. Callers fill the right row through
 * setRightIcons or setRightViews, and clicks on the left icon or a right child go to
 * toolBarCallback, with the child's index for right views. applySkin re-tints the left icon and
 * title, then reskins the direct children and the children of tu, unless shouldApplySkin is false.
 * onMeasure forces the width to the screen width and sets a fixed height.
 */
package com.galrifen.player.ui.widget.toolbar

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.didiglobal.booster.instrument.sharedpreferences.io.dpToPx
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.didiglobal.booster.instrument.sharedpreferences.io.setBorderlessRipple
import com.didiglobal.booster.instrument.sharedpreferences.io.getScreenWidth
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.StatusBarUtils

class CommonToolBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs, defStyleAttr), com.galrifen.skin.widget.SkinCompatSupportable {

    var toolBarCallback: com.galrifen.player.ui.widget.toolbar.ToolbarListener? = null
    var customHeight = 0
    var shouldApplySkin = true
        set(value) {
            field = value
            if (field)
                return
            findViewById<ImageView>(R.id.pk).clearColorFilter()
        }

    var focusSetPadding = false

    /**
     * Keyed by the index passed to setRightIcons; only setRightIcons fills it, and both setters
     * clear it.
     */
    private val rightIconViewMap = hashMapOf<Int, SkinColorFilterImageView>()

    /**
     * Views without an id get a generated one, so each prepared right child ends up with its own
     * id. Image views get the 45dp icon size; text views get theme color, 10dp padding on all
     * sides, 16sp text and a skin background.
     */
    private fun initRightChildView(it: View) {
        if (it.id == View.NO_ID) {
            it.id = ViewCompat.generateViewId()
        }

        when (it) {
            is ImageView -> {
                setImageParams(it)
            }

            is TextView -> {
                it.setTextColor(com.galrifen.skin.content.res.SkinResources.getColor(context, R.color.colorPrimary))
                val padding = dpToPx(context, 10f)
                it.setPadding(padding, padding, padding, padding)
                it.textSize = 16f
                it.background = com.galrifen.skin.content.res.SkinResources.getDrawable(context, R.drawable.f3)
            }
        }
    }

    fun addRightView(view: View) {
        initRightChildView(view)
    }

    override fun applySkin() {
        if (!shouldApplySkin) {
            return
        }
        findViewById<ImageView>(R.id.pk).apply {
            com.galrifen.player.common.skin.SkinManager.applyIconTint(this)
        }

        findViewById<TextView>(R.id.abn).apply {
            setTextColor(com.galrifen.skin.content.res.SkinResources.getColor(context, R.color.textColorPrimary))
        }

        // The tu row's children are not direct children of this layout, so the second loop below
        // handles them separately.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.isClickable) {
                child.setBorderlessRipple()
            }
            if (child is com.galrifen.skin.widget.SkinCompatSupportable) {
                child.applySkin()
            }
        }

        (0 until findViewById<LinearLayout>(R.id.tu).childCount).forEach { i ->
            val child = findViewById<LinearLayout>(R.id.tu).getChildAt(i)
            if (child.isClickable) {
                child.setBorderlessRipple()
            }
            if (child is com.galrifen.skin.widget.SkinCompatSupportable) {
                child.applySkin()
            }
        }
    }

    fun getRightContainer(): ViewGroup {
        return findViewById(R.id.tu)
    }

    fun getRightIconView(pos: Int): SkinColorFilterImageView? {
        return rightIconViewMap[pos]
    }

    /**
     * True on KitKat or when focusSetPadding is set; onMeasure calls it twice, once for the
     * padding and once for the height.
     */
    private fun shouldSetPadding(): Boolean {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return true
        }

        if (focusSetPadding) {
            return true
        }
        return false
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Leave room for the status bar on KitKat or when explicitly requested
        if (shouldSetPadding()) {
            // The padding is set again on every measure pass, so it follows the current status bar
            // height.
            setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0)
        }

        // A customHeight of 0 means the default: 56dp plus the status bar height when padding
        // applies, e.g. 112px + 48px = 160px at density 2 with a 24dp bar. A non-zero value is
        // taken as pixels, and no status bar height is added.
        val height =
            if (customHeight == 0) {
                dpToPx(56) + if (shouldSetPadding()) StatusBarUtils.getStatusBarHeight(context) else 0
            } else {
                customHeight
            }

        // Both specs are EXACTLY, so the parent's width constraint is ignored and the toolbar
        // always measures to the full screen width.
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(getScreenWidth(context), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
    }

    fun removeRightView(view: View) {
        findViewById<LinearLayout>(R.id.tu).removeView(view)
    }

    /**
     * Existing layout params keep their type and only get a new size; a view without params gets
     * ConstraintLayout params of 45dp square.
     */
    fun setImageParams(imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        if (imageView.layoutParams != null) {
            imageView.layoutParams.width = dpToPx(45)
            imageView.layoutParams.height = dpToPx(45)
        } else {
            imageView.layoutParams = ConstraintLayout.LayoutParams(dpToPx(45), dpToPx(45))
        }

        imageView.setBorderlessRipple()
    }

    fun setLeftIconResource(resId: Int) {
        findViewById<ImageView>(R.id.pk).apply {
            setImageResource(resId)
        }
    }

    fun setLeftIconVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.pk).apply {
            this.visibility = visibility
        }
    }

    /**
     * Rebuilds the right row from scratch, so indexes restart at 0 and match both the callback
     * position and the getRightIconView key.
     */
    fun setRightIcons(vararg resIds: Int) {
        findViewById<LinearLayout>(R.id.tu).removeAllViews()

        rightIconViewMap.clear()

        resIds.forEachIndexed { index, item ->
            val view = SkinColorFilterImageView(context)
            view.setImageResource(item)
            view.setOnClickListener {
                toolBarCallback?.onTitleRightViewClick(it, index)
            }
            initRightChildView(view)
            findViewById<LinearLayout>(R.id.tu).addView(view)

            rightIconViewMap[index] = view
        }
    }

    fun setRightViewVisibilityByPosition(visibility: Int, position: Int) {
        // Positions past the last child of tu are silently ignored.
        if (position <= findViewById<LinearLayout>(R.id.tu).childCount - 1) {
            findViewById<LinearLayout>(R.id.tu).getChildAt(position).apply {
                this.visibility = visibility
            }
        }
    }

    /**
     * Unlike setRightIcons, clicks go through setOnSafeClickListener, and the views are added in
     * the order given.
     */
    fun setRightViews(vararg views: View) {
        findViewById<LinearLayout>(R.id.tu).removeAllViews()
        rightIconViewMap.clear()
        views.forEachIndexed { index, item ->
            item.setOnSafeClickListener {
                toolBarCallback?.onTitleRightViewClick(it, index)
            }

            initRightChildView(item)
            findViewById<LinearLayout>(R.id.tu).addView(item)
        }
    }

    fun setRightViewsVisibility(visibility: Int) {
        findViewById<LinearLayout>(R.id.tu).visibility = visibility
    }

    fun setSingleLine() {
        findViewById<TextView>(R.id.abn).setSingleLine()
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.abn).apply {
            text = title
        }
    }

    fun setTitleColor(color: Int) {
        findViewById<TextView>(R.id.abn).apply {
            setTextColor(color)
        }
    }

    fun setTitleGravity(gravity: Int) {
        findViewById<TextView>(R.id.abn).gravity = gravity
        // The masks are compared whole, so Gravity.START and Gravity.END match, while
        // Gravity.CENTER matches neither test and gives centered text.
        val alignment = when {
            gravity and Gravity.START == Gravity.START -> View.TEXT_ALIGNMENT_VIEW_START
            gravity and Gravity.END == Gravity.END -> View.TEXT_ALIGNMENT_VIEW_END
            else -> View.TEXT_ALIGNMENT_CENTER

        }
        findViewById<TextView>(R.id.abn).textAlignment = alignment
        // Once laid out, pad the title so it does not run under the left icon or the right views
        if (alignment == View.TEXT_ALIGNMENT_VIEW_START) {
            // The listener is deferred until layout because the widths it reads are zero before
            // then; it removes itself after one run, so later width changes do not update the
            // padding.
            findViewById<ImageView>(R.id.pk).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The 45dp start padding matches the size setImageParams gives the left icon;
                    // the end padding reserves the current width of the right row.
                    findViewById<TextView>(R.id.abn).setPaddingRelative(DimensionUtils.dp2px(45), 0, findViewById<LinearLayout>(R.id.tu).width, 0)
                    findViewById<ImageView>(R.id.pk).viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

        } else if (alignment == View.TEXT_ALIGNMENT_VIEW_END) {
            findViewById<LinearLayout>(R.id.tu).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Here the start padding uses the measured width of the left icon instead of a
                    // fixed 45dp.
                    findViewById<TextView>(R.id.abn).setPaddingRelative(findViewById<ImageView>(R.id.pk).width, 0, findViewById<LinearLayout>(R.id.tu).width, 0)
                    findViewById<LinearLayout>(R.id.tu).viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    init {
        fitsSystemWindows = true

        // The layout is inflated into this view first, since every findViewById in this class
        // depends on it.
        LayoutInflater.from(context).inflate(R.layout.l8, this)
        findViewById<ImageView>(R.id.pk).setImageResource(R.drawable.ul)
        findViewById<ImageView>(R.id.pk).setOnClickListener {
            toolBarCallback?.onTitleLeftIconClick()
        }
        // Sets the left icon's Y rotation from the integer resource c.
        findViewById<ImageView>(R.id.pk).rotationY = context.resources.getInteger(R.integer.c).toFloat()
        setImageParams(findViewById<ImageView>(R.id.pk))
        com.galrifen.player.common.skin.SkinManager.applyIconTint(findViewById<ImageView>(R.id.pk))

        // Focusable in touch mode as well, so the toolbar itself can take focus when touched.
        isFocusable = true
        isFocusableInTouchMode = true
    }
}
