/*
 * Lets the user start a download either from a typed address or from a torrent file chosen on the
 * device. Each edit to the address field changes the alpha of the submit layout. A click on that
 * layout checks the address prefix and passes it on with an ExtraInfo tagged "download_manager".
 * The first toolbar icon either copies a document picked through SAF into the app's external
 * Downloads folder, or opens a storage screen; a "download_file_selected" event bus message then
 * feeds parseAddressForFile. A "download_add_task" message closes the page right away if it is on
 * top, otherwise on the next onResume.
 */
package com.galrifen.player.ui.fragment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.sharedpreferences.io.dpToPx
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.didiglobal.booster.instrument.logDebug
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.AppConstants
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.bean.ExtraInfo
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.activities.NavigationActivity
import com.galrifen.player.ui.dialog.TorrentsSearchDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.isTopFragment
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.UUID

class DownloadsAddressFragment : BaseTitleFragment() {

    /**
     * Set only when "download_add_task" arrives while another fragment is on top, so that onResume
     * can close this page once the user returns to it.
     */
    private var isOnResumeFinish = false

    override fun getContentLayoutId(): Int {
        return R.layout.ed
    }

    /**
     * The click runs parseAddressForText whatever the layout's alpha is. Dimming does not block
     * the click, so empty input is caught by the toast in parseAddressForText instead.
     */
    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<LinearLayout>(R.id.t4).setOnSafeClickListener {
            parseAddressForText()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Colors come from SkinResources when the view is built, so the current skin decides the
        // ripple and field colors.
        requireView().findViewById<LinearLayout>(R.id.t4).background = DrawableUtils.createRippleBackground(dpToPx(2),
            SkinResources.getColor(context, R.color.colorPrimary))
        val dividerColor = SkinResources.getColor(context, R.color.divider)
        val cornerRadius = dpToPx(4)
        val addressBackground = GradientDrawable().apply {
            setColor(dividerColor)
            shape = GradientDrawable.RECTANGLE
        }
        // The radius is applied only when the converted value is nonzero; otherwise the drawable
        // keeps square corners.
        if (cornerRadius != 0) {
            addressBackground.cornerRadius = cornerRadius.toFloat()
        }
        requireView().findViewById<EditText>(R.id.jf).background = addressBackground
        requireView().findViewById<EditText>(R.id.jf).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Recomputes the submit layout's alpha after every change, including pastes and
            // deletions.
            override fun afterTextChanged(s: Editable?) {
                updateDownloadButton()
            }
        })

        updateToolbar()
        // Focus is requested first because showSoftInput acts on a focused view; the keyboard then
        // opens without a tap.
        requireView().findViewById<EditText>(R.id.jf).requestFocus()
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(requireView().findViewById<EditText>(R.id.jf),0)

        // Sets the starting alpha. An empty field gives 0.5 before the user types anything.
        updateDownloadButton()
        EventTracker.getInstance().logEvent("bt_download_action", "imp", "add_link_page")
    }

    /**
     * Only trims for the check and never changes the text. For example, "   " gives 0.5, while "
     * magnet:" gives 1.0.
     */
    fun updateDownloadButton() {
        requireView().findViewById<LinearLayout>(R.id.t4)?.apply {
            val text = requireView().findViewById<EditText>(R.id.jf).text.toString()
            alpha = if (text.trim().isEmpty()) {
                0.5f
            } else {
                1.0f
            }
        }
    }

    private fun updateToolbar() {
        toolBar.setTitle(resources.getString(R.string.a_))
        toolBar.setTitleGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        // The order of these icons sets the indexes in onTitleRightViewClick: 0 opens the torrent
        // file flow and 1 opens the search dialog.
        toolBar.setRightIcons(R.drawable.wn, R.drawable.wp)
        val imageView: SkinColorFilterImageView =
            requireView().findViewById<LinearLayout>(R.id.tu).getChildAt(0) as SkinColorFilterImageView
        imageView.clearColorFilter()
        toolBar.setLeftIconResource(R.drawable.ul)
    }

    /**
     * Completes a close that was deferred because the page was not on top when the task was added.
     */
    override fun onResume() {
        super.onResume()
        if (isOnResumeFinish) {
            onTitleLeftIconClick()
        }
    }

    /**
     * Returning true lets changeDir receive EventMessage posts.
     */
    override fun userEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeDir(eventBusMessage: EventMessage) {
        if (eventBusMessage.eventName == "download_file_selected") {
            parseAddressForFile(eventBusMessage.firstArg as String)
        } else if (eventBusMessage.eventName == "download_add_task") {
            // The page is closed directly only when it is the top destination, so a deeper screen
            // is not popped in its place.
            if (findNavController().isTopFragment(DownloadsAddressFragment::class.java.name)) {
                onTitleLeftIconClick()
            } else {
                isOnResumeFinish = true
            }
        }

    }

    /**
     * Calls super first, then hides the keyboard using the address field's window token.
     */
    override fun onTitleLeftIconClick() {
        super.onTitleLeftIconClick()
        val inputMethodManager =
            this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            requireView().findViewById<EditText>(R.id.jf).windowToken,
            0
        )
    }

    override fun onTitleRightViewClick(v: View, index: Int) {
        super.onTitleRightViewClick(v, index)
        when (index) {
            0 -> {
                hideSoftInput()
                EventTracker.getInstance().logEvent("bt_download_action", "click", "open_bt_files")
                // When needsAllFilesAccess is true, the file comes through the SAF picker.
                // Otherwise the in-app storage browser is used and its result comes back through
                // the event bus.
                if (CommonUtils.needsAllFilesAccess()) {
                    // The coroutine is tied to lifecycleScope, so the pick and copy stop if the
                    // fragment's lifecycle ends.
                    lifecycleScope.launch {
                        logDebug("x_scoped", "XScopedStorageManager safApi")
                        val torrentFile = SAFFileAPI.pickDocument(
                            requireActivity(),
                            arrayOf("application/x-bittorrent"),
                            ""
                        )

                        // A null result means nothing was chosen, and the coroutine ends without
                        // action.
                        if (torrentFile != null) {
                            val internalFile = toInternalFile(torrentFile)
                            // creates the parent folders, then removes the directory made at the target path
                            internalFile.mkdirs()
                            if (internalFile.exists()) {
                                internalFile.delete()
                            }
                            // If the content resolver gives no stream, the flow ends silently and
                            // no toast is shown.
                            val openInputStream =
                                CommonEnv.getContext().contentResolver.openInputStream(
                                    torrentFile.uri
                                ) ?: return@launch
                            // Writes the picked document into the local file in 1024-byte chunks.
                            // Because deletion happens first, picking a second document with the
                            // same name replaces the earlier copy.
                            CommonUtils.copyStreamSuspend(
                                openInputStream,
                                FileOutputStream(internalFile),
                                1024,
                                null
                            )

                            // The file is parsed only if the copy left a file at the target path.
                            if (internalFile.exists()) {
                                parseAddressForFile(internalFile.absolutePath)
                            }
                        }
                    }

                } else {
                    // The filter lists are copied into new ArrayLists before being handed to
                    // StorageFragment.createArguments.
                    val storFilter =
                        ArrayList(AppConstants.FileFilterConstants.FileFilters.signatureTokens)
                    val extensionFilter =
                        ArrayList(AppConstants.FileFilterConstants.FileFilters.torrentExtensions)

                    val args = StorageFragment.createArguments(
                        "download_manager",
                        true,
                        storFilter,
                        extensionFilter,
                        false
                    )
                    // Without file access the user is sent to the directory-select destination;
                    // with access, straight to storage. In both cases MainActivity navigates in
                    // place, and other activities launch NavigationActivity. A missing top
                    // activity or nav controller ends the click silently.
                    if (!ExtFileHelper.instance.hasFileAccess(requireContext())) {
                        val topActivity =
                            ActivityStack.getInstance().getTopActivity() ?: return
                        if (topActivity is MainActivity) {
                            topActivity.navController?.navigate(R.id.action_dir_select, args)
                                ?: return
                        } else {
                            NavigationActivity.launch(
                                topActivity,
                                R.id.i1,
                                args
                            )
                        }
                    } else {
                        val topActivity =
                            ActivityStack.getInstance().getTopActivity() ?: return
                        if (topActivity is MainActivity) {
                            topActivity.navController?.navigate(R.id.action_storage, args) ?: return
                        } else {
                            NavigationActivity.launch(topActivity, R.id.a44, args)
                        }
                    }
                }
            }
            1 -> {
                EventTracker.getInstance().logEvent("bt_download_action", "click", "search")
                // The dialog's query is placed between searchUrl and " torrent manager". For
                // example, "abc" becomes searchUrl + "abc torrent manager", which is opened in the
                // browser fragment.
                TorrentsSearchDialog(requireContext()) {
                    findNavController().navigateSafe(
                        R.id.action_to_browser,
                        BrowserContainerFragment.createArgs(
                            AppConstants.AppSettings.searchUrl + it + " torrent manager")
                    )
                }.apply {
                    show()
                }
            }
        }
    }

    fun parseAddressForText() {
        val address = requireView().findViewById<EditText>(R.id.jf).text.toString().trim()
        if (address.isEmpty()) {
            ToastUtils.showResToast(R.string.un)
            return
        }
        if (!(address.startsWith("magnet:?xt=")
                    || address.startsWith("https://")
                    || address.startsWith("http://"))
        ) {
            ToastUtils.showResToast(R.string.ul)
            return
        }

        EventTracker.getInstance().logEventPairs(
            "bt_download_action", "object", "enter",
            "click", "download"
        )
        val extraInfo = ExtraInfo().apply {
            from = "download_manager"
        }
        // The ExtraInfo tag "download_manager" marks addresses that were typed on this page.
        address.b(requireContext(), extraInfo = extraInfo)
    }

    /**
     * Reached from the event bus selection and from the SAF copy. The path is passed on with the
     * tag "open_bt_files".
     */
    fun parseAddressForFile(filePath: String) {
        EventTracker.getInstance().logEvent("bt_download_action", "object", "open_bt_files")
        val extraInfo = ExtraInfo().apply {
            from = "open_bt_files"
        }
        filePath.b(requireContext(), extraInfo = extraInfo)
    }

    /**
     * Hides the keyboard before the picker or storage screen opens, without closing this page.
     */
    private fun hideSoftInput() {
        val inputMethodManager =
            this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(
            requireView().findViewById<EditText>(R.id.jf).windowToken,
            0
        )

    }

    /**
     * Builds the target inside the app-specific external Downloads directory using the document's
     * display name. If the name is null, a random UUID plus ".torrent" is used.
     */
    fun toInternalFile(torrentFile: DocumentFile): File {
        val fileName = torrentFile.name
        return File(
            requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            fileName ?: (UUID.randomUUID().toString() + ".torrent")
        )
    }

}
