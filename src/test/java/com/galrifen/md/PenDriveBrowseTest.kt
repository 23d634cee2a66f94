package com.galrifen.md

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.storage.DiskInfo
import android.os.storage.StorageManager
import android.os.storage.VolumeInfo
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import com.galrifen.player.music.MusicPlayTest
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.service.AudioMediaService
import com.galrifen.au.player.service.AudioPlayerService
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.music.MusicScreens.await
import com.galrifen.player.music.MusicScreens.tapRow
import com.galrifen.player.ui.activities.AppStart
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo
import com.galrifen.player.ui.activities.ShadowPrimaryStorage
import com.galrifen.player.ui.fragment.PenDriveFragment
import com.veltetor.videoplaymd.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStorageManager
import org.robolectric.shadows.util.DataSource
import java.io.File

/** A USB stick plugged in shows in the music tab's folders; its row opens the stick's songs and folders, and a tapped song plays. */
@RunWith(RobolectricTestRunner::class)
@Config(application = QuantumApplication::class, shadows = [ShadowHiddenApiBypass::class, ShadowNamedNetworkInfo::class,
    ShadowPrimaryStorage::class, PenDriveBrowseTest.UsbVolume::class, MusicPlayTest.Session::class, MusicPlayTest.Controller::class,
    MusicPlayTest.Transport::class])
class PenDriveBrowseTest {

    /** Serves a folder the test writes as the document tree of volume TEST-0001, as the external storage provider does. */
    class TreeProvider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val dir = File(root, DocumentsContract.getDocumentId(uri).substringAfter(':'))
            val files = if (uri.lastPathSegment == "children") dir.listFiles()!!.sorted() else listOf(dir)
            val columns = projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE)
            val cursor = MatrixCursor(columns)
            for (f in files) cursor.addRow(columns.map {
                when (it) {
                    Document.COLUMN_DOCUMENT_ID -> "TEST-0001:" + f.relativeTo(root).path
                    Document.COLUMN_DISPLAY_NAME -> f.name
                    Document.COLUMN_MIME_TYPE -> if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"
                    Document.COLUMN_SIZE -> f.length()
                    Document.COLUMN_LAST_MODIFIED -> f.lastModified()
                    else -> null
                }
            })
            return cursor
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The system's volume list: the stick's FAT volume TEST-0001 on a USB disk. */
    @Implements(StorageManager::class)
    class UsbVolume : ShadowStorageManager() {
        @Implementation
        fun getVolumes(): List<VolumeInfo> = listOf(VolumeInfo("public:8,1", VolumeInfo.TYPE_PUBLIC, DiskInfo("disk:8,0", DiskInfo.FLAG_USB), null)
            .apply { fsUuid = "TEST-0001"; fsLabel = "USB stick"; fsType = "vfat" })
    }

    companion object {
        lateinit var root: File
    }

    @Test
    fun playsASongFromTheUsbStick() {
        val app = RuntimeEnvironment.getApplication()
        root = File(app.filesDir, "usb").apply { mkdirs() }
        File(root, "video.mp4").writeBytes(ByteArray(300))
        File(root, "song.mp3").writeBytes(ByteArray(200))
        File(root, "notes.txt").writeText("notes")
        File(root, "Music").mkdirs()
        File(root, "Music/track.flac").writeBytes(ByteArray(100))
        Robolectric.setupContentProvider(TreeProvider::class.java, "com.android.externalstorage.documents")
        // the system's part: binding the media browser service and the player service hands out their binders
        val media = Robolectric.buildService(AudioMediaService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioMediaService::class.java),
            media.onBind(Intent("android.media.browse.MediaBrowserService")))
        val service = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioPlayerService::class.java), service.onBind(Intent()))

        val main = AppStart.home()
        // the stick is plugged in
        val serial = object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "S1" }
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0,
            "Maker", "Stick", "1.0", emptyArray<UsbConfiguration>(), "S1", false, false, false, false, false).build(serial), true)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        main.findViewById<View>(R.id.tk).performClick() // the music tab
        val home = AppStart.mainFragment(main).mAudioHomeFragment!!
        home.getViewPager()!!.currentItem = 2 // its Folders tab
        await("the stick's row") { runCatching { tapRow(home.mFolderListFragment!!.requireView().findViewById(R.id.zu), "TEST-0001", 0) }.isSuccess } // the row names the volume
        await("the stick's page") { AppStart.current(main) is PenDriveFragment }
        val page = AppStart.current(main) as PenDriveFragment
        await("the stick's files") { page.vm().curFolder?.audioInfo?.isNotEmpty() == true }
        assertEquals(listOf("song.mp3"), page.vm().curFolder!!.audioInfo!!.map { it.title })
        assertEquals(listOf("Music"), page.vm().curFolder!!.listFolders.map { it.fileName })

        val song = page.vm().curFolder!!.audioInfo!![0].path!!
        val info = ShadowMediaPlayer.MediaInfo(3000, 100)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), info)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(song), null), info)
        tapRow(page.requireView().findViewById(R.id.zu), "song.mp3", 0)
        await("playing") { AudioClientManager.getInstance().getPlayState() == 2 }
        assertEquals(song, AudioClientManager.getInstance().getCurrentAudioInfo()!!.path)
    }
}
