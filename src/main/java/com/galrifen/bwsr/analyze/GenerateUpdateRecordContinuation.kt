/*
 * Fetches records changed since the stored last update time, inserts them into the local database
 * and stores the newest record time. If the request yields null, null is returned and the stored
 * time is left as it was.
 */
package com.galrifen.bwsr.analyze

import android.content.Context

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.bwsr.db.JsDatabase
import com.galrifen.bwsr.db.entity.DBJsUpdateRecord

suspend fun generateUpdateRecord(context: Context): List<DBJsUpdateRecord>? {

    val lastUpdateTime: Long = ScriptHelper.getLastUpdateTime(context)
    c.logDebug("ResHelper", "generate record lastUpdateTime=$lastUpdateTime")
    val list = ApiService.requestUpdateList(lastUpdateTime) ?: return null

    val listRecord = ArrayList<DBJsUpdateRecord>(list.size)
    // Starting from the previous time means an empty list writes that time back; with 100 stored
    // and records at 150 and 120, 150 is stored.
    var maxTime = lastUpdateTime
    list.forEach {
        if (maxTime < it.lastTime) {
            maxTime = it.lastTime
        }
        listRecord.add(DBJsUpdateRecord(it.uId, it.lastTime, it.uType))
    }

    // An empty list skips the insert but is still returned, not null.
    if (listRecord.isNotEmpty()) {
        val dao = JsDatabase.getDatabase(context).jsDao()
        dao.insertRecordList(listRecord)
    }

    c.logDebug("ResHelper", "add record maxTime=$maxTime size=${listRecord.size}")

    // Written only after the insert, so a failing insert leaves the time unchanged.
    SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "jscript")
        .edit().putLong("_js_last_update_time", maxTime).apply()

    return listRecord
}
