package com.lib.mvvm.vm

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A factory for creating ViewModel instances.
 *
 * Supports creating ViewModels with:
 * - No-arg constructors
 * - [Context] constructors for [AndroidViewModel]
 *
 * @property context The Android context used for creating AndroidViewModel instances
 *
 * @see AndroidViewModel
 */
class VMFactory(val context: Context) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
            // ViewModel requires Application context
            return try {
                // Passes the application context, not the given one, so the ViewModel keeps no
                // shorter-lived context.
                modelClass.getConstructor(Context::class.java).newInstance(context.applicationContext)
            } catch (e: Throwable) {
                throw IllegalArgumentException("$modelClass must have a constructor that takes Context as parameter", e)
            }
        } else {
            // Regular ViewModel
            return try {
                // Needs a public no-arg constructor; any failure is wrapped as
                // IllegalArgumentException.
                modelClass.newInstance()
            } catch (e: Exception) {
                throw IllegalArgumentException(e)
            }
        }
    }

}
