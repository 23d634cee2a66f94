/*
 * Builds two bottom-sheet menus for file actions and routes each tapped item to a callback or a
 * follow-up dialog. Each menu is a list of BottomListDialog.Item values whose keys are matched in
 * the click handler, so an item must be both added to the list and held in a variable for its
 * branch to fire. Both builders turn off dismissOnClick, which leaves every branch to dismiss the
 * menu itself. The USB menu logs each choice with the given action code and works on one path
 * resolved up front, which the rename, delete and info actions all reuse.
 */
package com.galrifen.player.helper

import android.app.Activity
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.formatDateTime
import com.galrifen.base.utils.formatDuration
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.md.utils.StoragePaths
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.player.bean.ui.PenDriveFile
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.ui.dialog.AudioInfoDialog
import com.galrifen.player.music.ui.dialog.FileRenameDialog
import com.galrifen.player.ui.dialog.FileDeleteDialog
import com.galrifen.player.ui.dialog.FileInformationDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.GuideUtils

/**
 * 统一的文件操作辅助类
 * 用于处理常见的文件操作弹窗逻辑
 */
object FileOperationHelper {

    /**
     * 显示传输菜单弹窗
     * @param activity 上下文
     * @param notDisplayCallback 点击"不显示"的回调
     * @param deleteDisplayCallback 点击"删除显示"的回调
     * @param transferCallback 点击"传送"的回调
     */
    fun showTransferMenu(
        activity: Activity,
        notDisplayCallback: () -> Unit,
        deleteDisplayCallback: () -> Unit,
        transferCallback: () -> Unit
    ) {
        // The transfer item shows a badge while the has_click_transfer preference is false, and
        // because the default is false, this includes the case where the preference was never
        // written.
        val list = mutableListOf<BottomListDialog.Item>()
        // 传输
        val transferItem = BottomListDialog.Item(
            iconRes = R.drawable.a09,
            content = activity.getString(R.string.aeb),
            showBadge = !AudioPreferences.getBoolean2("has_click_transfer", false)
        )
        // 不显示
        val notDisplayItem = BottomListDialog.Item(
            iconRes = R.drawable.a3f,
            content = activity.getString(R.string.a_5)
        )
        // 删除
        val deleteItem = BottomListDialog.Item(
            iconRes = R.drawable.si,
            content = activity.getString(R.string.g_)
        )
        list.add(transferItem)
        list.add(notDisplayItem)
        list.add(deleteItem)
        // With dismissOnClick false, a branch that does not call dismiss would leave the menu
        // open, so each of the three branches below dismisses after running its callback.
        val orientationDialog = BottomListDialog(BottomListDialog.Builder(activity).apply {
            setItems(list)
            dismissOnClick = false
            setOnItemClick { dialog, _, item ->
                when (item.key) {
                    transferItem.key -> {
                        // Called before transferCallback and dismiss, and only in this branch.
                        GuideUtils.onTransferClicked()
                        transferCallback()
                        dialog.dismiss()
                    }
                    notDisplayItem.key -> {
                        notDisplayCallback()
                        dialog.dismiss()
                    }
                    deleteItem.key -> {
                        deleteDisplayCallback()
                        dialog.dismiss()
                    }
                }
            }
        })
        orientationDialog.show()
    }

    /**
     * 显示 USB 文件相关菜单
     * @param activity 上下文（Activity 或 AppCompatActivity）
     * @param penDriveDevice USB 设备管理器
     * @param file USB 文件对象
     * @param actionCode 动作代码
     * @param onMutePlay 静音播放回调（可选）
     */
    fun showUsbFileMenu(
        activity: Activity,
        penDriveDevice: PendriveManager,
        file: PenDriveFile,
        actionCode: String,
        onMutePlay: (() -> Unit)? = null
    ) {
        // Logged before the path check, so the click_menu event is recorded even when the file has
        // neither video nor audio info and no menu opens.
        EventTracker.getInstance().logPageAction(actionCode, "usb", "click_menu")
        
        // 获取文件路径
        val videoInfo = file.videoInfo
        // Video info wins when both are set, and a null path inside either becomes an empty
        // string, which is still passed to the rename, delete and info actions.
        val path: String = if (videoInfo != null) {
            videoInfo.path ?: ""
        } else {
            // With neither video nor audio info, the function returns here without showing a menu.
            val audioInfo = file.audioInfo ?: return
            audioInfo.path ?: ""
        }

        // Declared outside the apply block so the click handler below can compare each tapped
        // item's key against them.
        var infoItem: BottomListDialog.Item
        var renameItem: BottomListDialog.Item
        var deleteItem: BottomListDialog.Item
        var muteItem: BottomListDialog.Item
        val items = mutableListOf<BottomListDialog.Item>().apply {
            // 重命名
            renameItem = BottomListDialog.Item(
                iconRes = R.drawable.v2,
                content = AppGlobals.context.getString(R.string.w0)
            )
            // 删除
            deleteItem = BottomListDialog.Item(
                iconRes = R.drawable.si,
                content = AppGlobals.context.getString(R.string.g_)
            )
            // 文件信息
            infoItem = BottomListDialog.Item(
                iconRes = R.drawable.sj,
                content = AppGlobals.context.getString(R.string.jo)
            )
            // 静音播放
            muteItem = BottomListDialog.Item(
                iconRes = R.drawable.uj,
                content = AppGlobals.context.getString(R.string.nw)
            )

            add(renameItem)
            add(deleteItem)
            add(infoItem)
            add(muteItem)
        }

        val builder = BottomListDialog.Builder(activity).apply {
            setItems(items)
            dismissOnClick = false
            setOnItemClick { dialog, _, item ->
                when (item.key) {
                    renameItem.key -> {
                        EventTracker.getInstance().logPageAction(actionCode, "usb", "rename")
                        dialog.dismiss()
                        // This local file is the document for path and shadows the PenDriveFile
                        // parameter inside the rename branch. The rename dialog opens only when
                        // both it and its name are non-null.
                        val file =
                            StoragePaths.buildDocumentFile(activity.applicationContext, path)
                        if (file != null) {
                            val name = file.name
                            if (name != null) {
                                FileRenameDialog(
                                    activity,
                                    file.name ?: "",
                                    { content, renameDialog ->
                                        val suffix = if (name.contains(".")) {
                                            // The suffix keeps the original extension from the
                                            // last dot on, so renaming "song.mp3" with input
                                            // "track" gives "track.mp3", "a.tar.gz" keeps only
                                            // ".gz", and a name with no dot gets no suffix.
                                            name.substring(name.lastIndexOf("."))
                                        } else {
                                            ""
                                        }
                                        val targetName = content + suffix

                                        // moveFile is tried only when renameFile returns true, and
                                        // the rename dialog is dismissed either way.
                                        if (penDriveDevice.renameFile(path, "$content$suffix")) {
                                            penDriveDevice.moveFile(path, targetName)
                                        }
                                        renameDialog.dismiss()
                                    },
                                    NoOpDismissAction
                                ).show()
                            }
                        }
                    }

                    deleteItem.key -> {
                        EventTracker.getInstance().logPageAction(actionCode, "usb", "delete")
                        // The menu closes before the confirm dialog opens. The file at path is
                        // deleted only from the dialog's first action, while the second action
                        // does nothing.
                        dialog.dismiss()
                        FileDeleteDialog(
                            activity,
                            activity.getString(R.string.jm),
                            com.galrifen.player.common.init.CommonUtils.createRedTipSpannable(
                                activity.getString(R.string.a88)
                            ),
                            {
                                penDriveDevice.delete(path)
                            },
                            NoOpAction,
                            activity.getString(R.string.oc),
                            activity.getString(R.string.a5k),
                            true
                        ).show()
                    }

                    infoItem.key -> {
                        EventTracker.getInstance().logPageAction(actionCode, "usb", "file_info")
                        val videoInfo = file.videoInfo
                        // Video info is checked first, matching the order used to choose path.
                        if (videoInfo != null) {
                            FileInformationDialog(
                                activity,
                                videoInfo,
                                "usb"
                            ).show()
                        } else {
                            val audio = file.audioInfo
                            if (audio != null) {
                                // Audio is mapped through the repository first, and if the mapped
                                // result has no audioInfo, no dialog opens but the menu is still
                                // dismissed below.
                                val audioInfo =
                                    UIAudioRepository.instance.toUIAudioInfo(audio).audioInfo
                                if (audioInfo != null) {
                                    AudioInfoDialog.Builder(activity).apply {
                                        album = audioInfo.album
                                        artist = audioInfo.artist
                                        date = formatDateTime(audioInfo.dateModify)
                                        duration = formatDuration(audioInfo.durationTime)
                                        title = audioInfo.title
                                        this.path = audioInfo.path
                                        setPage("usb")
                                        size = FileUtils.formatSize(audioInfo.size)
                                        format = audioInfo.mimeType
                                    }.build().show()
                                }
                            }
                        }
                        // Unlike the other branches, dismiss comes after the info dialog is shown.
                        dialog.dismiss()
                    }

                    muteItem.key -> {
                        EventTracker.getInstance().logPageAction(actionCode, "usb", "mute_play")
                        // With no onMutePlay given, this branch only logs and closes the menu.
                        onMutePlay?.invoke()
                        dialog.dismiss()
                    }
                }
            }
        }
        BottomListDialog(builder).show()
    }
}
