/*
 * Declares what a torrent download task must offer for streaming: mapping file offsets to pieces,
 * checking and prioritising pieces, piece-finish notifications, file listing, renaming and file
 * priorities. A reader such as BtFileDataSource maps its byte span to a piece range and raises
 * that range's priority. It then waits on a PieceListener until hasPiece reports every piece.
 */
package com.galrifen.dl.bt

import com.galrifen.download.TaskInfoChangeListener
import com.galrifen.download.DownloadTask
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.stream.DataSource

abstract class BtDownloadTask(
    taskInfoChangeListener: TaskInfoChangeListener,
    downloadDatabase: DownloadDatabase
) :
    DownloadTask(taskInfoChangeListener, downloadDatabase) {

    override val taskId: String
        get() = "bt"

    abstract fun addPieceListener(pieceListener: PieceListener)
    abstract fun removePieceListener(pieceListener: PieceListener)

    abstract fun openStream(
        fileIndex: Int,
        position: Long,
        length: Long
    ): DataSource?

    abstract fun getPieceIndex(fileIndex: Int, offset: Long): Int
    abstract fun getFiles(): List<BtFile>

    abstract fun hasPiece(pieceIndex: Int): Boolean

    interface PieceListener {
        fun onPieceFinished(pieceIndex: Int)
    }

    abstract fun renameFile(fileIndex: Int, name: String)
    abstract fun setFilePriorities(
        files: List<BtFile>,
        download: Boolean,
        processFinish: (Boolean) -> Unit
    )

    /**
     * The flag is a switch, not a level: BtFileDataSource passes true before waiting on a range
     * and false for the last range when it closes.
     */
    abstract fun setPiecePriority(pieceRange: IntRange, setPriority: Boolean)
}
