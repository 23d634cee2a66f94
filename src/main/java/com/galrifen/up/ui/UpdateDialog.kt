/*
 * Shows an update prompt with a banner, title, description, two action buttons (e5 for download
 * and e6 for upgrade) and a close icon (fz). Callers configure it with chained setters that store
 * each value. The visibility setters also apply the value at once when a view exists, and
 * onViewCreated reapplies every stored value to a new view. Clicks go to
 * UpdateDialogButtonListener, which runs the stored callbacks and reads forceUpdate to decide
 * whether to dismiss. The e5 button can also be deferred to the next onStart, which reveals it and
 * logs a page view once.
 */
package com.galrifen.up.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator

class UpdateDialog : AppCompatDialogFragment() {
    private var imageUrl: String? = null
    private var titleText: String? = null
    private var description: String? = null
    /**
     * Called after every dismissal, whether it comes from a button, the close icon or a cancel.
     */
    private var dismissCallback: ((UpdateDialog) -> Unit)? = null
    /**
     * e5 starts hidden and e6 visible until the setters change these flags.
     */
    private var downloadShow: Boolean = false
    private var upgradeShow: Boolean = true
    /**
     * Set by setDownloadVisible with nextOnStart = true and consumed by onStart.
     */
    private var willShowDownload: Boolean = false

    @JvmField
    var forceUpdate: Boolean = false

    @JvmField
    var downloadClickCallback: ((UpdateDialog) -> Boolean)? = null

    @JvmField
    var upgradeClickCallback: ((UpdateDialog) -> Boolean)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.l5, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AppCompatDialog(context, R.style.bh)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismissal handling and receives this dialog.
        dismissCallback?.let { it(this@UpdateDialog) }
    }

    override fun onStart() {
        super.onStart()
        // Runs at most once per deferral, because downloadShow blocks a repeat and
        // willShowDownload is cleared. For example, after setDownloadVisible(true, true) the first
        // onStart logs the view and reveals e5, and later onStarts do nothing.
        if (willShowDownload && !downloadShow) {
            PublishHostLocator.getHostBuilder("updater_page_view")
                .put("page", "update_download_dialog")
                .put("pkg_from", "vid")
                .build()
            downloadShow = true
            willShowDownload = false
            requireView().findViewById<TextView>(R.id.e5)?.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null title or description leaves the layout's own text in place.
        if (titleText != null) {
            val titleView = requireView().findViewById<TextView>(R.id.a6p)
            titleView.text = titleText
        }

        if (description != null) {
            val decriptionView = requireView().findViewById<TextView>(R.id.g9)
            decriptionView.text = description
        }

        // Kinds map to views: 0 to e5, 1 to e6 and 2 to the fz close icon.
        requireView().findViewById<TextView>(R.id.e5).setOnClickListener(UpdateDialogButtonListener(0, this))
        requireView().findViewById<TextView>(R.id.e6).setOnClickListener(UpdateDialogButtonListener(1, this))
        requireView().findViewById<AppCompatImageView>(R.id.fz).setOnClickListener(UpdateDialogButtonListener(2, this))

        // A null or empty banner uses the bundled q0 drawable. Otherwise Glide loads the URL, tied
        // to this fragment's lifecycle.
        if (TextUtils.isEmpty(imageUrl)) {
            requireView().findViewById<AppCompatImageView>(R.id.mo).setImageResource(R.drawable.q0)
        } else {
            Glide.with(this).load(imageUrl).into(requireView().findViewById<AppCompatImageView>(R.id.mo))
        }

        // Setters called before the view existed could only record their flags, so the flags are
        // applied here.
        requireView().findViewById<TextView>(R.id.e5).visibility = if (downloadShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
        requireView().findViewById<TextView>(R.id.e6).visibility = if (upgradeShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
        requireView().findViewById<ImageView>(R.id.fz).visibility = if (forceUpdate) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Only ever turns cancelability off. With forceUpdate, back and outside touches no longer
        // cancel and the close icon is hidden, and the listener skips dismissal after button
        // callbacks.
        if (forceUpdate) {
            isCancelable = false
        }
    }

    /**
     * Every setter returns this so calls can be chained.
     */
    fun setBanner(banner: String?): UpdateDialog {
        imageUrl = banner
        return this
    }

    fun setTitle(title: String): UpdateDialog {
        titleText = title
        return this
    }

    fun setDescription(desc: String): UpdateDialog {
        description = desc
        return this
    }

    fun setDismissCallback(callback: ((UpdateDialog) -> Unit)?): UpdateDialog {
        dismissCallback = callback
        return this
    }

    fun setDownloadClickCallback(downloadClickCallback: ((UpdateDialog) -> Boolean)?): UpdateDialog {
        this.downloadClickCallback = downloadClickCallback
        return this
    }

    /**
     * With nextOnStart, only willShowDownload is set. Passing false then cancels a pending reveal
     * but does not hide a button that is already visible.
     */
    fun setDownloadVisible(downloadVisible: Boolean, nextOnStart: Boolean = false): UpdateDialog {
        // When deferred, the download button is shown in the next onStart
        if (nextOnStart) {
            willShowDownload = downloadVisible
        } else {
            // With no view yet, the ?. calls do nothing and only downloadShow is recorded for
            // onViewCreated.
            val downloadText = view?.findViewById<TextView>(R.id.e5)
            downloadText?.visibility = if (downloadVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
            downloadShow = downloadVisible
        }
        return this
    }

    /**
     * The stored flag is read again in onViewCreated.
     */
    fun setForceUpdate(forceUpdate: Boolean): UpdateDialog {
        // Updates the close icon now if the view exists. isCancelable is changed only in
        // onViewCreated, so calling this after the view exists does not change cancelability.
        view?.findViewById<ImageView>(R.id.fz)?.visibility = if (forceUpdate) {
            View.GONE
        } else {
            View.VISIBLE
        }
        this.forceUpdate = forceUpdate
        return this
    }

    fun setUpgradeClickCallback(upgradeClickCallback: ((UpdateDialog) -> Boolean)?): UpdateDialog {
        this.upgradeClickCallback = upgradeClickCallback
        return this
    }

    fun setUpgradeVisible(upgradeVisible: Boolean): UpdateDialog {
        // Same pattern as setDownloadVisible without deferral: applied now if the view exists, and
        // always stored in upgradeShow.
        val upgradeText = view?.findViewById<TextView>(R.id.e6)
        upgradeText?.visibility = if (upgradeVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        upgradeShow = upgradeVisible
        return this
    }
}
