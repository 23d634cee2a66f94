/*
 * Wraps one JSON element and converts it on request. The two object readers deserialize with
 * RemoteConfig.gson and keep their first non-null result, one slot per reader, so later calls skip
 * parsing. The primitive readers recompute on every call. They take a matching JSON primitive
 * directly, parse a JSON string, and otherwise return zero or false. A parse error is logged and
 * gives the same fallback.
 */
package com.galrifen.recg

import com.didiglobal.booster.instrument.c
import com.google.gson.JsonElement
import com.galrifen.recg.publish.ValueReader
import java.lang.reflect.Type

internal class RemoteValue(val jsonElement: JsonElement) : ValueReader {

    /**
     * Filled only by readAs. A null result, such as Gson gives for JsonNull, is not stored, so
     * that value is parsed again on each call.
     */
    private var cachedByClass: Any? = null
    /**
     * Filled only by readObject and kept apart from cachedByClass, so the two readers can hold
     * different objects for the same element.
     */
    private var cachedByType: Any? = null

    override fun <T : Any> readObject(typeOfT: Type): T? {
        return if (cachedByType != null) {
            cachedByType as T
        } else {
            var obj: T? = null
            try {
                // A failure is logged and leaves the cache empty, so the next call tries again.
                obj = RemoteConfig.gson.fromJson(jsonElement, typeOfT)
                cachedByType = obj
            } catch (e: Exception) {
                c.logError(
                    "config",
                    "configValue is $jsonElement and asObject($typeOfT) error",
                    e
                )
            }
            obj
        }
    }

    override fun <T : Any> readAs(classOfT: Class<T>): T? {
        return if (cachedByClass != null) {
            cachedByClass as T
        } else {
            var obj: T? = null
            try {
                obj = RemoteConfig.gson.fromJson(jsonElement, classOfT)
                cachedByClass = obj
            } catch (e: Exception) {
                c.logError(
                    "config", "configValue is $jsonElement and asObject($classOfT) error",
                    e
                )
            }

            obj
        }
    }

    override fun readString(): String {
        // A JSON string is returned without quotes, and anything else is returned as JSON text. So
        // the number 5 gives "5" and an object gives text such as {"a":1}.
        return if (jsonElement.isJsonPrimitive && jsonElement.asJsonPrimitive.isString) jsonElement.asJsonPrimitive.asString else jsonElement.toString()
    }

    override fun readInt(): Int {
        return if (!jsonElement.isJsonPrimitive) {
            0
        } else if (jsonElement.asJsonPrimitive.isNumber) {
            // A fractional number is narrowed, so 2.7 gives 2.
            jsonElement.asJsonPrimitive.asInt
        } else if (jsonElement.asJsonPrimitive.isString) {
            try {
                // The string must hold a plain integer. " 7" or "7.0" throws NumberFormatException
                // and gives 0.
                jsonElement.asJsonPrimitive.asString.toInt()
            } catch (e: NumberFormatException) {
                c.logError(
                    "config", "configValue is $jsonElement and asInt error",
                    e
                )
                0
            }
        } else {
            0
        }
    }

    override fun readLong(): Long {
        return if (!jsonElement.isJsonPrimitive) {
            0L
        } else if (jsonElement.asJsonPrimitive.isNumber) {
            jsonElement.asJsonPrimitive.asLong
        } else if (jsonElement.asJsonPrimitive.isString) {
            try {
                // Accepts strings beyond the Int range, such as "9000000000", which readInt would
                // reject with 0.
                jsonElement.asJsonPrimitive.asString.toLong()
            } catch (e: NumberFormatException) {
                c.logError(
                    "config", "configValue is $jsonElement and asLong error",
                    e
                )
                0L
            }

        } else {
            0L
        }
    }

    override fun readDouble(): Double {
        return if (!jsonElement.isJsonPrimitive) {
            0.0
        } else if (jsonElement.asJsonPrimitive.isNumber) {
            jsonElement.asJsonPrimitive.asDouble
        } else if (jsonElement.asJsonPrimitive.isString) {
            try {
                // Accepts forms such as "1e3", which gives 1000.0.
                jsonElement.asJsonPrimitive.asString.toDouble()
            } catch (e: NumberFormatException) {
                c.logError(
                    "config", "configValue is $jsonElement and asDouble error",
                    e
                )
                0.0
            }

        } else {
            0.0
        }
    }

    override fun readBoolean(): Boolean {
        return if (!jsonElement.isJsonPrimitive) {
            false
        } else if (jsonElement.asJsonPrimitive.isBoolean) {
            // A JSON number such as 1 is not a boolean, so it falls through to the final branch
            // and gives false.
            jsonElement.asJsonPrimitive.asBoolean
        } else if (jsonElement.asJsonPrimitive.isString) {
            try {
                // Kotlin's toBoolean is true only for "true" in any letter case. "yes" or "1" give
                // false without any exception.
                jsonElement.asJsonPrimitive.asString.toBoolean()
            } catch (e: Exception) {
                c.logError(
                    "config", "configValue is $jsonElement and asBoolean error",
                    e
                )
                false
            }
        } else {false}
    }

}
