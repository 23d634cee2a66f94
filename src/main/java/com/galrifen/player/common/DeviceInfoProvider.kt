/*
 * Implements TransferDisplayProvider with device and session details. The title and subtitle come
 * from the HostInfo service, fetched once through AppJoint when the object is built. The package
 * name is the device model, and the enabled state mirrors WifiState. Icon and badge requests get a
 * blank ColorDrawable, visibility is always false, and applyExtras forwards an action and its
 * key-value pairs to PublishHostLocator.
 */
package com.galrifen.player.common

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import com.galrifen.feature.base.host.HostInfo
import com.galrifen.feature.base.publish.PublishHostLocator
import com.elvino.file.transfer.listener.TransferDisplayProvider
import com.zalretra.core.WifiState
import io.github.prototypez.appjoint.AppJoint

class DeviceInfoProvider:TransferDisplayProvider {
    private val ispReader:HostInfo = AppJoint.service(HostInfo::class.java)
    override fun getTitle(): String {
        return ispReader.did
    }

    override fun getSubtitle(): String {
        return  ispReader.sessionId
    }

    override fun resolveLabel(objectJson:String):String{
        return "";
    }

    override fun getPackageName(): String {
        return Build.MODEL
    }

    override fun getVersion(): Int {
        // Brand matching ignores case, so a BRAND of HUAWEI yields 66; unlisted brands yield 65.
        return when {
            Build.BRAND.equals("Huawei", true) -> 66
            Build.BRAND.equals("Xiaomi", true) -> 67
            Build.BRAND.equals("OPPO", true) -> 68
            Build.BRAND.equals("vivo", true) -> 69
            Build.BRAND.equals("samsung", true) -> 70
            else -> 65
        }
    }

    override fun loadIcon(context: Context, path: String, width: Int, height: Int): Drawable {
        return ColorDrawable()
    }

    override fun isEnabled(): Boolean {
        return WifiState.isEnabled
    }

    override fun isVisible(): Boolean {
        return false
    }

    override fun loadBadge(context: Context, url: String, width: Int, height: Int): Drawable {
        return ColorDrawable()
    }

    override fun applyExtras(action:String,  map:Map<String, String>) {
        PublishHostLocator.build(action).putAll(map).send()
    }

}
