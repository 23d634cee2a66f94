/*
 * Acts as the cross-process endpoint for fetch requests. Insert and delete both switch this
 * process to local mode. When the URI path contains fetch_update, they post a RemoteConfig.fetch
 * to the main handler. Query, update and getType are inert and return null or 0.
 */
package com.galrifen.recg.ipc

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.mainHandler

class RemoteConfigProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // This runs before the path check, so any insert, even one with an empty path, puts the
        // hosting process in local mode.
        RemoteConfigClient.enableLocalFallback()

        val path = uri.path
        if (path.isNullOrEmpty()) {
            return null
        }
        if (path.contains("fetch_update")) {
            // The fetch is posted rather than run inline, so the caller's insert returns without
            // waiting for it.
            mainHandler.post(InsertFetchTrigger)
        }
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        RemoteConfigClient.enableLocalFallback()

        val path = uri.path
        if (path.isNullOrEmpty()) {
            return 0
        }
        if (path.contains("fetch_update")) {
            mainHandler.post(DeleteFetchTrigger)
        }
        return 0
    }

    private object InsertFetchTrigger : Runnable {
        override fun run() {
            RemoteConfig.fetch()
        }
    }

    private object DeleteFetchTrigger : Runnable {
        override fun run() {
            RemoteConfig.fetch()
        }
    }
}
