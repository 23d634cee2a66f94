/*
 * Binds one TransferObjectItem to a row of the transfer list. The constructor looks up the row's
 * child views once and styles the row and its operation button. updateView runs on each bind and
 * rewrites the name, the size text and the progress bar, and sets which icons show from the item's
 * state number and whether this is the sending side. It also registers the cancel and resend click
 * handlers again on each bind, so they act on the transfer object bound at that moment. When the
 * file size is zero, it writes state 2 back into the model before it picks the layout.
 */
package com.galrifen.player.transfer.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.transfer.TransferHelper
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.skin.content.res.SkinResources
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.TransferObjectItem
import com.elvino.file.transfer.protocol.udp.UdpDiscovery

class SenderTransferObjectItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val filenameText = itemView.findViewById<TextView>(R.id.ahe)
    val fileSizeText = itemView.findViewById<TextView>(R.id.ahf)
    val warringImage = itemView.findViewById<ImageView>(R.id.aua)
    val finishImage = itemView.findViewById<ImageView>(R.id.ahi)
    val cancelImage = itemView.findViewById<ImageView>(R.id.ag4)
    val resendImage = itemView.findViewById<ImageView>(R.id.apf)
    val operationButton = itemView.findViewById<TextView>(R.id.aos)
    val imageView = itemView.findViewById<ImageView>(R.id.aqw)
    val progressBar = itemView.findViewById<ProgressBar>(R.id.ap7)
    val paddingLayout = itemView.findViewById<LinearLayout>(R.id.aov)

    init {
        // The row background is the primary color at alpha 42, set once in the constructor rather
        // than on every bind.
        itemView.setBackgroundColor(CommonUtils.getColorWithAlpha(R.color.colorPrimary, 42))
        operationButton.background = DrawableUtils.createRippleBackground(
            DimensionUtils.dpToPxInt(20), 0, 0,
            CommonUtils.getThemeColor(R.color.colorPrimary), DimensionUtils.dpToPxInt(1), 4
        )
    }

    fun updateView(transferObjectItem: TransferObjectItem) {
        with(itemView) {
            val context = context
            val transferObject = transferObjectItem.transferObject
            var fileSizeString: String
            val isSender = transferObjectItem.isSender

            // The tag sets the event category for the cancel click, so sender and receiver rows
            // log under separate names.
            val transferTag = if (isSender) {
                "sender_transfer"
            } else {
                "receiver_transfer"
            }
            filenameText.text = transferObjectItem.transferObject.displayName
            val currentSizeInfo = TransferHelper.formatFileSize(transferObject.currentSize)
            val fileSizeInfo = TransferHelper.formatFileSize(transferObject.fileSize)
            // Joins the two parts of each formatted size into "current/total " with a trailing
            // space, and the state branches below add their suffix text after it.
            fileSizeString =
                currentSizeInfo.first + currentSizeInfo.second + '/' + fileSizeInfo.first + fileSizeInfo.second + ' '

            // The confirm listener is built from this click handler itself
            b.setOnSafeClickListener(cancelImage, 0, object : (View) -> Unit {
                override fun invoke(view: View) {
                    EventTracker.getInstance().logEvent(transferTag, "act", "click_cancel")
                    NormalTipDialog(context,
                        "",
                        context.getString(R.string.ad8),
                        SenderDeleteConfirmListener(transferObject),
                        context.getString(R.string.a5k),
                        context.getString(R.string.oc),
                        isHideNegative = true
                    ).show()
                }
            }, 1)

            // The click first reports extras built from the local username and the discovery
            // running flag, then asks FileTransferManager to resend this object; a false result
            // shows the acc string as a short toast.
            b.setOnSafeClickListener(resendImage, 0, { _: View ->
                val sendExtras = linkedMapOf<String, String>()
                sendExtras["act"] = "transfer_resend"
                sendExtras["orderid"] = UdpDiscovery.localUsername
                sendExtras["source_path"] = UdpDiscovery.running.toString()
                TransferFacade.delegate?.applyExtras("act_click", sendExtras)

                if (!FileTransferManager.resendTransferObject(transferObject, true)) {
                    Toast.makeText(
                        this@SenderTransferObjectItemHolder.itemView.context,
                        context.getString(R.string.acc),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }, 1)

            // Long division by zero would throw, so a zero-size file shows a full bar instead and
            // its state is forced to 2, which selects the state 2 branch below.
            if (transferObject.fileSize == 0L) {
                progressBar.progress = 100
                transferObject.state = 2
            } else {
                // Multiplies before dividing in Long so the fraction is not truncated to zero; for
                // example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                progressBar.progress =
                    ((transferObject.currentSize * 100) / transferObject.fileSize).toInt()
            }

            // The progress track color follows the skin's dark mode and is shared by every
            // drawable built below.
            val progressBgColor: Int = Color.parseColor(
                if (SkinManager.isDarkMode()) {
                    "#88d6d6d6"
                } else {
                    "#e3e3e3"
                }
            )

            // Each branch sets the visibility of every icon itself, because the holder is reused
            // across rows and would otherwise keep the previous row's icons.
            when (transferObject.state) {
                1, 0 -> {
                    // States 1 and 0 get the same accent drawable; only state 0 adds the acv text
                    // after the sizes.
                    if (transferObject.state == 1) {
                        progressBar.progressDrawable = DrawableUtils.createProgressDrawable(
                            progressBgColor, 0, 0, 0,
                            SkinResources.getColor(context, R.color.colorAccent), 0
                        )
                    } else {
                        progressBar.progressDrawable = DrawableUtils.createProgressDrawable(
                            progressBgColor, 0, 0, 0,
                            SkinResources.getColor(context, R.color.colorAccent), 0
                        )
                        fileSizeString += context.getString(R.string.acv)
                    }
                    warringImage.visibility = View.INVISIBLE
                    finishImage.visibility = View.INVISIBLE
                    cancelImage.visibility = View.VISIBLE
                    resendImage.visibility = View.INVISIBLE
                    operationButton.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                    paddingLayout.setPadding(0, 0, 0, 0)
                }
                // State 3 hides the bar and every action icon and adds 2dp of top padding, as
                // state 2 also does when the bar is gone.
                3 -> {
                    fileSizeString += context.getString(R.string.acu)
                    warringImage.visibility = View.INVISIBLE
                    progressBar.visibility = View.GONE
                    paddingLayout.setPadding(0, DimensionUtils.dpToPxInt(2), 0, 0)
                    finishImage.visibility = View.INVISIBLE
                    cancelImage.visibility = View.INVISIBLE
                    resendImage.visibility = View.INVISIBLE
                    operationButton.visibility = View.INVISIBLE
                }
                4 -> {
                    // State 4 keeps the bar visible at its last progress value with a red fill and
                    // shows the warning icon; its suffix text depends on the side.
                    progressBar.progressDrawable = DrawableUtils.createProgressDrawable(
                        progressBgColor, 0, 0, 0, Color.parseColor("#FFF06868"), 0
                    )
                    fileSizeString += " | " + context.getString(if (isSender) R.string.acr else R.string.acn)

                    warringImage.visibility = View.VISIBLE
                    finishImage.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                    paddingLayout.setPadding(0, 0, 0, 0)
                    cancelImage.visibility = View.INVISIBLE
                    resendImage.visibility = View.INVISIBLE

                    // The resend icon shows only on the sending side; the receiver keeps it
                    // hidden.
                    if (isSender) {
                        resendImage.visibility = View.VISIBLE
                    } else {
                        resendImage.visibility = View.INVISIBLE
                    }
                    operationButton.visibility = View.INVISIBLE
                }
                2 -> {
                    warringImage.visibility = View.INVISIBLE
                    cancelImage.visibility = View.INVISIBLE
                    progressBar.visibility = View.GONE
                    paddingLayout.setPadding(0, DimensionUtils.dpToPxInt(2), 0, 0)
                    // In state 2 the sender sees the finish icon, while the receiver gets the
                    // operation button instead.
                    if (isSender) {
                        finishImage.visibility = View.VISIBLE
                        operationButton.visibility = View.INVISIBLE
                    } else {
                        finishImage.visibility = View.INVISIBLE
                        operationButton.visibility = View.VISIBLE
                        // Types 0 to 4 set the button text to acm; any other type keeps whatever
                        // text the reused button already had.
                        when (transferObject.type) {
                            0, 1, 2, 3, 4 -> {
                                operationButton.text = context.getString(R.string.acm)
                            }
                            else -> {

                            }
                        }
                    }
                    resendImage.visibility = View.INVISIBLE
                }
            }

            // Set after the state branches so that each state's suffix is included.
            fileSizeText.text = fileSizeString

            // Types 1 and 2 load a thumbnail from fromPath with a placeholder chosen by type and
            // dark mode; other types leave the image view unchanged.
            when (transferObject.type) {
                1, 2 -> {
                    val placeholderRes =
                        if (transferObject.type == 1) {
                            if (SkinManager.isDarkMode()) R.drawable.a34 else R.drawable.ic_video_placeholder_light
                        } else {
                            if (SkinManager.isDarkMode()) R.drawable.a2a else R.drawable.ic_music_placeholder_light
                        }
                    VideoThumbnailLoader.loadThumbnailUrl(transferObject.fromPath, imageView, placeholderRes)
                }
                3 -> {

                }
                else -> {

                }
            }
        }
    }
}
