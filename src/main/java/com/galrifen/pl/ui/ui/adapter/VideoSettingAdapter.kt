/*
 * Binds each video-player setting item to a grid cell with an icon and a title, and styles the
 * cell from flags the owning screen sets on the adapter. `convert` compares the item's display
 * title with localized string resources to decide how the item is drawn. Toggle-style items go
 * through `setSelectItem`, which gives the icon a filled oval background when on and an outlined
 * oval when off. Other items show either a state-dependent icon or their own image. The adapter
 * does not refresh itself when a flag changes, so callers must set the flag and then notify the
 * adapter.
 */
package com.galrifen.pl.ui.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.pl.base.sleep.SleepHelper
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.widget.TipImageView
import com.galrifen.skin.content.res.SkinResources

class VideoSettingAdapter(datas: MutableList<SettingItem>) :
    BaseQuickAdapter<VideoSettingAdapter.SettingItem, VideoSettingAdapter.Holder>(
        R.layout.ge,
        datas
    ) {
    /**
     * State flags read only inside `convert`. A change shows up only once the affected rows are
     * bound again.
     */
    var isNightMode: Boolean = false
    var isABRepeat: Boolean = false
    var isMirrorMode: Boolean = false
    /**
     * Selects the loop icon: 1, 2 and 3 each have their own drawable, and any other value uses a
     * shared fallback.
     */
    var loopMode: Int = 1
    var isFavorite: Boolean = false
    var currentPlayerType: Int = 1004

    class Holder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Gives every new holder the outlined "off" background. `setSelectItem` later replaces it
         * each time a toggle row is bound.
         */
        init {
            itemView.findViewById<View>(R.id.o3).background =
                GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    shape = GradientDrawable.OVAL
                    val strokeWidth = DimensionUtils.dpToPxInt(1)
                    // `dpToPxInt(1)` can round down to 0, and in that case no stroke is set,
                    // leaving a plain transparent oval.
                    if (strokeWidth != 0) {
                        setStroke(strokeWidth, Color.parseColor("#44FFFFFF"))
                    }
                }
        }
    }

    /**
     * `title` is the shown label and the usual match key in `convert`. A non-empty `subtitle`
     * becomes the match key instead.
     */
    class SettingItem {
        var subtitle: String = ""

        /**
         * With subtitle "" this returns `title`; with any non-empty subtitle it returns the
         * subtitle, even though the title text is still what gets shown.
         */
        fun getDisplayTitle(): String {
            return if (TextUtils.isEmpty(subtitle)) {
                title
            } else {
                subtitle
            }
        }

        constructor(imageRes: Int, title: String) {
            this.imageRes = imageRes
            this.title = title
        }

        constructor() {
        }

        var imageRes: Int = 0
        var title: String = ""
    }

    /**
     * Always writes the title and clears the tip badge first, so a recycled view never keeps the
     * previous row's text or badge before the branch styles it.
     */
    override fun convert(helper: Holder, item: SettingItem) {
        helper.setText(R.id.a7u, item.title)
        helper.getView<TipImageView>(R.id.o3).needTip = false

        val displayTitle = item.getDisplayTitle()
        // Matching uses localized strings, so an item's key must equal the resource text exactly.
        // Anything that doesn't match falls to the plain `else` style.
        when (displayTitle) {
            mContext.getString(R.string.a40) -> {
                helper.setTextColor(R.id.a7u, Color.WHITE)
                helper.setImageResource(
                    R.id.o3,
                    if (isFavorite) R.drawable.z2 else R.drawable.z3
                )
                helper.setTextColor(R.id.a7u, Color.WHITE)
                helper.itemView.alpha = 1.0f
            }
            mContext.getString(R.string.a41) -> {
                // For example, loopMode 2 shows `yz`, while 0 or 4 both show `z1`.
                val imgRes = when (loopMode) {
                    1 -> R.drawable.yy
                    2 -> R.drawable.yz
                    3 -> R.drawable.z0
                    else -> R.drawable.z1
                }
                helper.setImageResource(R.id.o3, imgRes)

                helper.setTextColor(R.id.a7u, Color.WHITE)
                helper.itemView.alpha = 1.0f
            }
            mContext.getString(R.string.a3w) -> {
                helper.setImageResource(R.id.o3, item.imageRes)
                helper.setTextColor(R.id.a7u, Color.WHITE)
            }
            mContext.getString(R.string.a3v) -> {
                setSelectItem(helper, isABRepeat, item)
            }
            mContext.getString(R.string.a36) -> {
                setSelectItem(helper, isMirrorMode, item)
            }
            // Sleep-timer row. While a timer runs, the row is highlighted and the label becomes
            // either the end-of-track text or the remaining time from `remainingMillis`.
            mContext.getString(R.string.a46) -> {
                if (SleepHelper.isSleeping()) {
                    setSelectItem(helper, true, item)
                    if (SleepHelper.isTrackEnd()) {
                        helper.setText(R.id.a7u, R.string.a7s)
                    } else {
                        helper.setText(
                            R.id.a7u,
                            CommonUtils.formatDuration(SleepHelper.remainingMillis)
                        )
                    }
                } else {
                    setSelectItem(helper, false, item)
                    helper.setText(R.id.a7u, R.string.a46)
                    // Must follow `setSelectItem`, which sets white text; this line then overrides
                    // it so the idle timer row looks dimmed.
                    helper.setTextColor(R.id.a7u, mContext.resources.getColor(R.color.ig))
                    helper.setImageResource(R.id.o3, item.imageRes)
                }
            }
            mContext.getString(R.string.a3f) -> {
                setSelectItem(helper, isNightMode, item)
            }
            else -> {
                helper.setImageResource(R.id.o3, item.imageRes)
                helper.setTextColor(R.id.a7u, Color.WHITE)
                helper.itemView.alpha = 1.0f
            }
        }
    }

    /**
     * Rebuilds the icon background on every bind because holders are reused. On means a filled
     * oval in the skin's primary color; off means the same outlined oval the holder starts with.
     */
    private fun setSelectItem(helper: Holder, select: Boolean, item: SettingItem) {
        if (select) {
            helper.itemView.findViewById<View>(R.id.o3).background =
                GradientDrawable().apply {
                    setColor(
                        SkinResources.getColor(
                            AppGlobals.context,
                            R.color.player_ui_colorPrimary
                        )
                    )
                    shape = GradientDrawable.OVAL
                }
        } else {
            helper.itemView.findViewById<View>(R.id.o3).background =
                GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    shape = GradientDrawable.OVAL
                    val strokeWidth = DimensionUtils.dpToPxInt(1)
                    if (strokeWidth != 0) {
                        setStroke(strokeWidth, Color.parseColor("#44FFFFFF"))
                    }
                }
        }
        // Resets the icon, white text and full alpha so that a reused view never keeps another
        // row's look.
        helper.setImageResource(R.id.o3, item.imageRes)
        helper.setTextColor(R.id.a7u, Color.WHITE)
        helper.itemView.alpha = 1.0f
    }
}
