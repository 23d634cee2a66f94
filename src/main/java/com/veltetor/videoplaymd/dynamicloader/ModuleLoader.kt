package com.veltetor.videoplaymd.dynamicloader

/**
 * Loads a dynamic module (a feature split or a language) on request and reports its progress.
 */
interface ModuleLoader<T> {

    fun load(module: String, callback: Callback<T>?, requestType: Int)

    interface Callback<T> {
        fun onStart()

        /**
         * A fraction from 0 to 1.
         */
        fun onProgress(progress: Float)

        fun onSuccess(result: T)

        fun onFailure(exception: SplitInstallException)
    }
}
