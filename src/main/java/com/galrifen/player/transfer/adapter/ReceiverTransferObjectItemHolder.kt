/*
 * Binds one row of the file-transfer list to a TransferObjectItem, for both sender and receiver
 * rows. `updateView` is called on each bind and sets the name, the size text and the progress. It
 * then picks which icons and buttons show from the numeric state, and wires the cancel and open
 * clicks. For type 1 and type 2 items it also resolves a thumbnail. It looks first at the item's
 * `thumbnailFile`, then at the received file, then at a cached file on disk, then at in-memory
 * bytes it writes to that file, and as a last step it starts a background ThumbnailLoadTask. The
 * pending set in ThumbnailRepository stops the same `fromPath` being requested twice while a task
 * is running.
 */
package com.galrifen.player.transfer.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.c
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
import com.elvino.file.transfer.manager.TransferItemManager
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.ThumbnailLoadTask
import com.elvino.file.transfer.protocol.ThumbnailRepository
import com.elvino.file.transfer.protocol.TransferObjectItem
import com.elvino.file.transfer.protocol.udp.model.ThumbnailTaskParams
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.GlobalScope

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
/**
 * RecyclerView reuses this holder for different items, so `updateView` sets visibility, text and
 * listeners again on every bind rather than relying on what was left from the previous item.
 */
class ReceiverTransferObjectItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val TAG = "ReceiverTransferObjectItemHolder"

    /**
     * Each view is looked up once when the holder is created and kept for every later bind.
     */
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

    /**
     * The button background does not depend on the bound item, so it is built once here rather
     * than in `updateView`.
     */
    init {
        operationButton.background =
            DrawableUtils.createRippleBackground(DimensionUtils.dpToPxInt(20), 0, 0,
                CommonUtils.getThemeColor(R.color.colorPrimary),
                DimensionUtils.dpToPxInt(1),
                4)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun updateView(transferObjectItem: TransferObjectItem) {
        val context = itemView.context
        val object_ = transferObjectItem.transferObject
        val isSend = transferObjectItem.isSender
        // Used as the first argument of each tracked click event, so sender and receiver rows
        // report separately.
        val reportPage = if (isSend) "sender_transfer" else "receiver_transfer"
        filenameText.text = object_.displayName
        // `formatFileSize` returns a number and a unit as a pair. The text starts as current/total
        // with a trailing space, and the state branches below may append a status string to it.
        var (currentSizeNum, currentSizeUnit) = TransferHelper.formatFileSize(object_.currentSize)
        val (totalSizeNum, totalSizeUnit) = TransferHelper.formatFileSize(object_.fileSize)

        var sizeInfo = "$currentSizeNum$currentSizeUnit/$totalSizeNum$totalSizeUnit "

        // The cancel listener is installed on every bind, whatever the state, but it only matters
        // in states 0 and 1, where `cancelImage` is visible.
        b.setOnSafeClickListener(cancelImage, 0, { _: View ->
            EventTracker.getInstance()
                .logEvent(reportPage, "act", "click_cancel")
            // Confirming the dialog hands `object_` to ReceiverDeleteConfirmListener, so the
            // dialog itself only collects the user's choice.
            val normalTipDialog = NormalTipDialog(
                context,
                "",
                context.getString(R.string.ad8),
                ReceiverDeleteConfirmListener(object_),
                context.getString(R.string.a5k),
                context.getString(R.string.oc))
            normalTipDialog.show()
        }, 1)

        // The multiplication is done on Long values before dividing, so precision is kept. For
        // example, currentSize 512 and fileSize 2048 give 51200 / 2048 = 25. A zero fileSize shows
        // as 100 instead of dividing by zero.
        val percent = if (object_.fileSize != 0L) (object_.currentSize * 100 / object_.fileSize).toInt()
        else 100
        progressBar.progress = percent

        val isDarkMode = SkinManager.isDarkMode()
        // The track colour of the progress drawable follows dark mode; the fill colour is chosen
        // per state below.
        val progressDrawableBgColor = Color.parseColor(if (isDarkMode) "#88d6d6d6" else "#d3d3d3")

        val state = object_.state
        // Each of the branches for states 0 to 4 sets all six status views, so a recycled row
        // never keeps an icon from its previous item. Any other state value leaves them as they
        // were.
        when(state) {
            // States 0 and 1 set up the row the same way, except that state 0 appends a status
            // string to the size text.
            0 -> {
                progressBar.progressDrawable = DrawableUtils.createProgressDrawable(progressDrawableBgColor, 0, 0, 0,
                    SkinResources.getColor(context, R.color.colorAccent), 0)
                sizeInfo += context.getString(R.string.acv)
                finishImage.visibility = View.INVISIBLE
                warringImage.visibility = View.INVISIBLE
                cancelImage.visibility = View.VISIBLE
                resendImage.visibility = View.INVISIBLE
                operationButton.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
                paddingLayout.setPadding(0, 0, 0, 0)
            }
            1 -> {
                progressBar.progressDrawable = DrawableUtils.createProgressDrawable(progressDrawableBgColor, 0, 0, 0,
                    SkinResources.getColor(context, R.color.colorAccent), 0)
                warringImage.visibility = View.INVISIBLE
                finishImage.visibility = View.INVISIBLE
                cancelImage.visibility = View.VISIBLE
                resendImage.visibility = View.INVISIBLE
                operationButton.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
                paddingLayout.setPadding(0, 0, 0, 0)
            }
            // State 2 hides the progress bar and adds 2dp of top padding instead. Sender rows show
            // `finishImage`, and receiver rows show the open button.
            2 -> {
                warringImage.visibility = View.INVISIBLE
                progressBar.visibility = View.GONE
                paddingLayout.setPadding(0, DimensionUtils.dpToPxInt(2), 0, 0)

                if (isSend) {
                    finishImage.visibility = View.VISIBLE
                    operationButton.visibility = View.INVISIBLE
                }else {
                    finishImage.visibility = View.INVISIBLE
                    operationButton.visibility = View.VISIBLE
                    when(object_.type) {
                        // The listener is cleared because a recycled holder could still carry the
                        // open listener from an earlier type 1 or type 2 item.
                        0 -> {
                            operationButton.text = context.getString(R.string.acm)
                            operationButton.setOnClickListener(null)
                        }
                        1 -> {
                            operationButton.text = context.getString(R.string.acm)
                            b.setOnSafeClickListener(operationButton, 0, { _: View ->
                                EventTracker.getInstance()
                                    .logEvent(reportPage, "act", "open")
                                // Each click starts its own coroutine in a new MainScope, so the
                                // open work runs on the main dispatcher and is not tied to this
                                // holder.
                                MainScope().launch(
                                    block = { ReceiverOpenVideoCoroutine(object_, context).openVideo() })
                            }, 1)
                        }
                        2 -> {
                            operationButton.text = context.getString(R.string.acm)
                            b.setOnSafeClickListener(operationButton, 0, { _: View ->
                                MainScope().launch(
                                    block = { ReceiverOpenAudioCoroutine(object_, context).openAudio() })
                            }, 1)
                        }
                    }
                }

                cancelImage.visibility = View.INVISIBLE
                resendImage.visibility = View.INVISIBLE

            }
            // State 3 hides every icon, the button and the progress bar, and the row's state is
            // then shown only by the appended string.
            3 -> {
                sizeInfo += context.getString(R.string.acu)
                warringImage.visibility = View.INVISIBLE
                finishImage.visibility = View.INVISIBLE
                cancelImage.visibility = View.INVISIBLE
                resendImage.visibility = View.INVISIBLE
                operationButton.visibility = View.INVISIBLE
                progressBar.visibility = View.GONE
                paddingLayout.setPadding(0, DimensionUtils.dpToPxInt(2), 0, 0)
            }
            // State 4 keeps the progress bar visible but fills it with a red tint and shows
            // `warringImage`. Only sender rows get `resendImage`.
            4 -> {
                progressBar.progressDrawable = DrawableUtils.createProgressDrawable(progressDrawableBgColor, 0, 0, 0,
                    Color.parseColor("#FFF06868"), 0)
                // Appends " | " and then a message chosen by role. For example, a sender row reads
                // "current/total  | " followed by the text of `acr`.
                sizeInfo += " | ${context.getString(if (isSend)R.string.acr else R.string.acn)}"
                warringImage.visibility = View.VISIBLE
                finishImage.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
                paddingLayout.setPadding(0, 0, 0, 0)

                cancelImage.visibility = View.INVISIBLE
                resendImage.visibility = View.INVISIBLE
                if (isSend) {
                    resendImage.visibility = View.VISIBLE
                }else {
                    resendImage.visibility = View.INVISIBLE
                }
                operationButton.visibility = View.INVISIBLE
            }
        }
        fileSizeText.text = sizeInfo

        // Only type 1 and type 2 items get a thumbnail; other types leave `imageView` as it is.
        if (object_.type == 1 || object_.type == 2) {
            // type 2 is audio, type 1 is video
            if (object_.type == 2) {
                val placeholder = if (SkinManager.isDarkMode()) R.drawable.a2a else R.drawable.ic_music_placeholder_light
                // A thumbnail already resolved on an earlier bind is loaded directly and no other
                // lookup happens.
                if (object_.thumbnailFile != null) {
                    object_.thumbnailFile?.let {
                        VideoThumbnailLoader.loadThumbnailUrl(it.absolutePath, imageView, placeholder)
                    }
                }else {
                    if (object_.state == 2) {
                        // In state 2 the image is taken from the local `toPath`; the `!!` throws
                        // if `toPath` is still null at this point.
                        VideoThumbnailLoader.loadThumbnailUrl(object_.toPath!!, imageView, placeholder)
                    }else {
                        // The placeholder is shown first, so the row is never blank while the
                        // lookup below runs.
                        imageView.setImageResource(placeholder)
                        if (object_.thumbnailFile != null) return
                        // The cache location comes from ThumbnailRepository for this object. A
                        // file left there by an earlier write or task is adopted without any
                        // network work.
                        val file = File(ThumbnailRepository.getThumbnailPath(object_))
                        if (file.exists()) {
                            object_.thumbnailFile = file
                        }else {
                            // This branch is reached only when no cached file exists, so the bytes
                            // carried with the item are written to disk.
                            val thumbnail = object_.thumbnail
                            if (thumbnail != null) {
                                if (!file.exists()) {
                                    file.parentFile.mkdirs()
                                    file.createNewFile()
                                }
                                // `use` closes the stream whether the write succeeds or throws.
                                FileOutputStream(file).use { fos ->
                                    fos.write(thumbnail)
                                    fos.flush()
                                }
                                // The bytes are dropped once they are on disk; later binds find
                                // the file through the exists check above.
                                object_.thumbnail = null
                                // The file is also stored on the matching object in
                                // `sendProfileViewModel`, looked up by sids, `fromPath` and
                                // timestamp. If the lookup returns null, this step is skipped.
                                FileTransferManager.sendProfileViewModel.getTransferObject(object_.fromSid, object_.toSid,
                                object_.fromPath, object_.timestamp)?.apply {
                                    thumbnailFile = file
                                }
                            } else {
                                // `fromPath` is the de-duplication key: a second bind while a
                                // request is pending does nothing.
                                if (ThumbnailRepository.pendingThumbnails.contains(object_.fromPath)) return
                                ThumbnailRepository.pendingThumbnails.add(object_.fromPath)

                                val thumbnailTaskParams = ThumbnailTaskParams(object_.fromSid,
                                object_.toSid, object_.fromPath, object_.displayName, object_.timestamp)
                                val userProfile = ThumbnailRepository.userProfileViewModel?.getBySid(object_.fromSid)
                                // Without an address no request can be made, so the key is removed
                                // again and a later bind can retry.
                                val userAddress = userProfile?.address ?: let {
                                    ThumbnailRepository.pendingThumbnails.remove(object_.fromPath)
                                    c.logInfo(ThumbnailRepository.TAG,
                                        "address is null")
                                    return
                                }
                                // The task runs on the repository's dispatcher in GlobalScope, so
                                // it outlives this holder. The early return skips the notify
                                // below, because no file exists yet.
                                GlobalScope.launch(
                                    ThumbnailRepository.thumbnailDispatcher,
                                    block = { ThumbnailLoadTask(userAddress, thumbnailTaskParams, file).run() })
                                return
                            }
                        }
                        // Reached only after a thumbnail file was found or written. Listeners are
                        // told the item changed, which lets a new bind pick up `thumbnailFile`.
                        TransferItemManager.notifyTransferItemListeners()
                    }
                }
            }else {
                // The video branch repeats the audio lookup step for step; only the placeholder
                // drawables differ.
                val placeholder = if (SkinManager.isDarkMode()) R.drawable.a34 else R.drawable.ic_video_placeholder_light
                if (object_.thumbnailFile != null) {
                    object_.thumbnailFile?.let {
                        VideoThumbnailLoader.loadThumbnailUrl(it.absolutePath, imageView, placeholder)
                    }
                }else {
                    if (object_.state == 2) {
                        // As with audio, a state 2 row reads its own received file, and `toPath`
                        // must be non-null here.
                        VideoThumbnailLoader.loadThumbnailUrl(object_.toPath!!, imageView, placeholder)
                    }else {
                        imageView.setImageResource(placeholder)
                        if (object_.thumbnailFile != null) return
                        // Same cache-file check as for audio, using the same repository path for
                        // this object.
                        val file = File(ThumbnailRepository.getThumbnailPath(object_))
                        if (file.exists()) {
                            object_.thumbnailFile = file
                        }else {
                            val thumbnail = object_.thumbnail
                            if (thumbnail != null) {
                                if (!file.exists()) {
                                    file.parentFile.mkdirs()
                                    file.createNewFile()
                                }
                                FileOutputStream(file).use { fos ->
                                    fos.write(thumbnail)
                                    fos.flush()
                                }
                                object_.thumbnail = null
                                FileTransferManager.sendProfileViewModel.getTransferObject(object_.fromSid, object_.toSid,
                                    object_.fromPath, object_.timestamp)?.apply {
                                    thumbnailFile = file
                                }
                            } else {
                                // Audio and video requests share one pending set, keyed by
                                // `fromPath`.
                                if (ThumbnailRepository.pendingThumbnails.contains(object_.fromPath)) return
                                ThumbnailRepository.pendingThumbnails.add(object_.fromPath)

                                val thumbnailTaskParams = ThumbnailTaskParams(object_.fromSid,
                                object_.toSid, object_.fromPath, object_.displayName, object_.timestamp)
                                val userProfile = ThumbnailRepository.userProfileViewModel?.getBySid(object_.fromSid)
                                val userAddress = userProfile?.address ?: let {
                                    ThumbnailRepository.pendingThumbnails.remove(object_.fromPath)
                                    c.logInfo(ThumbnailRepository.TAG,
                                        "address is null")
                                    return
                                }
                                // As with audio, nothing is notified here; the change is only
                                // visible after the task has written the file.
                                GlobalScope.launch(
                                    ThumbnailRepository.thumbnailDispatcher,
                                    block = { ThumbnailLoadTask(userAddress, thumbnailTaskParams, file).run() })
                                return
                            }
                        }
                        TransferItemManager.notifyTransferItemListeners()
                    }
                }
            }
        }
    }

}
