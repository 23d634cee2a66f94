/*
 * Holds one row of a language list for subtitle translation, showing the language name with a
 * leading indicator icon. The click listener is attached once in `init` and reports the clicked
 * view, the holder's adapter position and the last bound model. `bind` must run before any click,
 * because the model is stored there. The row whose adapter position equals `targetLanguageIndex`
 * gets the highlighted icon tinted with the skin's primary color, and every other row gets the
 * plain icon.
 */
package com.galrifen.pl.ui.ui.adapter.holder

import android.graphics.LightingColorFilter
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.model.LanguageModel
import com.galrifen.pl.ui.ui.listener.ItemActionListener
import com.galrifen.skin.content.res.SkinResources
import kotlinx.android.extensions.LayoutContainer

class SubtitleTranslateLanguageHolder(
    override val containerView: View,
    listener: ItemActionListener<LanguageModel>?
) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    /**
     * `lateinit`: reading it before the first `bind`, for example on an early click, throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var languageModel: LanguageModel

    init {
        itemView.setOnClickListener {
            // `adapterPosition` is read when the click happens, so it reflects moves since
            // binding, or -1 if the row was already removed.
            listener?.onItemAction(it, adapterPosition, languageModel)
        }
    }

    fun bind(bean: LanguageModel, targetLanguageIndex: Int) {
        languageModel = bean
        containerView.findViewById<TextView>(R.id.rq).text = languageModel.languageName
        // For example, with target index 2 only the row at adapter position 2 gets `ux`; every
        // other row gets `uy`.
        val drawable = if (targetLanguageIndex == adapterPosition) {
            ContextCompat.getDrawable(
                containerView.findViewById<TextView>(R.id.rq).context,
                R.drawable.ux
            )?.apply {
                // A multiply of 0 plus an add of the primary color makes every pixel's RGB equal
                // that color while keeping its alpha, so the icon shape is recolored flat.
                colorFilter = LightingColorFilter(
                    0,
                    SkinResources.getColor(
                        itemView.context,
                        R.color.player_ui_colorPrimary
                    )
                )
            }
        } else {
            ContextCompat.getDrawable(
                containerView.findViewById<TextView>(R.id.rq).context,
                R.drawable.uy
            )
        }
        // Puts the icon on the left at its intrinsic size and clears the other three compound
        // drawables.
        containerView.findViewById<TextView>(R.id.rq).setCompoundDrawablesWithIntrinsicBounds(
            drawable,
            null,
            null,
            null
        )
    }
}
