/*
 * Describes one file inside a torrent download: its name, path, index, total and downloaded sizes
 * and a download priority. Both BtFile and its nested Priority enum are Parcelable so they can
 * cross Android process or component boundaries. A BtFile writes its Priority as a nested
 * parcelable, and Priority stores only its integer value.
 */
package com.galrifen.dl.publish

import android.os.Parcel
import android.os.Parcelable

data class BtFile(val fileName: String,
                  val filePath: String,
                  val index: Int,
                  val fileSize: Long,
                  var readyFileSize: Long,
                  var priority: Priority) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so both must change together;
     * null strings come back as empty strings.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readParcelable(Priority::class.java.classLoader) ?: Priority.DEFAULT)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(filePath)
        parcel.writeInt(index)
        parcel.writeLong(fileSize)
        parcel.writeLong(readyFileSize)
        parcel.writeParcelable(priority, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each level carries the integer that is parcelled in its place.
     */
    enum class Priority(val value: Int) : Parcelable {
        IGNORE(0), DEFAULT(4), HIGH(7);

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(value)
        }

        companion object CREATOR : Parcelable.Creator<Priority> {
            override fun createFromParcel(parcel: Parcel): Priority {
                val t = parcel.readInt()
                // The read integer is mapped back by value, so 7 yields HIGH; any value other than
                // 0, 4 or 7 throws IllegalArgumentException.
                return values().find { it.value == t }
                        ?: throw IllegalArgumentException("Invalid value")
            }

            override fun newArray(size: Int): Array<Priority?> {
                return arrayOfNulls(size)
            }
        }
    }


    companion object CREATOR : Parcelable.Creator<BtFile> {
        override fun createFromParcel(parcel: Parcel): BtFile {
            return BtFile(parcel)
        }

        override fun newArray(size: Int): Array<BtFile?> {
            return arrayOfNulls(size)
        }
    }


}
