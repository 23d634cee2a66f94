/*
 * Describes a floating activity entry mapped by Gson through the SerializedName keys. The shown
 * and clicked flags are transient, so Gson neither writes nor reads them, and they only track
 * runtime state. equals and hashCode compare the same twelve serialized fields, so two entries
 * parsed from identical JSON are equal whatever their shown and clicked state.
 */
package com.galrifen.player.bean

import com.google.gson.annotations.SerializedName

class FloatActive {
    /**
     * Runtime-only flag, kept out of JSON and out of equality.
     */
    @Transient
    var shown: Boolean = false

    @Transient
    var clicked: Boolean = false

    @SerializedName("name")
    var name: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("deeplink")
    var deeplink: String? = null

    @SerializedName("start_date")
    var startDate: String? = null

    @SerializedName("end_date")
    var endDate: String? = null

    @SerializedName("disappear_after_click")
    var disappearAfterClick: Int = 0

    @SerializedName("cancelable")
    var cancelable: Int = 0

    @SerializedName("reappear_time")
    var reappearTime: Int = 0

    @SerializedName("priority")
    var priority: Int = 0

    @SerializedName("weak_guide")
    var weakGuide: Int = 0

    @SerializedName("strong_guide")
    var strongGuide: Int = 0

    @SerializedName("strong_guide_desc")
    var strongGuideDesc: String? = null

    /**
     * Returns the first non-null of name, image and deeplink, and falls back to the hash code as
     * text. For example, with every field null or zero the hash is 0, so the result is "0".
     */
    fun getDisplayName() = name ?: image ?: deeplink ?: hashCode().toString()

    /**
     * Checks each serialized field in turn and returns false at the first mismatch. shown and
     * clicked are deliberately not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FloatActive) return false
        if (name != other.name) return false
        if (image != other.image) return false
        if (deeplink != other.deeplink) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (disappearAfterClick != other.disappearAfterClick) return false
        if (cancelable != other.cancelable) return false
        if (reappearTime != other.reappearTime) return false
        if (priority != other.priority) return false
        if (weakGuide != other.weakGuide) return false
        if (strongGuide != other.strongGuide) return false
        if (strongGuideDesc != other.strongGuideDesc) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order equals checks them, multiplying by 31 and counting a
        // null as 0. Any field added to equals must be added here too.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (deeplink?.hashCode() ?: 0)
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        result = 31 * result + disappearAfterClick
        result = 31 * result + cancelable
        result = 31 * result + reappearTime
        result = 31 * result + priority
        result = 31 * result + weakGuide
        result = 31 * result + strongGuide
        result = 31 * result + (strongGuideDesc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FloatActive(name=$name, image=$image, deeplink=$deeplink, startDate=$startDate, endDate=$endDate, disappearAfterClick=$disappearAfterClick, cancelable=$cancelable, reappearTime=$reappearTime, priority=$priority, weakGuide=$weakGuide, strongGuide=$strongGuide, strongGuideDesc=$strongGuideDesc)"
    }
}
