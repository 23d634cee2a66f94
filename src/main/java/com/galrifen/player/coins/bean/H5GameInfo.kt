/*
 * Holds one H5 game entry parsed from JSON through Gson's serialized names, and passes it between
 * Android components by writing its fields to a Parcel and rebuilding it through CREATOR. CREATOR
 * must read the fields back in the same order they were written.
 */
package com.galrifen.player.coins.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class H5GameInfo(
    @SerializedName("banner")
    val banner: String = "",
    @SerializedName("img")
    private val img: String = "",
    @SerializedName("url")
    val link: String = "",
    @SerializedName("online") // 在线人数
    val count: String = "0",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("tag")
    val tag: String = "",
    @SerializedName("type")
    val type: String = "0",
    var localType: Int = 0, // 本地使用的类型
) : Parcelable {

    /**
     * The type arrives as a string, so only the exact text "1" matches; "01" or " 1" return false.
     */
    fun isTypeOne(): Boolean = type == "1"

    /**
     * Writes seven strings and then one int. createFromParcel reads them back in this exact order,
     * so adding or reordering a field means changing both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(banner)
        parcel.writeString(img)
        parcel.writeString(link)
        parcel.writeString(count)
        parcel.writeString(name)
        parcel.writeString(tag)
        parcel.writeString(type)
        parcel.writeInt(localType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<H5GameInfo> {
        override fun createFromParcel(parcel: Parcel): H5GameInfo {
            // Arguments are passed by position in constructor order. A null string falls back to
            // an empty string, except type, which falls back to "0".
            return H5GameInfo(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "0",
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<H5GameInfo?> {
            return arrayOfNulls(size)
        }

    }
}
