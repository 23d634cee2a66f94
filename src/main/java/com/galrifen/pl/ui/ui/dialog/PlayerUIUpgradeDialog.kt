/*
 * Shows a dialog that promotes a separate player app and reports its impression, close and upgrade
 * events under encrypt_play_guide. The close icon only dismisses the dialog. The upgrade button
 * reads a deeplink and a package name from the player_ui / upgrade remote config section, with
 * this app's own store page as the default deeplink, and opens it through an ACTION_VIEW intent.
 * Showing the dialog installs a dismiss listener that calls closeListener.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

/**
 * Player UI 独立出来的弹窗
 * @param context Context
 * @param closeListener 弹窗关闭时回调
 */
class PlayerUIUpgradeDialog(context: Context, var closeListener: () -> Unit) : BaseDialog(context) {

    /**
     * Action 0 handles the close icon and action 1 the upgrade button, and any other value does
     * nothing.
     */
    private class ButtonClickListener(
        private val action: Int,
        private val dialog: PlayerUIUpgradeDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    dialog.dismiss()
                    PublishHostLocator.getHostBuilder("encrypt_play_guide").put("act", "close")
                        .submit()
                }
                1 -> {
                    val remoteConfig = RemoteConfig.instance
                    // RemoteConfig must be initialized before each section read, or the check
                    // fails.
                    Preconditions.check(RemoteConfig.initialized, "please call init method first")
                    val deeplink = remoteConfig
                        .getSection("player_ui", "upgrade")
                        .getString("deeplink", dialog.shareLine())

                    Preconditions.check(RemoteConfig.initialized, "please call init method first")
                    // An empty package value leaves the intent open to any handler of the
                    // deeplink.
                    val packageName = remoteConfig
                        .getSection("player_ui", "upgrade")
                        .getString("package", "")

                    dialog.launchApp(dialog.context, packageName, deeplink)
                    PublishHostLocator.getHostBuilder("encrypt_play_guide").put("act", "upgrade")
                        .submit()
                }
            }
        }
    }

    /**
     * Returns true when at least one activity can handle the intent.
     */
    private fun isExistIntent(context: Context, intent: Intent): Boolean {
        val packageManager = context.packageManager
        val list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES)
        return list.size > 0
    }

    override fun getLayoutId(): Int {
        return R.layout.h7
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.p0).setOnClickListener(
            ButtonClickListener(
                0,
                this
            )
        )
        findViewById<Button>(R.id.dj).setOnClickListener(
            ButtonClickListener(
                1,
                this
            )
        )

        PublishHostLocator.getHostBuilder("encrypt_play_guide").put("act", "imp").submit()
    }

    /**
     * Returns quietly on an empty url and restricts the intent to packageName only when one is
     * given.
     */
    fun launchApp(context: Context, packageName: String?, downloadUrl: String?) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName)
        }
        intent.data = Uri.parse(downloadUrl)
        try {
            // Starting the activity only after a resolver check prevents a missing-handler
            // failure, and any other exception is printed and ignored.
            if (isExistIntent(context, intent)) {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the store details page for the package that is running, so it changes with the
     * installed app id.
     */
    fun shareLine(): String {
        return "https://play.google.com/store/apps/details?id=${context.packageName}"
    }

    override fun show() {
        super.show()
        // The listener is set after super.show, so closeListener runs on any dismissal, including
        // the close icon.
        setOnDismissListener {
            closeListener()
        }
    }
}
