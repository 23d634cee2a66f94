/*
 * Base activity that applies the saved locale to every context and configuration, then runs a
 * fixed onCreate sequence. That sequence is: the onPreSetContentView hook, fragment logging,
 * optional EventBus registration, the content view, the transparent status bar and its light or
 * dark mode, the skin listener, and finally init. Subclasses supply getLayoutId, where 0 means
 * initContentView builds the view instead, plus getToolbarContainer and initView. Skin changes
 * reapply the status bar mode through the listener, which is removed again in onDestroy.
 */
package com.galrifen.player.base

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.splitcompat.SplitCompat
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.FragmentLifecycleCallbacksPLogAdapter
import com.galrifen.pl.base.utils.LocaleUtils
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.base.utils.TimeMonitorManager
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.ui.widget.toolbar.CommonToolBar
import com.galrifen.player.ui.widget.toolbar.ToolbarListener
import com.galrifen.player.utils.PullUpReporter
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity(), ToolbarListener {

    /**
     * Captured in attachBaseContext and compared in onConfigurationChanged to tell orientation
     * changes apart from other changes.
     */
    private var mLastOrientation: Int = 0
    /**
     * Assigned only when getToolbarContainer returns a view, so setTitle throws if there is no
     * container.
     */
    lateinit var toolBar: CommonToolBar
    var shouldChangeStatusBarModeWhenSkinChanged = true

    /**
     * Forces the override configuration to the app's chosen locale before the base class applies
     * it.
     */
    override fun applyOverrideConfiguration(configuration: Configuration?) {
        configuration?.let {
            it.setLocale(LocaleUtils.getContextLocale(this))
            it.uiMode = configuration.uiMode
        }
        super.applyOverrideConfiguration(configuration)
    }

    override fun attachBaseContext(newBase: Context) {
        // The orientation is read from the incoming context before it is wrapped with the locale.
        mLastOrientation = newBase.resources.configuration.orientation
        super.attachBaseContext(LocaleUtils.updateLocaleForActivity(newBase))
        // Runs after super.attachBaseContext so the split install works on the final base context.
        SplitCompat.installActivity(this)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so these animations replace the default exit transition.
        overridePendingTransition(R.anim.a6, R.anim.a8)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getToolbarContainer(): ViewGroup?

    open fun init() {
        // The toolbar is created and added only when a container exists; initView and initEvent
        // run in either case.
        if (getToolbarContainer() != null) {
            toolBar = CommonToolBar(this)
            toolBar.toolBarCallback = this
            getToolbarContainer()!!.addView(toolBar)
        }
        initView()
        initEvent()
    }

    open fun initContentView() {

    }

    open fun initEvent() {
    }

    fun initStatusBarMode() {
        if (!SkinManager.isDarkMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setLightStatusBar(this)
        } else {
            StatusBarUtils.clearLightStatusBar(this)
        }
    }

    abstract fun initView()

    /**
     * When the orientation changed, the new one is recorded and newConfig passes through. For any
     * other change, such as the same orientation, the config is replaced by one from a
     * locale-updated context, so the locale set by the app is not lost.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        var config = newConfig
        if (mLastOrientation != config.orientation) {
            mLastOrientation = config.orientation
        } else {
            config = LocaleUtils.updateLocaleForActivity(this).resources.configuration
        }
        super.onConfigurationChanged(config)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onPreSetContentView()
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            FragmentLifecycleCallbacksPLogAdapter(),
            true
        )
        // The isRegistered check avoids registering twice; onDestroy unregisters whenever
        // registered, regardless of useEventBus.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Must come before the content view is set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Use the registered "pull_up" monitor, or a fresh one when none is registered
        val startMonitor = TimeMonitorManager.getInstance().monitorMap["pull_up"] as PullUpReporter?
        (startMonitor ?: PullUpReporter()).report("setContentView start", false)
        // A layout id of 0 hands view creation to initContentView.
        if (getLayoutId() != 0) {
            super.setContentView(getLayoutId())
        } else {
            initContentView()
        }
        val endMonitor = TimeMonitorManager.getInstance().monitorMap["pull_up"] as PullUpReporter?
        (endMonitor ?: PullUpReporter()).report("setContentView end", false)
        // 透明状态栏
        StatusBarUtils.setTransparentStatusBar(window, 0f)
        // 设置状态栏模式
        initStatusBarMode()
        // Removed in onDestroy; otherwise the manager would keep holding this activity through the
        // listener.
        SkinManager.getInstance().addListener(mSkinLoaderListener)
        // Runs last, so the toolbar and views are set up after the content view exists.
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        SkinManager.getInstance().skinLoaderListeners?.remove(mSkinLoaderListener)
    }

    open fun onPreSetContentView() {
    }

    override fun onRestart() {
        super.onRestart()
        com.didiglobal.booster.instrument.c.logDebug(javaClass.simpleName, "onRestart")
    }

    /**
     * Called from the skin listener on success; subclasses can clear the flag to keep their own
     * status bar mode.
     */
    open fun onSkinChange() {
        if (shouldChangeStatusBarModeWhenSkinChanged) {
            initStatusBarMode()
        }
    }

    /**
     * The toolbar's left icon acts as the back button.
     */
    override fun onTitleLeftIconClick() {
        onBackPressed()
    }

    override fun onTitleRightViewClick(rightView: View, index: Int) {
    }

    fun setTitle(title: String) {
        toolBar.setTitle(title)
    }

    /**
     * Subclasses return true to have onCreate register them with the default EventBus.
     */
    open fun useEventBus(): Boolean {
        return false
    }

    /**
     * Property initialisers run during construction, so this is already non-null when onCreate
     * adds it.
     */
    private val mSkinLoaderListener: SkinManager.SkinLoaderAdapter = object : SkinManager.SkinLoaderAdapter() {
        override fun onSuccess() {
            onSkinChange()
        }
    }
}
