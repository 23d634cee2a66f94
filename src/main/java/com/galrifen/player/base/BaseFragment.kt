/*
 * Base for the app's fragments that turns the Fragment lifecycle into a fixed init sequence.
 * onCreateView either inflates the subclass layout at once, directly or through the async inflater
 * helper, or, for lazy pages, returns a frame holding only a progress bar that lazyInitLayout
 * later fills. The hooks initView, initData, initEvent and initBackPressed then run once per view,
 * from onActivityCreated, or from onResume for lazy pages, guarded by mHasLoaded, which
 * onDestroyView clears along with contentView. Skin listeners, EventBus registration and audio
 * padding are added with the view and removed in onDestroyView, and back presses go to the
 * NavController before the activity.
 */
package com.galrifen.player.base

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AsyncLayoutInflaterHelper
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.base.utils.TimeMonitorManager
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.skin.CatchSkinCompatProgressBar
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.music.FragmentPaddingHelper
import com.galrifen.player.ui.widget.toolbar.CommonToolBar
import com.galrifen.player.ui.widget.toolbar.ToolbarListener
import com.galrifen.player.utils.PullUpReporter
import com.galrifen.skin.content.res.SkinResources
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), ToolbarListener {

    val TAG = javaClass.simpleName

    var mContext: Context? = null
    var mSavedInstanceState: Bundle? = null
    @JvmField var contentView: View? = null
    /**
     * True once the init hooks have run for the current view; onDestroyView resets it so that a
     * new view runs them again.
     */
    var mHasLoaded = false

    // Kept across views: a lazy page that was shown before comes back from the back stack with its
    // layout at once, as on a restore (its child fragments and observers need it before onResume).
    private var mHasLoadedOnce = false

    private var mBackPressCallback: OnBackPressedCallback? = null

    lateinit var toolBar: CommonToolBar

    open fun isLazyLoad(): Boolean = false

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initEvent() {}

    open fun getStatusBarPaddingView(): ViewGroup? = null

    open fun showAudioControllerView(): Boolean {
        return false
    }

    open fun userEventBus(): Boolean {
        return false
    }

    open fun onSkinChanged() {
    }

    open fun onSkinChangeStart() {
    }

    open fun onSkinChangeFail() {
    }

    /**
     * Override read from the "needHandleBackPressed" argument in onCreateView; null means the
     * defaults in needHandleBackPressed() apply.
     */
    private var needHandleBackPressed: Boolean? = null

    // Back presses are only handled when the fragment is hosted by a NavController
    open fun needHandleBackPressed(): Boolean {
        // findNavController throws when no NavController hosts this fragment, landing in the
        // catch, where only an explicit argument of true turns handling on. Inside a NavHost the
        // default is true when the parent manager has a primary navigation fragment and false when
        // it has none, and the argument overrides either. Example: an argument of false with a
        // primary navigation fragment gives false.
        return (try {
            findNavController()
            parentFragmentManager.primaryNavigationFragment?.let {
                needHandleBackPressed ?: true
            } ?: needHandleBackPressed ?: false
        } catch (e: Exception) {
            needHandleBackPressed ?: false
        })
    }

    private fun initBackPressed() {
        if (!needHandleBackPressed()) {
            return
        }
        // Registering with viewLifecycleOwner removes the callback when the view is destroyed, so
        // each new view adds a fresh one.
        mBackPressCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            mBackPressCallback!!
        )
        // A hidden fragment in a show/hide transaction must not take back presses from the visible
        // one; onHiddenChanged keeps this in step.
        mBackPressCallback!!.isEnabled = !isHidden
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mBackPressCallback?.isEnabled = !isHidden
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Eager path: the two reports bracket inflation for the "pull_up" monitor, falling back to
        // a fresh PullUpReporter when none is registered.
        if (!isLazyLoad()) {
            (TimeMonitorManager.getInstance()
                .getMonitor<PullUpReporter>("pull_up") ?: PullUpReporter()).report(
                    "${javaClass.simpleName} onCreateView start"
                )

            val layoutId = getLayoutId()
            // A layout id of 0 leaves contentView null, because onDestroyView cleared it, so no
            // view is created and onActivityCreated skips the init hooks.
            if (layoutId != 0) {
                // With asyncInflateLayout the helper supplies the view under the asyncInflateWho
                // key; otherwise the view is inflated unattached, as Fragment expects.
                contentView = if (asyncInflateLayout) {
                    AsyncLayoutInflaterHelper.getInflatedView(
                        requireContext(),
                        asyncInflateWho,
                        layoutId,
                        container
                    )
                } else {
                    inflater.inflate(layoutId, container, false)
                }
            }

            (TimeMonitorManager.getInstance()
                .getMonitor<PullUpReporter>("pull_up") ?: PullUpReporter()).report(
                    "${javaClass.simpleName} onCreateView end"
                )
        } else {

            // Lazy loading: show a centered progress bar until the real layout is inflated
            contentView = FrameLayout(requireContext()).apply {
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                lp.gravity = Gravity.CENTER
                val progressBar =
                    CatchSkinCompatProgressBar.create(requireContext(), null).apply {
                        // lazyInitLayout finds this bar by R.id.cg to hide it once the real layout
                        // is in.
                        id = R.id.cg
                        // indeterminateTintList exists only from API 21, so older devices keep the
                        // default tint.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            indeterminateTintList =
                                ColorStateList.valueOf(
                                    SkinResources.getColor(
                                        requireContext(),
                                        R.color.colorAccent
                                    )
                                )
                        }
                    }
                addView(progressBar, lp)
            }
            contentView?.id = R.id.kp
            // The placeholder fills its container so the bar is centered within the whole page.
            contentView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // When restoring, or coming back from the back stack after it was shown (androidx.fragment
            // 1.3 gives child fragments their views before onActivityCreated), the real layout is
            // inflated at once, because onActivityCreated then runs init. Without this, initView would see only the
            // spinner frame.
            if (savedInstanceState != null || mHasLoadedOnce) {
                lazyInitLayout()
            }
        }

        // The guard keeps a re-created view from registering the same subscriber twice;
        // onDestroyView unregisters it.
        if (userEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Read here so that initBackPressed, which runs later in onActivityCreated or onResume,
        // sees the argument.
        needHandleBackPressed =
            arguments?.get("needHandleBackPressed") as Boolean?
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initStatusBar()
    }

    /**
     * Adds the status bar height to the top padding of the view the subclass returns, so 8px of
     * padding with a 24px bar becomes 32px. Does nothing before API 21 or when no view is
     * returned.
     */
    private fun initStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        getStatusBarPaddingView()?.let {
            it.setPadding(
                it.paddingLeft,
                it.paddingTop + StatusBarUtils.getStatusBarHeight(it.context),
                it.paddingRight,
                it.paddingBottom
            )
        }
    }

    /**
     * Fills the lazy placeholder. contentView must be the FrameLayout built in onCreateView, since
     * it is cast to ViewGroup and searched for the R.id.cg bar. The async branch adds the returned
     * view itself, while the inflater branch attaches it directly. With a layout id of 0 the
     * progress bar stays visible.
     */
    open fun lazyInitLayout() {

        val layoutId = getLayoutId()
        if (layoutId != 0) {
            if (asyncInflateLayout) {
                val view = AsyncLayoutInflaterHelper.getInflatedView(
                    requireContext(),
                    asyncInflateWho,
                    layoutId,
                    contentView as ViewGroup
                )
                (contentView as ViewGroup).addView(view)
            } else {
                LayoutInflater.from(context)
                    .inflate(layoutId, contentView as ViewGroup, true)
            }
            contentView!!.findViewById<ProgressBar>(R.id.cg).visibility = View.GONE
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mSavedInstanceState = savedInstanceState
        // Runs only when a view exists and init has not yet happened for it.
        if (contentView != null && !mHasLoaded) {

            // toolBar is only assigned here, so a subclass without a toolbarContainer must not
            // read the lateinit toolBar.
            if (toolbarContainer != null) {
                toolBar = CommonToolBar(requireContext())
                toolBar.toolBarCallback = this
                toolbarContainer!!.addView(toolBar)
            }

            // Lazy fragments defer init to onResume. A restore, or a return of a page shown before, is
            // the exception: its layout was already inflated in onCreateView.
            if (!isLazyLoad() || savedInstanceState != null || mHasLoadedOnce) {
                SkinManager.getInstance().addListener(mSkinLoaderListener)

                initView(savedInstanceState)
                initData(savedInstanceState)
                initEvent()
                initBackPressed()

                mHasLoaded = true
                mHasLoadedOnce = true
            }

            // The padding block sits outside the init condition, so it also applies to a lazy page
            // whose init is deferred; there it pads the placeholder frame. FragmentPaddingHelper
            // keeps the fragment until onDestroyView removes it.
            if (showAudioControllerView()) {
                FragmentPaddingHelper.fragments.add(this)
                // Leave room at the bottom for the audio controller when audio is active
                contentView?.apply {
                    setPaddingRelative(
                        paddingStart,
                        paddingTop,
                        paddingEnd,
                        if (CommonUtils.hasCurrentAudio()) {
                            // The bottom padding grows by the a03 dimension, converted to pixels
                            // and truncated by toInt.
                            val audioViewHeight =
                                requireContext().resources.getDimension(R.dimen.a03).toInt()
                            paddingBottom + audioViewHeight
                        } else {
                            paddingBottom
                        }
                    )
                }
            }
        }
    }

    /**
     * When a subclass supplies a container, onActivityCreated adds a CommonToolBar to it with this
     * fragment as its callback.
     */
    open val toolbarContainer: ViewGroup? = null

    override fun onTitleLeftIconClick() {
        c.logDebug(
            javaClass.simpleName,
            "onBackIconClick"
        )
        // The toolbar's left icon acts like the system back button.
        onBackPressed()
    }

    override fun onTitleRightViewClick(view: View, id: Int) = Unit

    open val asyncInflateLayout: Boolean = false

    /**
     * Key handed to AsyncLayoutInflaterHelper; it defaults to the class's simple name.
     */
    open val asyncInflateWho: String
        get() = javaClass.simpleName

    override fun onResume() {
        super.onResume()
        // Lazy pages run lazyInitLayout and the init hooks here on their first resume per view,
        // and mHasLoaded keeps later resumes from repeating them. mSavedInstanceState was stored
        // in onActivityCreated.
        if (!mHasLoaded && isLazyLoad()) {
            lazyInitLayout()
            SkinManager.getInstance().addListener(mSkinLoaderListener)
            initView(mSavedInstanceState)
            initData(mSavedInstanceState)
            initEvent()
            initBackPressed()
            mHasLoaded = true
            mHasLoadedOnce = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SkinManager.getInstance().skinLoaderListeners?.remove(mSkinLoaderListener)
        // Clearing mHasLoaded but not mHasLoadedOnce makes the next view run init again, and for
        // lazy pages that were shown before, it runs at once.
        mHasLoaded = false
        if (userEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (showAudioControllerView()) {
            FragmentPaddingHelper.fragments.remove(this)
        }
        // The fragment drops its reference to the destroyed view; onCreateView builds a new one.
        contentView = null
    }

    /**
     * Tries the NavController first. When popBackStack returns false, or there is no NavController
     * and IllegalStateException is thrown, the press falls through to the activity.
     */
    open fun onBackPressed() {
        c.logDebug(
            javaClass.simpleName,
            "onBackPressed"
        )
        if (try { findNavController().popBackStack() } catch (e: IllegalStateException) { false }) {
            return
        }
        // The activity's onBackPressed goes through the onBackPressedDispatcher, which would call
        // this enabled callback again and loop. Disabling it first lets the press reach the next
        // handler. It is re-enabled only when that call throws.
        mBackPressCallback?.isEnabled = false
        try {
            requireActivity().onBackPressed()
        } catch (e: Exception) {
            mBackPressCallback?.isEnabled = true
        }
    }

    /**
     * Forwards SkinManager events to the overridable hooks. It is added during init and removed in
     * onDestroyView, so a page only hears skin changes while its view is initialized.
     */
    private val mSkinLoaderListener =
        object : SkinManager.SkinLoaderAdapter() {
            override fun onSuccess() {
                onSkinChanged()
            }

            override fun onStart() {
                onSkinChangeStart()
            }

            override fun onFailed(errMsg: String) {
                onSkinChangeFail()
            }
        }
}
