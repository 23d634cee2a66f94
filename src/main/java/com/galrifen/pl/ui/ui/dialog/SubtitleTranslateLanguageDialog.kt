/*
 * Lets the user pick a target language for subtitle translation and then hands control back to a
 * new SubtitleTranslateDialog for the same sessionTag. initView splits the list from
 * LanguageModelViewModel.createLanguageModelList into a commonly used group and an other group. It
 * asks the view model for the grouped list and for the locally saved selection; both answers come
 * back through the two listener fields and end in adapter.setData. A row tap records
 * selectedLanguageModel and highlights it. Confirm passes that choice to the new dialog and
 * publishes a "language_confirm" event, while the other button reopens the translate dialog
 * unchanged; both dismiss this dialog.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.ui.model.LanguageModel
import com.galrifen.pl.ui.subtitle.helper.SubtitlePathUtils
import com.galrifen.pl.ui.subtitle.viewmodel.LanguageModelViewModel
import com.galrifen.pl.ui.ui.adapter.SubtitleTranslateLanguageAdapter
import com.galrifen.pl.ui.ui.listener.ItemActionListener
import com.galrifen.skin.content.res.SkinResources

class SubtitleTranslateLanguageDialog(
    context: Context,
    private val sessionTag: String
) : BaseDialog(context) {
    /**
     * Lazy so the view model is built on first use inside initView, after every property
     * initializer has run; the two listener properties are declared further down, so an eager
     * initializer here would register them while they were still null.
     */
    private val languageModelViewModel by lazy {
        LanguageModelViewModel().apply {
            setOnLanguageModelListener(onLanguageModelListener)
            setOnLanguageModelListListener(onLanguageModelListListener)
        }
    }
    private val subtitleTranslateLanguageAdapter = SubtitleTranslateLanguageAdapter()
    /**
     * Stays null until a row is tapped; the confirm handler then falls back to the saved language
     * code.
     */
    private var selectedLanguageModel: LanguageModel? = null
    /**
     * The dialog's own list instances, cleared and refilled on every list callback so that each
     * setData call gets the same two list objects.
     */
    private val commonlyUsedList = arrayListOf<LanguageModel>()
    private val otherList = arrayListOf<LanguageModel>()
    /**
     * Kept so that whichever callback arrives second, list or saved selection, still passes the
     * saved selection to setData.
     */
    private var localSelectedLanguageModel: LanguageModel? = null

    override fun getWidth(): Int {
        return b.dpToPx(context, 320f)
    }

    override fun getHeight(): Int {
        return b.dpToPx(context, 320f)
    }

    override fun getLayoutId(): Int {
        return R.layout.hg
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<AppCompatTextView>(R.id.x6).setTextColor(
            SkinResources.getColor(
                context,
                R.color.player_ui_colorPrimary
            )
        )
        findViewById<RecyclerView>(R.id.zu).apply {
            adapter = subtitleTranslateLanguageAdapter
        }
        // The list request goes out before the saved-selection request, but the code handles the
        // callbacks in either order. If the saved selection arrives first, setData simply gets the
        // still-empty lists.
        updateLanguageList()
        initListener()
        languageModelViewModel.getLocalSelectedLanguageModel(context)
    }

    private fun initListener() {
        subtitleTranslateLanguageAdapter.onItemCLickListener = object :
            ItemActionListener<LanguageModel> {
            override fun onItemAction(view: View, position: Int, item: LanguageModel) {
                selectedLanguageModel = item as LanguageModel
                // Highlights by adapter position; notifyDataSetChanged redraws every row so the
                // previous highlight is cleared.
                subtitleTranslateLanguageAdapter.selectedPosition = position
                subtitleTranslateLanguageAdapter.notifyDataSetChanged()
            }

        }
        findViewById<AppCompatTextView>(R.id.e7).setOnClickListener {
            SubtitleTranslateDialog(
                context,
                sessionTag
            ).show()
            dismiss()
        }
        findViewById<AppCompatTextView>(R.id.x6).setOnClickListener {
            val dialog = SubtitleTranslateDialog(context, sessionTag)
            // updateLanguageModel is only called when a row was tapped; otherwise the new dialog
            // keeps its own language.
            selectedLanguageModel?.let {
                dialog.updateLanguageModel(it)
            }
            dialog.show()
            // Fallback chain: with no tap and a saved code of "fr", the event reports "fr"; with
            // no tap and a blank saved code, it reports "en".
            val languageCode = selectedLanguageModel?.languageCode.orEmpty().ifBlank {
                LanguageModelViewModel.getSelectedLanguageCode(context).ifBlank {
                    "en"
                }
            }
            PublishHostLocator.getHostBuilder("subtitle_translate")
                .put("item_src", SubtitlePathUtils.getSubtitlePath(sessionTag))
                .put("result", languageCode)
                .put("act", "language_confirm")
                .build()
            dismiss()
        }
    }

    private val onLanguageModelListener =
        object : LanguageModelViewModel.LanguageModelListener {
            override fun onLanguageModelLoaded(languageModel: LanguageModel) {
                localSelectedLanguageModel = languageModel
                subtitleTranslateLanguageAdapter.setData(
                    commonlyUsedList, otherList,
                    languageModel
                )
            }
        }
    private val onLanguageModelListListener =
        object : LanguageModelViewModel.LanguageModelListListener {
            override fun onLanguageModelListLoaded(
                commonlyUses: ArrayList<LanguageModel>,
                others: ArrayList<LanguageModel>
            ) {
                this@SubtitleTranslateLanguageDialog.commonlyUsedList.clear()
                this@SubtitleTranslateLanguageDialog.otherList.clear()
                this@SubtitleTranslateLanguageDialog.commonlyUsedList.addAll(commonlyUses)
                this@SubtitleTranslateLanguageDialog.otherList.addAll(others)
                subtitleTranslateLanguageAdapter.setData(
                    this@SubtitleTranslateLanguageDialog.commonlyUsedList,
                    this@SubtitleTranslateLanguageDialog.otherList,
                    localSelectedLanguageModel
                )
            }
        }

    private fun updateLanguageList() {
        val languageModelList = LanguageModelViewModel.createLanguageModelList(context)

        // On a null or empty list the view model is never asked for the grouped list, so only
        // onLanguageModelLoaded reaches the adapter, with empty groups.
        if (languageModelList.isNullOrEmpty().not()) {
            // the first language goes to the commonly used group, the rest stay in the other group
            val commonlyUsedList = arrayListOf<LanguageModel>()
            commonlyUsedList.add(languageModelList[0])
            // remove by element drops the first equal entry, which is index 0. For [A, B, C] this
            // sends [A] as commonly used and [B, C] as others.
            languageModelList.remove(languageModelList[0])
            languageModelViewModel.getLanguageModelList(commonlyUsedList, languageModelList)
        }
    }

    override fun getBackgroundRoundRadius(): Int {
        return b.dpToPx(context, 4f)
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }
}
