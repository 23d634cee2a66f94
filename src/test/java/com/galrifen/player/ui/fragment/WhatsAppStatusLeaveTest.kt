package com.galrifen.player.ui.fragment

import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.ui.activities.AppStart
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo
import com.galrifen.player.ui.activities.ShadowPrimaryStorage
import com.galrifen.player.ui.fragment.WhatsAppStatusSaveTest.Companion.waitFor
import com.veltetor.videoplaymd.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Error path: the saved list opened from the title bar while a status is still being saved; the save finishes, the app keeps running. */
@RunWith(RobolectricTestRunner::class)
@Config(application = QuantumApplication::class, shadows = [ShadowHiddenApiBypass::class, ShadowNamedNetworkInfo::class, ShadowPrimaryStorage::class])
class WhatsAppStatusLeaveTest {

    @Test
    fun savedListOpenedWhileSavingKeepsTheAppRunning() {
        val statuses = File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/.Statuses").apply { mkdirs() }
        val clip = ByteArray(32 shl 20) { (it % 199).toByte() }
        File(statuses, "a.mp4").writeBytes(clip)

        val whatsApp = WhatsAppStatusSaveTest.openStatuses()
        val list = whatsApp.requireView().findViewById<RecyclerView>(R.id.zu)
        // what the main thread throws and nothing catches would end the app on a device
        var crash: Throwable? = null
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        // the saved list opens 150 ms after its tap; a save tapped in between ends after the page's view is gone
        whatsApp.toolBar.getRightContainer().getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(140))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.aao).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val savedDir = File(Environment.getExternalStorageDirectory(), "Status Saver")
        waitFor { savedDir.listFiles()?.singleOrNull()?.length() == clip.size.toLong() }
        AppStart.idle()
        assertNull(whatsApp.view)
        assertNull(crash)
        assertEquals(clip.size.toLong(), savedDir.listFiles()!!.single().length())
    }
}
