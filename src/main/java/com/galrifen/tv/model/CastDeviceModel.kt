/*
 * A mutable holder for one cast device's id, name, description, type code and icon Uri, with value
 * equality and hashing over all five fields.
 */
package com.galrifen.tv.model

import android.net.Uri

class CastDeviceModel(
        var id: String = "",
        var name: String = "",
        var description: String = "",
        var deviceType: Int = 0,
        var iconUri: Uri = Uri.EMPTY,
) {
    /**
     * Two instances are equal when all five properties match. Because every property is a var,
     * changing one after the object is stored in a hash set or used as a map key changes its hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CastDeviceModel) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (deviceType != other.deviceType) return false
        if (iconUri != other.iconUri) return false

        return true
    }

    /**
     * Fields are folded in declaration order with multiplier 31, using the same fields that equals
     * compares, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + deviceType
        result = 31 * result + iconUri.hashCode()
        return result
    }

    override fun toString(): String {
        return "CastDeviceModel(id=$id, name=$name, description=$description, deviceType=$deviceType, iconUri=$iconUri)"
    }
}
