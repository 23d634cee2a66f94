/*
 * Builds the shared BrowserDatabase lazily on first call and hands back its browserTabDao.
 */
package com.galrifen.bwsr.publish.operator

import com.galrifen.bs.CommonEnv
import com.galrifen.bwsr.db.BrowserDatabase

object BrowserTabDaoProvider: () -> Any {
    override fun invoke(): Any {
        val context = CommonEnv.getContext()
        // Double-checked creation of the shared database instance
        val database = BrowserDatabase.INSTANCE ?: synchronized(BrowserDatabase) {
            BrowserDatabase.INSTANCE ?: BrowserDatabase.buildDatabase(context).also { BrowserDatabase.INSTANCE = it }
        }
        // The result is typed as Any by the () -> Any signature, so callers must cast it.
        return database.browserTabDao()
    }
}
