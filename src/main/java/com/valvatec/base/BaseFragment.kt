/*
 * Provides the base for screens that use VMFragment view models, built around navigation, back
 * handling, transition animators and a toolbar edit bar. Each layoutId() is inflated into an
 * AnimatorLayout root. A back-press callback registered in onAttach routes system back presses to
 * onBackPressed, which pops the navigation back stack or hands the press to the activity. navigate
 * and onBackPressed share one guard on getNavigateId(). onCreateAnimator reports animation start
 * and end through four open hooks, and the fragment acts as the ActionMode.Callback whose stored
 * mode backs the title and icon helpers until onDestroyView closes the edit bar.
 */
package com.valvatec.base

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.c
import com.lib.mvvm.vm.AndroidViewModel
import com.lib.mvvm.vm.VMFragment
import com.valvatec.base.ui.AnimatorLayout
import com.galrifen.feature.base.publish.PublishHostLocator
import java.lang.ref.WeakReference

abstract class BaseFragment<T : AndroidViewModel> : VMFragment<T>(), ActionMode.Callback {

    /**
     * Holds the mode from onCreateActionMode until onDestroyActionMode; while it is null, the
     * title and icon setters do nothing.
     */
    private var actionMode: ActionMode? = null

    /**
     * Kept so that closeEditBarIfNeed can clear the host of the delegate that enableEditBar
     * started.
     */
    private var mDelegate: ActionModeDelegate? = null

    abstract fun pageName(): String
    /**
     * When non-null, onResume adds this as page_from; null leaves that key out.
     */
    open fun from(): String? = null
    abstract fun layoutId(): Int

    /**
     * The destination id this fragment expects to be current; 0 turns off the guards in navigate
     * and onBackPressed.
     */
    @IdRes
    abstract fun getNavigateId(): Int

    /**
     * Enabled from creation; onAttach registers it with this fragment as lifecycle owner, so the
     * dispatcher only uses it while the fragment is at least started.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    /**
     * The four hooks receive the animator resource id, or -1 when onCreateAnimator could not load
     * one.
     */
    open fun onEnterStart(animRes: Int) {}

    open fun onEnterEnd(animRes: Int) {}

    open fun onExitStart(animRes: Int) {}

    open fun onExitEnd(animRes: Int) {}

    /**
     * Guard example: getNavigateId() is A but the current destination is B, for instance after an
     * earlier navigate already left A, so the call returns and no second navigation happens.
     */
    open fun navigate(@IdRes destinationId: Int, args: Bundle? = null) {
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        if (getNavigateId() != 0 &&
            (currentDestination == null || currentDestination.id != getNavigateId())
        ) {
            return
        }
        // The entry-name lookup runs before navigation, so a destinationId that is not a resource
        // throws Resources.NotFoundException and navigation never starts.
        c.logDebug(
            this@BaseFragment::class.java.simpleName,
            "navigate ${this.resources.getResourceEntryName(
                destinationId
            )}"
        )
        navController.navigate(destinationId, args)
    }

    open fun onBackPressed() {
        c.logDebug(this::class.java.simpleName, "onBackPressed")
        // The soft keyboard is hidden from the focused view's window first; this is skipped when
        // nothing has focus.
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (inputMethodManager != null) {
            val windowToken = requireActivity().currentFocus?.windowToken
            if (windowToken != null) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 2)
            }
        }

        val navController = findNavController()
        val currentDestination = navController.currentDestination
        // As in navigate, a getNavigateId() of 0 turns the guard off; otherwise a back press acts
        // only when the current destination matches getNavigateId().
        if (getNavigateId() != 0 &&
            (currentDestination == null || currentDestination.id != getNavigateId())
        ) {
            return
        }

        // A false result means there is nothing left to pop. The callback is disabled before
        // calling the activity so that its back press goes past this callback and does not
        // re-enter this method. After a successful call it stays disabled; it is re-enabled only
        // when the call throws or enableOnBackPressed is called.
        if (!navController.popBackStack()) {
            disableOnBackPressed()
            try {
                requireActivity().onBackPressed()
            } catch (e: Exception) {
                enableOnBackPressed()
                c.logError(this::class.java.simpleName, "onbackpress", e)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        c.logDebug(this::class.java.simpleName, "onAttach")
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        c.logDebug(this::class.java.simpleName, "onCreate")
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator {
        var animResId = nextAnim
        // A nextAnim of 0 (no animation requested) is not a valid resource, so loadAnimator throws
        // and the catch applies. Example: nextAnim = 0 gives animResId = -1 and a zero-duration
        // animator, so the hooks receive -1.
        val valueAnimator = try {
            AnimatorInflater.loadAnimator(context, animResId)
        } catch (re: RuntimeException) {
            // no usable animator resource: report -1 and run an empty animation
            animResId = -1
            ValueAnimator.ofFloat(0f).setDuration(0)
        }

        // The observer holds the animator only weakly so the view lifecycle does not keep it
        // alive. On ON_DESTROY a still-running animator is ended, which delivers onAnimationEnd so
        // the End hooks still run.
        val weakRef = WeakReference(valueAnimator)
        val lifecycleObserver = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    val animator = weakRef.get() ?: return
                    if (animator.isRunning) {
                        animator.end()
                    }
                }
            }
        }
        // Reading viewLifecycleOwner requires the fragment's view to exist when the animator is
        // created.
        viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // Start and end map to the Enter or Exit hooks according to enter. Cancel is ignored here,
        // but a cancelled animator still reports onAnimationEnd.
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                if (enter) {
                    onEnterEnd(animResId)
                } else {
                    onExitEnd(animResId)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                if (enter) {
                    onEnterStart(animResId)
                } else {
                    onExitStart(animResId)
                }
            }
        })
        return valueAnimator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view. A root that is already an AnimatorLayout is returned as is; any other root is
        // wrapped, so the result is always an AnimatorLayout.
        val view = inflater.inflate(layoutId(), container, false)
        if (view is AnimatorLayout) {
            return view
        }

        val animatorLayout = AnimatorLayout(requireContext(), null, 0)
        animatorLayout.addView(view)
        return animatorLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        c.logDebug(this::class.java.simpleName, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the edit bar together with the view so no action mode or delegate outlives the
        // toolbar it was started on.
        closeEditBarIfNeed()
        c.logDebug(this::class.java.simpleName, "onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        c.logDebug(this::class.java.simpleName, "onDetach")
    }

    override fun onPause() {
        super.onPause()
        c.logDebug(this::class.java.simpleName, "onPause")
    }

    override fun onResume() {
        super.onResume()
        c.logDebug(this::class.java.simpleName, "onResume")
        // Builds a page_view record with pageName() on every resume, and adds page_from only when
        // from() is non-null.
        val hostBuilder = PublishHostLocator.getHostBuilder("page_view")
            .put("page", pageName())
        val f = from()
        if (f != null) {
            hostBuilder.put("page_from", f)
        }
        hostBuilder.build()
    }

    override fun onStart() {
        super.onStart()
        c.logDebug(this::class.java.simpleName, "onStart")
    }

    override fun onStop() {
        super.onStop()
        c.logDebug(this::class.java.simpleName, "onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        c.logDebug(this::class.java.simpleName, "onViewCreated")
    }

    /**
     * Returning true lets the mode start; the mode is stored for the title and icon helpers.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        actionMode = mode
        return true
    }

    /**
     * Returning false reports that the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    /**
     * Every item click is reported as handled, although no item does anything here.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
    }

    /**
     * onBackPressed re-enables the callback through this when handing off to the activity fails.
     */
    fun enableOnBackPressed() {
        onBackPressedCallback.isEnabled = true
    }

    fun disableOnBackPressed() {
        onBackPressedCallback.isEnabled = false
    }

    /**
     * Does nothing when no mode or delegate exists. Otherwise it finishes the mode and clears the
     * delegate's host before dropping the delegate.
     */
    private fun closeEditBarIfNeed() {
        actionMode?.finish()
        mDelegate?.let {
            it.host = null
            mDelegate = null
        }
    }

    /**
     * Any open bar is closed first, so at most one delegate is live; passing false only closes.
     */
    fun enableEditBar(toolbar: Toolbar, enable: Boolean) {
        closeEditBarIfNeed()
        if (enable) {
            c.logDebug(this::class.java.simpleName, "enableEdit")
            val delegate = ActionModeDelegate(this)
            toolbar.startActionMode(delegate)
            mDelegate = delegate
        }
    }

    fun setActionModeTitle(title: String) {
        val current = actionMode ?: return
        current.title = title
    }

    fun setActionModeTitle(@StringRes titleRes: Int) {
        val current = actionMode ?: return
        current.setTitle(titleRes)
    }

    fun findMenuItem(toolbar: Toolbar, @IdRes itemId: Int): MenuItem {
        return toolbar.menu.findItem(itemId)
    }

    /**
     * inflateMenu adds to the items already on the toolbar, so inflating the same resource twice
     * duplicates them; the click listener replaces any previous one.
     */
    fun setMenu(toolbar: Toolbar, @MenuRes menuRes: Int, itemClick: Toolbar.OnMenuItemClickListener) {
        toolbar.inflateMenu(menuRes)
        toolbar.setOnMenuItemClickListener(itemClick)
    }

    /**
     * Silently does nothing when there is no active mode, no menu or no item with itemId.
     */
    fun setActionModeIcon(@IdRes itemId: Int, @DrawableRes iconResId: Int) {
        actionMode?.let { am ->
            am.menu?.let { m ->
                m.findItem(itemId)?.let {
                    it.setIcon(iconResId)
                }
            }
        }
    }
}
