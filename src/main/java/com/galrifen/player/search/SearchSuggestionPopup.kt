/*
 * Drop-down popup that lists suggestions in a vertical RecyclerView below an anchor view. It is
 * built fully in init: it is not focusable and is as wide as the screen. Taps on its adapter's
 * rows go through SearchPopupClickListener to itemClickListener. showAsDropDown stretches it to
 * the space below the anchor.
 */
package com.galrifen.player.search

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.player.listener.IntCallback
import com.galrifen.player.search.adapter.SearchSuggestionAdapter

class SearchSuggestionPopup(context: Context) : PopupWindow(context) {
    var suggestionAdapter: SearchSuggestionAdapter? = null

    var itemClickListener: IntCallback? = null

    init {
        isOutsideTouchable = true
        isFocusable = false
        inputMethodMode = INPUT_METHOD_NEEDED

        val contentView: View =
            LayoutInflater.from(context).inflate(R.layout.lb, null, false)

        contentView.findViewById<RecyclerView>(R.id.sm).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            suggestionAdapter = SearchSuggestionAdapter(context)
            adapter = suggestionAdapter
        }

        width = b.getScreenWidth(context)
        // A non-null background lets isOutsideTouchable dismiss the popup on older platform
        // versions.
        setBackgroundDrawable(ColorDrawable(0xffffff))

        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        this.contentView = contentView
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The adapter is non-null here because the apply block above assigned it; the listener
        // keeps this popup so it can dismiss it on a tap.
        suggestionAdapter!!.setOnItemClickListener(SearchPopupClickListener(this))
    }

    fun dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            // The popup fills from the anchor's bottom edge to the bottom of the display; for
            // example, a 2000 px display and an anchor bottom at 300 px give 1700 px. Below API 24
            // the WRAP_CONTENT height from init stays.
            val h: Int = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom
            height = h
        }
        super.showAsDropDown(anchor)
    }
}
