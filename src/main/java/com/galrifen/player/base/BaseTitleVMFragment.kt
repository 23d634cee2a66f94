/*
 * Base for title-bar fragments that own one ViewModel, created in onCreate from the class given as
 * the first type argument of the concrete fragment's generic superclass. vm() reads that instance.
 * getShareVm instead fetches a ViewModel scoped to the host activity, so fragments of that
 * activity asking for the same class share one instance. Both go through vmFactory, and
 * onDestroyView clears the ViewModel's bindings whenever the view goes away.
 */
package com.galrifen.player.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.lib.mvvm.vm.AndroidViewModel
import com.lib.mvvm.vm.VMFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class BaseTitleVMFragment<T : AndroidViewModel> : BaseTitleFragment() {

    /**
     * Lazy, so requireContext() runs on first use, which is in onCreate while the fragment is
     * attached; subclasses may override it to supply another factory.
     */
    open val vmFactory: ViewModelProvider.Factory by lazy { VMFactory(requireContext()) }

    private lateinit var mViewModel: T
    fun vm(): T = mViewModel

    @Throws(Exception::class)
    fun <VM : ViewModel> getShareVm(clazz: Class<VM>): VM {
        val activity = activity
        if (activity != null) {
            val viewModel = ViewModelProviders.of(activity, vmFactory).get(clazz)
            if (viewModel != null) {
                return viewModel
            }
        }
        throw Exception("Invalid Activity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel class is the first type argument of the generic superclass
        val c = javaClass
        val type = c.genericSuperclass
        var tc: Class<T>? = null
        if (type is ParameterizedType) {
            val pts: Array<Type> = type.getActualTypeArguments()
            if (pts.isNotEmpty()) {
                try {
                    // If the argument is a type variable rather than a concrete class, this cast
                    // fails and tc stays null. mViewModel is then never set, and vm() throws.
                    tc = pts[0] as Class<T>
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        tc?.let {
            mViewModel = ViewModelProviders.of(
                this,
                vmFactory
            ).get(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mViewModel.clearBindings()
    }

    override fun onTitleRightViewClick(v: View, pos: Int) {}

}
