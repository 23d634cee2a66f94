/*
 * Logs fragment lifecycle events: each override passes a fixed label to logLifeCycle, which drops
 * Glide's SupportRequestManagerFragment and otherwise calls c.logDebug. The created,
 * activity-created and destroyed callbacks have empty bodies, so those three events produce no
 * entry unless a subclass overrides them.
 */
package com.galrifen.pl.base.utils

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.didiglobal.booster.instrument.c

/**
 * Fragment lifecycle callbacks that pass each event to c.logDebug with the fragment's simple class name
 * as the first argument. The class is open so subclasses can override single events.
 */
internal open class FragmentLifecycleCallbacksPLogAdapter: FragmentManager.FragmentLifecycleCallbacks() {
    /**
     * Every override goes through this method, so a filter or change of tag made here applies to
     * all logged events at once.
     */
    private fun logLifeCycle(fragment: Fragment, event: String) {
        // Glide adds a SupportRequestManagerFragment to track request lifecycles, and returning
        // here keeps those fragments out of the log.
        if (fragment is SupportRequestManagerFragment) {
            return
        }
        c.logDebug(fragment.javaClass.simpleName,event)
    }
    override fun onFragmentAttached(
        fm: FragmentManager,
        f: Fragment,
        context: Context
    ) {
        logLifeCycle(f, "onAttach")
    }


    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
        logLifeCycle(f, "onDetach")
    }


    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        logLifeCycle(f, "onResume")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        logLifeCycle(f, "onPause")
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        logLifeCycle(f, "onStart")
    }

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
        logLifeCycle(f, "onStop")
    }

    override fun onFragmentSaveInstanceState(
        fm: FragmentManager,
        f: Fragment,
        outState: Bundle
    ) {
        // The label is passed unchanged, so any search over the log must use this exact spelling.
        logLifeCycle(f, "onSavInstanceState")
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?
    ) {
        // The bundle is written into the label, so a first view creation shows "null" and a
        // restored one shows the bundle's contents. The label reads onCreateView although this is
        // the view-created callback.
        logLifeCycle(f, "onCreateView savedInstanceState:$savedInstanceState")
    }

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        logLifeCycle(f, "onDestroyView")
    }

    /**
     * This and the next two callbacks have empty bodies, so creation, activity creation and
     * destruction are not logged here.
     */
    override fun onFragmentCreated(
        fm: FragmentManager,
        f: Fragment,
        savedInstanceState: Bundle?
    ) {
    }

    override fun onFragmentActivityCreated(
        fm: FragmentManager,
        f: Fragment,
        savedInstanceState: Bundle?
    ) {
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
    }

}
