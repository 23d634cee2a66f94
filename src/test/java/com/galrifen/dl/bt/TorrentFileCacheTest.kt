package com.galrifen.dl.bt

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.init.BtPluginInstallTask
import com.galrifen.player.ui.activities.AppStart
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo
import com.galrifen.player.ui.activities.ShadowPrimaryStorage
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.fragment.DownloadsAddressFragment
import com.galrifen.player.ui.fragment.DownloadsFragment
import com.veltetor.videoplaymd.R
import com.veltetor.videoplaymd.dynamicloader.getModuleAbiLibDir
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Torrents, up to the native load: the app's start finds the BT module's lib folder and hands libtorrent4j its library, whose native
 * code can't load on this host (libtorrent4j 1.2.3.0 has no Linux build), so the module reports itself not ready; a magnet link
 * typed in the download manager then asks for the BT plug-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = QuantumApplication::class, shadows = [ShadowHiddenApiBypass::class, ShadowNamedNetworkInfo::class, ShadowPrimaryStorage::class])
class TorrentFileCacheTest {

    @Test
    fun btModuleStopsAtTheNativeLoadAndAMagnetAsksForThePlugin() {
        val app = RuntimeEnvironment.getApplication()
        // the module's lib folder as a split install leaves it, with a library that is no loadable native code here
        val lib = File(getModuleAbiLibDir(app, "dynamic_btdownload"), "libtorrent4j-1.2.3.0.so")
        lib.parentFile!!.mkdirs()
        lib.writeBytes(ByteArray(64))

        val main = AppStart.home()
        // the start's BT step, again now that the split's files are there (the application starts before a test can place them)
        BtPluginInstallTask().installOrUpdateBTPluginIfNeed()
        assertEquals(lib.absolutePath, System.getProperty("libtorrent4j.jni.path"))
        assertFalse(BtModuleHelper.isReady())

        val looper = shadowOf(Looper.getMainLooper())
        fun waitFor(done: () -> Boolean) {
            val until = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < until) {
                looper.idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
        }
        AppStart.mainFragment(main).requireView().findViewById<View>(R.id.p8).performClick()
        waitFor { AppStart.current(main) is DownloadsFragment }
        (AppStart.current(main) as DownloadsFragment).toolBar.getRightContainer().getChildAt(2).performClick()
        waitFor { AppStart.current(main) is DownloadsAddressFragment }
        val address = AppStart.current(main) as DownloadsAddressFragment
        address.requireView().findViewById<EditText>(R.id.jf).setText("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=hello.txt")
        address.requireView().findViewById<View>(R.id.t4).performClick()
        waitFor { ShadowDialog.getLatestDialog() is NormalTipDialog }
        val tip = ShadowDialog.getLatestDialog() as NormalTipDialog
        assertEquals(app.getString(R.string.a04), tip.msg.toString())
    }
}
