/*
 * Binds installed ApplicationInfo entries to rows that show the app icon over a ripple background,
 * with a bundled drawable used when the entry has no icon resource.
 */
package com.galrifen.pl.ui.ui.adapter

import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DrawableUtils.createRippleBackground
import com.galrifen.pl.base.utils.dpToPxInt

class ShareAppAdapter(list: List<ApplicationInfo>) :
    BaseQuickAdapter<ApplicationInfo, BaseViewHolder>(R.layout.je, list) {
    override fun convert(holder: BaseViewHolder?, item: ApplicationInfo) {
        holder?.apply {
            // The background is set again on every bind, so a recycled row never keeps one
            // assigned elsewhere.
            getView<ImageView>(R.id.or).background = createRippleBackground(
                4.dpToPxInt(),
                Color.parseColor("#4AFFFFFF"),
                0,
                0,
                0,
                28
            )
            getView<ImageView>(R.id.oj).run {
                // ApplicationInfo.icon is a resource id where 0 means none, and loadIcon resolves
                // it through the package manager.
                if (item.icon != 0) {
                    setImageDrawable(item.loadIcon(mContext.packageManager))
                } else {
                    setImageResource(R.drawable.zh)
                }
            }
        }
    }
}
