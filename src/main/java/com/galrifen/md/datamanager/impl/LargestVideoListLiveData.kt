/*
 * Reloads the largest-video list on the IO dispatcher every time the LiveData becomes active. The
 * result is then posted to observers.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LargestVideoListLiveData : MutableLiveData<List<VideoInfo>>() {

    override fun onActive() {
        super.onActive()
        MediaScope.scope.launch {
            val list = withContext(Dispatchers.IO) {
                QueryLargestVideoListContinuation().run()
            }
            // postValue may be called from any thread and delivers the value on the main thread.
            postValue(list)
        }
    }
}
