/*
 * A mutable description of one media track: numeric id, type and subtype codes, content id and
 * content type, language, display name, roles and custom JSON data. Equality, hashing and toString
 * cover all nine fields.
 */
package com.galrifen.tv.model

import org.json.JSONObject

class CastTrackModel(
        var id: Long = 0,
        var type: Int = 0,
        var contentId: String = "",
        var contentType: String = "",
        var customData: JSONObject = JSONObject(),
        var language: String = "",
        var name: String = "",
        var roles: List<String> = ArrayList(),
        var subtype: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CastTrackModel) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (contentId != other.contentId) return false
        if (contentType != other.contentType) return false
        // org.json's JSONObject does not override equals, so customData matches only when both
        // tracks share one JSONObject instance. Each track built with the default gets its own
        // instance.
        if (customData != other.customData) return false
        if (language != other.language) return false
        if (name != other.name) return false
        // Roles compare as ordered lists, so the same roles in a different order make the tracks
        // unequal.
        if (roles != other.roles) return false
        if (subtype != other.subtype) return false

        return true
    }

    override fun hashCode(): Int {
        // The Long id goes through hashCode, while the Int type and subtype codes are added
        // directly after multiplying by 31.
        var result = id.hashCode()
        result = 31 * result + type
        result = 31 * result + contentId.hashCode()
        result = 31 * result + contentType.hashCode()
        // JSONObject's hashCode is identity-based, matching how equals treats customData.
        result = 31 * result + customData.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + roles.hashCode()
        result = 31 * result + subtype
        return result
    }

    override fun toString(): String {
        return "CastTrackModel(id=$id, type=$type, contentId=$contentId, contentType=$contentType, customData=$customData, language=$language, name=$name, roles=$roles, subtype=$subtype)"
    }
}
