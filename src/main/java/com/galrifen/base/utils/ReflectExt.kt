package com.galrifen.base.utils

import java.lang.reflect.Field

private fun findField(target: Any, name: String): Field {
    var cls: Class<*>? = target.javaClass
    while (cls != null) {
        try {
            return cls.getDeclaredField(name).apply { isAccessible = true }
        } catch (e: NoSuchFieldException) {
            cls = cls.superclass
        }
    }
    throw NoSuchFieldException(name)
}

/** Reads a (possibly private, possibly inherited) field by name. */
fun getFieldValue(target: Any, name: String): Any? = findField(target, name).get(target)

/** Writes a (possibly private, possibly inherited) field by name. */
fun setFieldValue(target: Any, name: String, value: Any?) = findField(target, name).set(target, value)
