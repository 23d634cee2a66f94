/*
 * Builds a settings screen for audio folders. Each folder row shows a title, a display path, an
 * audio count, badges for hidden and .nomedia, and a display toggle. Two switches control hidden
 * files and .nomedia handling through SettingToggleListener. A bordered authorize panel appears
 * only when all-files access is needed. The view model decides whether each folder is shown, and
 * onCreate starts its observation. When the view is torn down, the fragment reports the two path
 * lists and both switch states as events.
 */
package com.galrifen.player.ui.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.base.vm.list.BaseTitleVMListFragment
import com.galrifen.player.ui.viewmodel.AudioSettingVM
import com.galrifen.skin.content.res.SkinResources
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AudioSettingFragment : BaseTitleVMListFragment<AudioSettingVM, AudioFolderInfo>() {
    companion object {
        /**
         * The bundle's "page_from" key is what initView reads back into pageFrom.
         */
        fun newArguments(pageFrom: String) = Bundle().apply {
            putString("page_from", pageFrom)
        }
    }

    /**
     * Keeps its empty default when the argument is missing.
     */
    var pageFrom = ""

    /**
     * Joined into event fields in onDestroyView; this file never adds entries to either list.
     */
    val displayPath = mutableListOf<String>()
    val notDisplayPath = mutableListOf<String>()
    /**
     * Turns a switch state into "on" or "off" for event fields; SettingToggleListener uses it for
     * both old and new values.
     */
    fun getButtonState(state: Boolean) = if (state) "on" else "off"


    override fun getContentLayoutId(): Int = R.layout.mp

    override fun bindItem(builder: RecyclerViewBinder.Builder) {
        builder.register(
            R.layout.np,
            null,
            object : RecyclerViewBinder.ItemDataBinder<AudioFolderInfo> {
                override fun bind(
                    recyclerView: RecyclerView?,
                    holder: RecyclerViewBinder.ItemHolder?,
                    item: AudioFolderInfo?,
                    position: Int
                ) {
                    // Throws if the binder passes a null item.
                    item!!.apply {
                        // A DocumentFile is built only for document URIs; plain file paths leave
                        // it null.
                        val documentFile = if (path != null
                            && CommonUtils.isDocumentUri(path!!)
                            && path != null
                        ) {
                            CommonUtils.stringToDocumentFile(
                                path!!
                            )
                        } else {
                            null
                        }
                        // Title order: the document name first, then a second lookup for document
                        // URIs (empty if nameless), else the last segment of a plain path. For
                        // example "/storage/emulated/0/Music" gives "Music", a path without "/" is
                        // kept whole, and a null path gives a null title.
                        val title = documentFile?.name ?: path?.run {
                            if (CommonUtils.isDocumentUri(this)) {
                                var document = CommonUtils.stringToDocumentFile(this)
                                document?.name ?: ""
                            } else {
                                if (isNotEmpty() && contains("/")) {
                                    substring(lastIndexOf("/") + 1)
                                } else {
                                    this
                                }
                            }
                        }
                        // This local shadows the item's path property inside apply. Document URIs
                        // are converted to a file path; anything else shows item.path unchanged.
                        val path = documentFile?.let {
                            com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                            FileCompatAPI.uriToPath(it.uri)
                        } ?: item.path
                        (holder as RecyclerViewBinder.BinderViewHolder).setValue(R.id.a_t, title)
                        holder.setValue(R.id.aa6, path)
                        holder.setValue(R.id.a_y, audioCount.toString())
                        val hiddenView: ImageView = holder.getView(R.id.ak1)
                        val noMediaView: ImageView = holder.getView(R.id.ak9)
                        // Both badges reset to GONE first because row holders are reused, so a
                        // flag from a previous item must not linger.
                        hiddenView.visibility = View.GONE
                        noMediaView.visibility = View.GONE
                        if (isHidden) {
                            hiddenView.visibility = View.VISIBLE
                        }
                        if (isNoMedia) {
                            noMediaView.visibility = View.VISIBLE
                        }
                        // These views are dimmed or restored together so the whole row reads as
                        // hidden or shown.
                        val alphaViewIds = intArrayOf(
                            R.id.p5,
                            R.id.a_t,
                            R.id.a_y,
                            R.id.aa6,
                            R.id.ak1,
                            R.id.ak9
                        )
                        // Both branches set the icon and alpha explicitly (0.6 for not displayed,
                        // 1 otherwise), again because recycled rows carry old values.
                        if ((vm() as AudioSettingVM).isNotDisplay(item)) {
                            holder.setValue(R.id.ak_, R.drawable.a3a)
                            alphaViewIds.forEach { holder.getView<View>(it).alpha = 0.6f }
                        } else {
                            holder.setValue(R.id.ak_, R.drawable.a3_)
                            alphaViewIds.forEach { holder.getView<View>(it).alpha = 1f }
                        }
                        // A fresh listener per bind ties the toggle to the item currently in this
                        // row.
                        holder.getView<View>(R.id.ak_).setOnClickListener(
                            FolderDisplayToggleListener(
                                this@AudioSettingFragment,
                                item
                            )
                        )
                    }
                }

            },
            null
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Falls back to the current value when the argument is absent.
        pageFrom = arguments?.getString("page_from") ?: pageFrom
        toolBar.setTitle(getString(R.string.a9h))
        toolBar.setTitleGravity(Gravity.CENTER)

        // Each switch shows the inverse of its stored flag. SettingToggleListener passes
        // !isChecked onward, keeping the same inversion.
        requireView().findViewById<SwitchCompat>(R.id.a4x).isChecked =
            !AudioDataManager.isAudioSupported()

        requireView().findViewById<SwitchCompat>(R.id.a4m).isChecked =
            !AudioDataManager.isAudioLocked()

        // Gives the authorize panel a transparent, optionally rounded fill with a primary-colour
        // stroke. A zero radius or stroke width skips that part.
        requireView().findViewById<LinearLayout>(R.id.amc).run {
            val radius =
                requireContext().resources.getDimensionPixelOffset(R.dimen.x3)
            val strokeColor = SkinResources.getColor(requireContext(), R.color.colorPrimary)
            val strokeWidth = requireContext().resources.getDimensionPixelOffset(R.dimen.l2)
            val drawable = GradientDrawable().apply { setColor(0); shape = GradientDrawable.RECTANGLE }
            if (radius != 0) {
                drawable.cornerRadius = radius.toFloat()
            }
            if (strokeWidth != 0) {
                drawable.setStroke(strokeWidth, strokeColor)
            }
            background = drawable
        }

        // The all-files check chooses exactly one panel: the authorize panel (amc) or the
        // alternative (alx).
        val isAllFileMode = CommonUtils.needsAllFilesAccess()
        requireView().findViewById<LinearLayout>(R.id.amc).let {
            if (isAllFileMode) {
                it.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.alx).visibility = View.GONE
            } else {
                it.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.alx).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Listeners are attached here, apart from the isChecked assignments in initView; setting
     * isChecked on a switch that already has a listener would fire it and log a false change.
     */
    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<SwitchCompat>(R.id.a4x)
            .setOnCheckedChangeListener(SettingToggleListener(0, this@AudioSettingFragment))
        requireView().findViewById<SwitchCompat>(R.id.a4m)
            .setOnCheckedChangeListener(SettingToggleListener(1, this@AudioSettingFragment))

        requireView().findViewById<LinearLayout>(R.id.amc).setOnClickListener {
            // Logs the authorize action, then lets the view model request permission with the host
            // activity.
            PublishHostLocator.getHostBuilder("audio_display_status").put("act", "authorize_folder").build()
            (vm() as AudioSettingVM).permission(requireActivity())
        }
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
    }

    override fun onItemClick(view: View?, item: AudioFolderInfo?, position: Int) {
        // Forwards to the non-null overload; a null view or item throws. That overload is empty,
        // so row taps do nothing beyond the toggle icon's own listener.
        onItemClick(view!!, item as AudioFolderInfo, position)
    }

    /**
     * Both overloads erase to the same JVM signature (View, AudioFolderInfo, int), so the JvmName
     * avoids a clash.
     */
    @JvmName("onFolderClick")
    fun onItemClick(view: View, item: AudioFolderInfo, position: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PublishHostLocator.getHostBuilder("audio_scan_list")
            .put("act", "imp")
            .build()
        (vm() as AudioSettingVM).startObserveNotDisplay(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The list is captured before the background coroutine starts.
        val audioFolderList = (vm() as AudioSettingVM).audioFolderList
        // Runs in GlobalScope so reporting can finish after the view is gone. It counts folders
        // that isNotDisplay marks, and that count is sent as piccount in both events.
        GlobalScope.launch {
            var displayCount = 0
            audioFolderList.forEach {
                if ((vm() as AudioSettingVM).isNotDisplay(it)) {
                    displayCount++
                }
            }
            // Only sent when at least one path was collected. Paths are joined with commas, e.g.
            // ["a","b"] becomes "a,b", with count 2.
            if (displayPath.size > 0) {
                val itemNames = buildString {
                    displayPath.forEachIndexed { index, s ->
                        append(s)
                        if (index != displayPath.size - 1) {
                            append(",")
                        }
                    }
                }
                PublishHostLocator.getHostBuilder("audio_display_status")
                    .put("page_from", "inside")
                    .put("act", "display")
                    .put("item_name", itemNames)
                    .put("count", displayPath.size.toString())
                    .put("piccount", displayCount.toString()).build()
            }

            // Same join and count for the not-displayed list, sharing the piccount computed above.
            if (notDisplayPath.size > 0) {
                val itemNames = buildString {
                    notDisplayPath.forEachIndexed { index, s ->
                        append(s)
                        if (index != notDisplayPath.size - 1) {
                            append(",")
                        }
                    }
                }
                PublishHostLocator.getHostBuilder("audio_display_status")
                    .put("page_from", "inside")
                    .put("act", "not_display")
                    .put("item_name", itemNames)
                    .put("count", notDisplayPath.size.toString())
                    .put("piccount", displayCount.toString()).build()
            }
        }
        // Reported synchronously at teardown. c1 is "0" when the flag is true and "1" when it is
        // false.
        PublishHostLocator.getHostBuilder("show_hidden_aud")
            .put("c1", if (AudioDataManager.isAudioSupported()) "0" else "1")
            .build()
        PublishHostLocator.getHostBuilder("show_nomedia_aud")
            .put("c1", if (AudioDataManager.isAudioLocked()) "0" else "1")
            .build()
    }
}
