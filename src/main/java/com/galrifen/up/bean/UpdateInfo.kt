/*
 * Holds the text, banner and force flag that the update dialog displays.
 */
package com.galrifen.up.bean

class UpdateInfo(lastVerName: String, size: Long, var title: String, val description: String, var banner: String?, var forceUpdate: Boolean)
