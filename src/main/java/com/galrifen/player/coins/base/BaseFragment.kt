/*
 * Base for view-model fragments that inflate the layout named by getLayoutId, then call initView
 * and initEvent once the view exists. Subclasses that return true from onBackPressedEnable get
 * back presses routed to onBackPressed through the activity's dispatcher.
 */
package com.galrifen.player.coins.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import com.lib.mvvm.vm.AndroidViewModel
import com.lib.mvvm.vm.VMFragment

open abstract class BaseFragment<T : AndroidViewModel> : VMFragment<T>() {

    val TAG = this::class.java.simpleName

    abstract fun getLayoutId(): Int

    abstract fun initView(rootView: View, savedInstanceState: Bundle?)

    open fun initEvent() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onBackPressedEnable()) {
            // With this fragment as lifecycle owner, the callback is removed when the fragment is
            // destroyed. Because it is always enabled, it takes the back press away from the
            // activity's default handling.
            requireActivity().onBackPressedDispatcher.addCallback(this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        onBackPressed()
                    }

                })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves the framework to attach the view, while container still supplies
        // layout params.
        return inflater.inflate(getLayoutId(), container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        initEvent()
    }

    open fun onBackPressed() {
    }

    open fun onBackPressedEnable() : Boolean {
        return false
    }

}
