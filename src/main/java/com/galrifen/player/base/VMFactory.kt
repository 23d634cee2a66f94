package com.galrifen.player.base

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lib.mvvm.vm.AndroidViewModel

/**
 * Builds ViewModels for a provider. Subclasses of the library AndroidViewModel are built through a
 * public constructor taking Context, with the stored context passed in; any other class uses its
 * no-argument constructor.
 */
class VMFactory(val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (AndroidViewModel::class.java.isAssignableFrom(modelClass)) {
            try {
                val constructor = modelClass.getConstructor(Context::class.java)
                return constructor.newInstance(context)
            } catch (e: Throwable) {
                throw IllegalArgumentException(
                    "$modelClass " + "must have a constructor that takes Context as parameter",
                    e
                )
            }

        }
        return try {
            modelClass.newInstance()
        } catch (e: Exception) {
            throw IllegalArgumentException(e)
        }
    }
}
