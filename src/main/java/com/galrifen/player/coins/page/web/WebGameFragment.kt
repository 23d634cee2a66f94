/*
 * Hosts an HTML5 game in a WebView inside a fragment, connects it to a JavaScript bridge and pays
 * out a coin reward. initView creates bridgeHelper and configures the WebView in setup; when an
 * H5GameInfo argument is present, loadGame loads the game link and shows a mode 0 dialog whose
 * callback records startPlayTime and spends a life. Page progress reported by the WebChromeClient
 * drives that dialog's progress bar. The close button reads startPlayTime, closeAgain and
 * shawnVideo to decide whether to leave at once or to credit randomReward and show a mode 1 dialog
 * first, with an optional ad that adds the reward again.
 */
package com.galrifen.player.coins.page.web

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.github.lzyzsd.jsbridge.BridgeHandler as a
import com.github.lzyzsd.jsbridge.BridgeHelper as c
import com.github.lzyzsd.jsbridge.IWebView as f
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.player.coins.base.BaseFragment
import com.galrifen.player.coins.bean.H5GameInfo
import com.galrifen.player.coins.dialog.GameBeforeDialogView
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.util.SpUtils
import com.galrifen.player.coins.views.DataDisplayView
import com.galrifen.player.coins.webevent.JsRewardBridge
import com.galrifen.player.coins.webevent.WebEventHandler
import io.github.prototypez.appjoint.AppJoint

class WebGameFragment : BaseFragment<AndroidViewModel>(), f, WebPageProvider {

    /**
     * Set once the ad started from the mode 1 dialog calls back; the second close tap then skips
     * the coin-center refresh.
     */
    private var shawnVideo = false
    private var dialog: GameBeforeDialogView? = null
    /**
     * Chosen once per fragment instance in init, so both dialogs and both payouts use the same
     * amount.
     */
    private var randomReward = 0

    /**
     * True once the post-play reward dialog has been shown; the next close tap always leaves.
     */
    private var closeAgain = false
    /**
     * Negative until the pre-game dialog's onDoubleReward fires, so a close tap before that just
     * quits.
     */
    private var startPlayTime = -1L
    private var info: H5GameInfo? = null

    private var bridgeHelper: c? = null

    init {
        // Weighted random pick of the reward slot
        val random = 100 * Math.random();
        // Cumulative walk over the weights, which are treated as summing to about 100. For
        // example, with weights [50, 30, 20] and a roll of 65: 50 < 65 moves to index 1, then 80
        // >= 65 stops, so rewardSlots[1] is chosen.
        var talk = CoinManager.getProbabilities()[0];
        var index = 0;
        while (talk < random && index < CoinManager.getProbabilities().size) {
            index ++
            talk += CoinManager.getProbabilities()[index]
        }
        randomReward = CoinManager.rewardSlots[index]
    }

    override fun getFragment(): Fragment = this

    override fun initEvent() {
        // Handlers from this page and from the optional AppJoint WebEventHandler service both go
        // through registerEvent, which registers them only while bridgeHelper is non-null.
        val handlers = lazy { HashMap<String, a>() }
        handlers.value["handlePopup"] = JsRewardBridge(this)
        registerEvent(handlers.value)

        val webEventHandler = AppJoint.service(WebEventHandler::class.java)
        webEventHandler?.let {
            registerEvent(it.bindPage(this@WebGameFragment).getBridgeHandlers())
        }
    }

    private fun registerEvent(handlers: Map<String, a>) {
        handlers.forEach { (event, handler) ->
            bridgeHelper?.registerHandler(event, handler)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        bridgeHelper = c(this)
        // The no-op listener consumes taps on this view.
        requireView().findViewById<View>(R.id.aj7).setOnClickListener(EmptyClickListener)
        requireView().findViewById<AppCompatImageView>(R.id.afv)
            .setImageResource(R.drawable.tp)
        requireView().findViewById<AppCompatImageView>(R.id.afv).setOnSafeClickListener {
            // The branches are checked in order: a repeat tap, a game not yet started, a play
            // session that may earn a reward, and every other case, which quits.
            if (closeAgain) {
                if (!shawnVideo) CoinsUtils.getCoinsCenter().refresh()
                quit()
            } else if (startPlayTime < 0) {
                quit()
            }else if (!requireView().findViewById<ConstraintLayout>(R.id.ale).isVisible && !(info?.isTypeOne() == true)) {
                // After at least 15 seconds of play, show the reward dialog before leaving
                val time = System.currentTimeMillis()
                if (time - startPlayTime < 15000) {
                    quit()
                } else {
                    // The coins are credited before the dialog appears, so leaving through onExit
                    // still keeps randomReward.
                    closeAgain = true
                    CoinManager.setCoins(CoinManager.coinsCount + randomReward)
                    dialog = GameBeforeDialogView(
                        requireView().findViewById(R.id.ale),
                        mode = 1,
                        info = info!!,
                        reward = randomReward.toString()
                    ).apply {
                        onExit = {
                            CoinsUtils.getCoinsCenter().refresh()
                            quit()
                        }
                        // A completed ad adds randomReward a second time through addCoins and
                        // marks shawnVideo.
                        onRewardSuccess = {
                            CoinsUtils.getCoinsCenter().showAd(
                                this@WebGameFragment,
                                randomReward,
                                R.drawable.a0h
                            ) {
                                shawnVideo = true
                                CoinManager.addCoins(randomReward, "h5_game_ad_double_button")
                            }
                        }
                    }
                    dialog?.container?.isVisible = true
                }
            } else {
                quit()
            }
        }
        requireView().findViewById<DataDisplayView>(R.id.agz).bindData(
            fragment = this@WebGameFragment,
            owner = this
        )

        // setup must run before loadGame so the WebView clients and settings apply to the first
        // load.
        setup()

        val dataInfo = arguments?.getParcelable<H5GameInfo>("info")
        // With no "info" argument nothing is loaded and the page detaches itself.
        if (dataInfo == null) {
            quit()
            return
        }
        loadGame(dataInfo)
    }

    private fun setup() {
        // Mixed content mode is only set on API 21 and above, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<WebView>(R.id.aud).settings.run {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        requireView().findViewById<WebView>(R.id.aud).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        requireView().findViewById<WebView>(R.id.aud).apply {
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.javaScriptEnabled = true
            settings.blockNetworkImage = false;
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            settings.setAppCacheEnabled(true)

            settings.allowFileAccess = true
            settings.builtInZoomControls = true

            settings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS

            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.displayZoomControls = false
            settings.textZoom = 100
        }

        // Both overloads ask bridgeHelper whether it consumed the URL, and only on API 21 and
        // above. Otherwise they return false and the WebView loads the URL itself, as
        // WebViewClient does by default.
        requireView().findViewById<WebView>(R.id.aud).setWebViewClient(object :
            WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                var flag = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this@WebGameFragment.bridgeHelper?.let {
                        flag = it.shouldOverrideUrlLoading(request?.url?.toString() ?: "")
                    }
                }
                return flag
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                var flag = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this@WebGameFragment.bridgeHelper?.let {
                        flag = it.shouldOverrideUrlLoading(url ?: "")
                    }
                }
                return flag
            }

        })

        requireView().findViewById<WebView>(R.id.aud)
            .setWebChromeClient(object : WebChromeClient() {
                // Progress is always forwarded to bridgeHelper. The dialog's progress bar is
                // updated only when a dialog exists.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    bridgeHelper?.onProgressChanged(newProgress)
                    dialog?.let {
                        it.container.findViewById<ProgressBar>(R.id.ap0).progress = newProgress
                        // At 100 the loading views are hidden and another view is shown. The start
                        // button then scales 1.0 to 1.15 and back over one second, repeating
                        // indefinitely.
                        if (newProgress >= 100) {
                            it.container.findViewById<FrameLayout>(R.id.alo).visibility = View.VISIBLE
                            it.container.findViewById<FrameLayout>(R.id.alj).visibility = View.GONE
                            it.container.findViewById<LinearLayout>(R.id.alk).visibility = View.GONE
                            it.container.findViewById<ImageView>(R.id.akx).visibility = View.GONE
                            // Pulse the start button once the game has loaded
                            it.animator = ObjectAnimator.ofPropertyValuesHolder(
                                it.container.findViewById<TextView>(R.id.atu),
                                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.15f, 1.0f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.15f, 1.0f)
                            ).apply {
                                duration = 1000L
                                repeatCount = ValueAnimator.INFINITE
                                interpolator = PathInterpolatorCompat.create(0.42f, 0.1f, 0.58f, 0.9f)
                                start()
                            }
                        }
                    }
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.mo

    override fun onBackPressedEnable(): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the bridge's handler map drops the references to this fragment held by
        // JsRewardBridge and the service handlers.
        bridgeHelper?.handlers?.clear()
    }

    private fun loadGame(info: H5GameInfo) {
        // info is stored here because the close button reads it for the type check and for the
        // mode 1 dialog.
        this.info = info
        loadUrl(info.link)
        dialog = GameBeforeDialogView(
            requireView().findViewById(R.id.ale),
            mode = 0,
            info = info,
            reward = randomReward.toString()
        ).apply {
            // Starting play marks the session start, takes one life, and saves the current server
            // time under "last_consume_life_time".
            onDoubleReward = {
                CoinsUtils.reportCoinsAction("object" to "game_center", "act" to "play",
                    "page" to info.name)
                startPlayTime = System.currentTimeMillis()
                CoinManager.lifeCount--
                SpUtils.saveToSp("last_consume_life_time", CoinManager.getServerTime())
            }
        }
        dialog?.container?.isVisible = true
    }

    object EmptyClickListener : View.OnClickListener {
        // Swallows clicks so they do not reach the views underneath
        override fun onClick(view: View?) {

        }

    }

    /**
     * Leaving is delegated to the coins center, which is given this page to detach.
     */
    fun quit() {
        CoinsUtils.getCoinsCenter().detachPage(this)
    }

    /**
     * A null URL is ignored and nothing is loaded.
     */
    override fun loadUrl(url: String?) {
        if (url == null) return
        requireView().findViewById<WebView>(R.id.aud)?.loadUrl(url)
    }

    companion object
}
