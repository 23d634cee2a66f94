/*
 * Runs a one-time migration of mp3 conversion records after the video library finishes refreshing.
 * A preference flag that defaults to true gates it. When the flag is set, an observer tied to the
 * caller's lifecycle waits for the first DONE status, starts the migration on an IO coroutine, and
 * then unregisters itself.
 */
package com.galrifen.player.room

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.AudioPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun LifecycleOwner.checkDBMigate() {

    val isNeedMigrate = AudioPreferences.getBoolean2("is_need_migrate_data", true)
    if (isNeedMigrate) {
        // The switch to the main thread is needed because LiveData.observe must be called there.
        withContext(Dispatchers.Main) {
            VideoDataManager.refreshStatusLiveData.observe(this@checkDBMigate,object:
                Observer<RefreshStatus> {
                override fun onChanged(t: RefreshStatus) {
                    if (t == RefreshStatus.DONE) {
                        GlobalScope.launch(Dispatchers.IO) {
                            MigrateMp3ConvertTask.run()
                        }
                        VideoDataManager.refreshStatusLiveData.removeObserver(this)
                    }
                }
            })
        }
    }
}
