package com.galrifen.player.ui.fragment

import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.ui.activities.AppStart
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo
import com.galrifen.player.ui.activities.ShadowPrimaryStorage
import com.veltetor.videoplaymd.R
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sites → WhatsApp lists the statuses in WhatsApp's status folder; saving one copies it to the status saver folder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = QuantumApplication::class, shadows = [ShadowHiddenApiBypass::class, ShadowNamedNetworkInfo::class, ShadowPrimaryStorage::class])
class WhatsAppStatusSaveTest {

    companion object {
        /** Lets up to twelve seconds pass on the main looper, three at a time, until the condition holds. */
        fun waitFor(done: () -> Boolean) = repeat(4) { if (!done()) AppStart.idle() }

        /** Starts the app, opens Sites → WhatsApp (the first of the default sites) and waits for its status list's first row. */
        fun openStatuses(): WhatsAppFragment {
            val main = AppStart.home()
            val home = AppStart.mainFragment(main)
            home.requireView().findViewById<LinearLayout>(R.id.sr).getChildAt(2).performClick()
            AppStart.idle()
            val sites = home.mSitesFragment!!.requireView().findViewById<RecyclerView>(R.id.a1c)
            waitFor { sites.findViewHolderForAdapterPosition(0) != null }
            sites.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            waitFor { AppStart.current(main) is WhatsAppFragment }
            val whatsApp = AppStart.current(main) as WhatsAppFragment
            val list = whatsApp.requireView().findViewById<RecyclerView>(R.id.zu)
            waitFor { list.findViewHolderForAdapterPosition(0) != null }
            return whatsApp
        }
    }

    @Test
    fun statusListedInSitesWhatsAppIsSaved() {
        val statuses = File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/.Statuses").apply { mkdirs() }
        val clip = ByteArray(4096) { (it % 199).toByte() }
        File(statuses, "a.mp4").writeBytes(clip)
        File(statuses, "b.jpg").writeBytes(ByteArray(16))

        val list = openStatuses().requireView().findViewById<RecyclerView>(R.id.zu)
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.aao).performClick()

        val savedDir = File(Environment.getExternalStorageDirectory(), "Status Saver")
        // the copy is written on a worker thread: wait for all of it
        waitFor { savedDir.listFiles()?.singleOrNull()?.length() == clip.size.toLong() }
        val saved = savedDir.listFiles()!!.single()
        assertEquals(true, saved.name.startsWith("Whatsapp_") && saved.name.endsWith(".mp4"))
        assertArrayEquals(clip, saved.readBytes())
    }
}
