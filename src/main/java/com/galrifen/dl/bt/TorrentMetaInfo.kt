/*
 * Holds the metadata of one torrent, read from libtorrent4j's TorrentInfo. The data comes either
 * from a torrent file mapped read-only into memory or from a bdecoded byte array, and either path
 * wraps any failure in TorrentException with code 900. Parsing also builds a BtFile list from the
 * torrent's original file storage. Only the scalar fields go into a Parcel, so fileList is null
 * after unparceling.
 */
package com.galrifen.dl.bt

import android.os.Parcel
import android.os.Parcelable
import com.galrifen.dl.exception.TorrentException
import com.galrifen.dl.publish.BtFile
import java.io.FileInputStream
import java.io.IOException
import java.nio.channels.FileChannel
import org.libtorrent4j.TorrentInfo

class TorrentMetaInfo() : Parcelable {
    var torrentName = ""
    var sha1Hash = ""
    var comment = ""
    var createdBy = ""
    var totalSize: Long = 0
    var creationDate: Long = 0
    var fileCount: Int = 0
    var pieceLength: Int = 0
    /**
     * Only populateFromInfo and the parcel creator can assign this field, because the creator is
     * nested inside the class.
     */
    var numPieces: Int = 0
        private set
    /**
     * Stays null for instances built with the no-arg constructor or read from a parcel.
     */
    private var fileList: ArrayList<BtFile>? = null
    fun getFileList(): ArrayList<BtFile>? {
        return fileList
    }

    constructor(fis: FileInputStream) : this() {
        var channel: FileChannel? = null
        try {
            channel = fis.channel
            // The file is mapped whole, from offset 0 to the channel size. The finally block
            // closes the channel whether parsing succeeds or fails.
            populateFromInfo(TorrentInfo(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())))
        } catch (exc: Exception) {
            throw TorrentException(900, exc.message, exc)
        } finally {
            try {
                channel?.close()
            } catch (ignore: IOException) {
            }
        }
    }

    constructor(data: ByteArray) : this() {
        try {
            val torrent = TorrentInfo.bdecode(data)
            populateFromInfo(torrent)
        } catch (e: Exception) {
            throw TorrentException(900, e.message, e)
        }
    }

    private fun populateFromInfo(torrent: TorrentInfo) {
        torrentName = torrent.swig().name()
        sha1Hash = torrent.swig().info_hash().to_hex()
        comment = torrent.swig().comment()
        createdBy = torrent.swig().creator()
        // creation_date is in seconds, so multiplying by 1000 stores milliseconds; for example, 5
        // becomes 5000.
        creationDate = torrent.swig().creation_date() * 1000L
        totalSize = torrent.swig().total_size()
        fileCount = torrent.swig().num_files()
        val fs = torrent.origFiles()
        val list = ArrayList<BtFile>()
        var index = 0
        // Each BtFile keeps its storage index as its position, along with a 0L fifth argument and
        // the default priority.
        while (index < fs.numFiles()) {
            val name = fs.fileName(index)
            val downloadPath = fs.filePath(index)
            val size = fs.fileSize(index)
            val file = BtFile(name, downloadPath, index, size, 0L, BtFile.Priority.DEFAULT)
            list.add(file)
            index++
        }
        fileList = list

        pieceLength = torrent.swig().piece_length()
        numPieces = torrent.swig().num_pieces()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every scalar field but not fileList, so an unparceled copy equals the parsed
     * instance it was written from.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is TorrentMetaInfo) {
            return false
        }
        if (other === this) {
            return true
        }
        return (torrentName == other.torrentName
                && sha1Hash == other.sha1Hash)
                && comment == other.comment
                && createdBy == other.createdBy
                && totalSize == other.totalSize
                && creationDate == other.creationDate
                && fileCount == other.fileCount
                && pieceLength == other.pieceLength
                && numPieces == other.numPieces
    }

    /**
     * Hashing only sha1Hash stays consistent with equals, because equal instances always share
     * that value.
     */
    override fun hashCode(): Int {
        return sha1Hash.hashCode()
    }

    override fun toString(): String {
        return "TorrentMetaInfo{" +
                "torrentName='" + torrentName + '\'' +
                ", sha1Hash='" + sha1Hash + '\'' +
                ", comment='" + comment + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", torrentSize=" + totalSize +
                ", creationDate=" + creationDate +
                ", fileCount=" + fileCount +
                ", pieceLength=" + pieceLength +
                ", numPieces=" + numPieces +
                ", fileList=" + fileList +
                '}'
    }

    /**
     * The write order must match the read order in createFromParcel field for field, and fileList
     * is left out.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(torrentName)
            writeString(sha1Hash)
            writeString(comment)
            writeString(createdBy)
            writeLong(totalSize)
            writeLong(creationDate)
            writeInt(fileCount)
            writeInt(pieceLength)
            writeInt(numPieces)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TorrentMetaInfo?> {
            override fun createFromParcel(source: Parcel): TorrentMetaInfo {
                return TorrentMetaInfo().apply {
                    // Null strings are read back as empty strings so that the non-null fields keep
                    // their type.
                    torrentName = source.readString() ?: ""
                    sha1Hash = source.readString() ?: ""
                    comment = source.readString() ?: ""
                    createdBy = source.readString() ?: ""
                    totalSize = source.readLong()
                    creationDate = source.readLong()
                    fileCount = source.readInt()
                    pieceLength = source.readInt()
                    numPieces = source.readInt()
                }
            }

            override fun newArray(size: Int): Array<TorrentMetaInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
