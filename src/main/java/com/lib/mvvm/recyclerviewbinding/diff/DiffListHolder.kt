/*
 * Wraps a mutable list of any element type in one field.
 */
package com.lib.mvvm.recyclerviewbinding.diff

class DiffListHolder(@JvmField val list: MutableList<*>)
