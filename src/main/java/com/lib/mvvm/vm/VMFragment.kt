/*
 * Fragment base that builds its ViewModel in onCreate from the first type argument of its generic
 * superclass, through a lazily created VMFactory, and clears that model's bindings when its view
 * is destroyed. getShareVm returns activity-scoped models from the same factory.
 */
package com.lib.mvvm.vm

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType

abstract class VMFragment<T : BaseViewModel> : Fragment() {

    private lateinit var mViewModel: T

    private val vmFactory: VMFactory by lazy {
        // The !! throws if the factory is first needed while the fragment has no context.
        VMFactory(context!!)
    }

    @Throws(Exception::class)
    fun <VM: ViewModel> getShareVm(clazz: Class<VM>): VM {
        return activity?.let { ViewModelProviders.of(it, vmFactory).get(clazz) } ?: throw Exception("Invalid Activity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel class is taken from the first type argument of the generic superclass
        val cls: Class<T>? = javaClass.genericSuperclass.let {
            if (it is ParameterizedType && it.actualTypeArguments.isNotEmpty()) {
                try {
                    it.actualTypeArguments[0] as Class<T>
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }
        // When no class is resolved, mViewModel stays unset, so vm() and onDestroyView throw
        // UninitializedPropertyAccessException.
        if (cls != null) {
            mViewModel = ViewModelProviders.of(this, vmFactory).get(cls)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        mViewModel.clearBindings()
    }
    fun vm(): T {
        return mViewModel
    }
}
