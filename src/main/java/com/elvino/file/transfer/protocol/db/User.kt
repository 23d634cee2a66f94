/*
 * Room entity with no fields: equals treats any two Users as equal, which matches the constant
 * hash of 0.
 */
package com.elvino.file.transfer.protocol.db

import androidx.room.Entity

@Entity
class User {

    override fun toString(): String {
        return "User(username=null, password=null)"
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        return when(other){
            is User -> true
            else -> false
        }
    }

    override fun hashCode(): Int {
        return 0
    }
}
