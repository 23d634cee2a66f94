package com.galrifen.md

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import com.galrifen.bs.AppGlobals
import com.galrifen.md.pendrive.impl.PenDriveDevice
import com.galrifen.md.pendrive.impl.PenDriveMediaFolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J22, data side: a USB pen drive's tree is listed through SAF, a subfolder is opened and left again. */
@RunWith(RobolectricTestRunner::class)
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

    companion object {
        lateinit var root: File
    }

    private fun awaitFolder(device: PenDriveDevice, name: String): PenDriveMediaFolder {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            val folder = device.getStatusLiveData().value
            if (folder != null && folder.originFolder.name == name) return folder
            Thread.sleep(20)
        }
        throw AssertionError("folder $name was not listed")
    }

    @Test
    fun listsPenDriveTreeAndOpensFolder() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.context = app
        root = File(app.filesDir, "usb").apply { mkdirs() }
        File(root, "video.mp4").writeBytes(ByteArray(300))
        File(root, "song.mp3").writeBytes(ByteArray(200))
        File(root, "notes.txt").writeText("notes")
        File(root, "Music").mkdirs()
        File(root, "Music/track.flac").writeBytes(ByteArray(100))
        Robolectric.setupContentProvider(TreeProvider::class.java, "com.android.externalstorage.documents")

        // the device a USB scan makes for volume TEST-0001; with the tree readable it scans the root at once
        val device = PenDriveDevice(app, "TEST-0001", "USB drive", 0L, null, "vfat")
        assertTrue(device.isMounted())
        val top = awaitFolder(device, "usb")
        assertEquals(listOf("video.mp4"), top.videoInfo.map { it.title })
        assertTrue(top.videoInfo[0].isPenDeviceVideo)
        assertEquals(300L, top.videoInfo[0].size)
        assertEquals(listOf("song.mp3"), top.audioInfo.map { it.title })
        assertTrue(top.audioInfo[0].isPenDeviceAudio)
        assertEquals(listOf("Music"), top.listFolders.map { it.fileName })

        // open the subfolder, then go back up to the root
        val storage = device.getStorage()!!
        assertTrue(storage.enterFolder(top.listFolders[0].documentFile))
        val music = awaitFolder(device, "Music")
        assertEquals(listOf("track.flac"), music.audioInfo.map { it.title })
        assertTrue(music.videoInfo.isEmpty() && music.listFolders.isEmpty())
        assertTrue(storage.back())
        assertEquals(listOf("Music"), awaitFolder(device, "usb").listFolders.map { it.fileName })
    }
}
