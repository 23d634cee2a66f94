/*
 * Uses a content provider's onCreate, which Android runs at app startup before
 * Application.onCreate, to register AutoCloseManager for activity lifecycle callbacks with no
 * explicit init call. The provider serves no data: query, getType and insert return null, and
 * delete and update report zero rows.
 */
package com.galrifen.ad.admob.adapter.utils

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class AppStatusProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val application = context as? Application ?: return true

        application.registerActivityLifecycleCallbacks(AutoCloseManager)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
