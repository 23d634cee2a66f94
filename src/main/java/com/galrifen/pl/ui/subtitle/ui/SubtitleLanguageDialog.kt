/*
 * Dialog listing subtitle languages that `SubtitleSearcher.loadSupportLanguages` delivers
 * asynchronously; the list is sorted with `LanguageComparator` and the entry whose `iso639` equals
 * `curIso639` is preselected and scrolled into view. The confirm button dismisses and then passes
 * `data[curSelectPosition]` from the adapter to `onLanguageListener`. The other button only
 * dismisses. `adapter` stays null until the load callback runs with a non-empty list, so
 * confirming before then dismisses without a callback.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.subt.language.SubLanguage
import com.galrifen.subt.publish.SubtitleSearcher

class SubtitleLanguageDialog(
    context: Context, var curIso639: String,
    private val isCastPlay: Boolean, var onLanguageListener: (SubLanguage) -> Unit
) : BaseDialog(context) {
    private var adapter: LanguageAdapter? = null

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.rp)
    }

    override fun getHeight(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.rp)
    }

    override fun getLayoutId(): Int {
        return R.layout.ds
    }

    override fun getBackgroundColor(): Int {
        // Cast playback gets a nearly opaque background (alpha f8), while local playback uses a
        // more translucent one (alpha cc).
        return Color.parseColor(if (isCastPlay) "#f8292929" else "#cc292929")
    }

    override fun initView(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        val recyclerView = findViewById<RecyclerView>(R.id.zu)
        recyclerView.layoutManager = LinearLayoutManager(context)
        SubtitleSearcher.loadSupportLanguages(context) { list ->
            val languages = list.sortedWith(LanguageComparator())
            // On an empty list no adapter is installed, so the confirm button later only
            // dismisses.
            if (languages.isEmpty()) return@loadSupportLanguages
            // Falls back to the first sorted entry when `curIso639` is empty or matches nothing;
            // with duplicate codes the last match wins because the loop never breaks.
            var curIndex = 0
            if (curIso639.isNotEmpty()) {
                languages.forEachIndexed { index, subLanguage ->
                    if (curIso639 == subLanguage.iso639) {
                        curIndex = index
                    }
                }
            }
            adapter = LanguageAdapter(curIndex, languages)
            recyclerView.adapter = adapter
            recyclerView.layoutManager?.scrollToPosition(curIndex)
        }
        findViewById<TextView>(R.id.a8g).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.a_z).setOnClickListener {
            dismiss()
            // The safe call skips the listener entirely when no language list has loaded yet.
            adapter?.apply {
                onLanguageListener.invoke(data[curSelectPosition])
            }
        }
    }
}
