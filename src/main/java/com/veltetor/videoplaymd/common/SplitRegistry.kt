package com.veltetor.videoplaymd.common

import com.galrifen.dl.simple.SimpleDownloadTask

/** The split download tasks by the task id that Qigsaw gives them. */
object SplitRegistry {
    val tasks = lazy { HashMap<Int, SimpleDownloadTask>() }
}
