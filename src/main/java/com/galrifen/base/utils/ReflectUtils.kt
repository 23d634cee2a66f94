package com.galrifen.base.utils

/** Reads a declared field of obj (or of a superclass) by name. */
fun getFieldValue(obj: Any, name: String): Any? = findField(obj.javaClass, name).get(obj)

/** Writes a declared field of obj (or of a superclass) by name. */
fun setFieldValue(obj: Any, name: String, value: Any?) = findField(obj.javaClass, name).set(obj, value)

private fun findField(type: Class<*>, name: String): java.lang.reflect.Field {
    var t: Class<*>? = type
    while (t != null) {
        try {
            return t.getDeclaredField(name).apply { isAccessible = true }
        } catch (e: NoSuchFieldException) {
            t = t.superclass
        }
    }
    throw NoSuchFieldException(name)
}
