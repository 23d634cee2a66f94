/*
 * Shows a three-page animated guide, but only when the remote resource "start_guide" exists;
 * otherwise it calls setOnStartListener at once. initView loads the remote images, hides the icons
 * in prepareView, wires the two buttons and the pager, and then calls postInit. postInit waits for
 * layout, moves the icons away from their laid-out spots, plays a short scale on r3, and then
 * startLoadAnimation brings the icons back. Scroll-driven animations are registered on adm, while
 * page-change animations sit in three lists that player replays with ValueAnimators, choosing the
 * lists by lastPosition. isStartNext keeps both click handlers from firing the start listener a
 * second time.
 */
package com.galrifen.player.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.nightonke.wowoviewpager.Animation.ViewAnimation
import com.nightonke.wowoviewpager.Animation.WoWoAlphaAnimation
import com.nightonke.wowoviewpager.Animation.WoWoRotationAnimation
import com.nightonke.wowoviewpager.Animation.WoWoScaleAnimation
import com.nightonke.wowoviewpager.Animation.WoWoTranslationAnimation
import com.nightonke.wowoviewpager.Enum.Ease
import com.nightonke.wowoviewpager.WoWoViewPager
import com.veltetor.videoplaymd.R
import com.galrifen.component.indicator.BaseDotsIndicator
import com.galrifen.component.indicator.DotsIndicator
import com.galrifen.feature.space.renderer.StarfieldRenderer
import com.galrifen.feature.space.renderer.base.RendererSurfaceView
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.utils.EventTracker
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Guide screen built on BaseFragment, which supplies contentView, TAG and the initView and
 * onTitleRightViewClick hooks.
 */
class SplashGuideFragment : BaseFragment() {
    // The views of layout f8, looked up by id under the names the layout gives them.
    private val adm get() = requireView().findViewById<WoWoViewPager>(R.id.adm)
    /**
     * Receives a StarfieldRenderer in initView.
     */
    private val ape get() = requireView().findViewById<RendererSurfaceView>(R.id.ape)
    /**
     * Unlike the other getters this one uses view?, so it yields null instead of throwing;
     * initView relies on that for its null check.
     */
    private val ia get() = view?.findViewById<DotsIndicator>(R.id.ia)
    private val o6 get() = requireView().findViewById<ImageView>(R.id.o6)
    private val o8 get() = requireView().findViewById<ImageView>(R.id.o8)
    private val o9 get() = requireView().findViewById<ImageView>(R.id.o9)
    private val os get() = requireView().findViewById<ImageView>(R.id.os)
    private val ot get() = requireView().findViewById<ImageView>(R.id.ot)
    private val ou get() = requireView().findViewById<ImageView>(R.id.ou)
    private val pb get() = requireView().findViewById<ImageView>(R.id.pb)
    private val pn get() = requireView().findViewById<ImageView>(R.id.pn)
    private val pq get() = requireView().findViewById<ImageView>(R.id.pq)
    private val ps get() = requireView().findViewById<ImageView>(R.id.ps)
    private val pt get() = requireView().findViewById<ImageView>(R.id.pt)
    private val pu get() = requireView().findViewById<ImageView>(R.id.pu)
    private val pv get() = requireView().findViewById<ImageView>(R.id.pv)
    private val pw get() = requireView().findViewById<ImageView>(R.id.pw)
    private val pz get() = requireView().findViewById<ImageView>(R.id.pz)
    private val q0 get() = requireView().findViewById<ImageView>(R.id.q0)
    private val qe get() = requireView().findViewById<ImageView>(R.id.qe)
    private val r0 get() = requireView().findViewById<ImageView>(R.id.r0)
    private val r3 get() = requireView().findViewById<ImageView>(R.id.r3)
    private val r7 get() = requireView().findViewById<ImageView>(R.id.r7)
    private val rj get() = requireView().findViewById<ImageView>(R.id.rj)
    private val a_0 get() = requireView().findViewById<View>(R.id.a_0)
    private val a_w get() = requireView().findViewById<View>(R.id.a_w)
    private val ab4 get() = requireView().findViewById<View>(R.id.ab4)
    private val de get() = requireView().findViewById<View>(R.id.de)
    private val l2 get() = requireView().findViewById<View>(R.id.l2)
    private val to get() = requireView().findViewById<View>(R.id.to)
    private val u3 get() = requireView().findViewById<View>(R.id.u3)
    private val ug get() = requireView().findViewById<View>(R.id.ug)

    /**
     * Filled in initView and hidden there, then made visible in postInit only after each view has
     * been given its offset translation, so none shows at its layout position first.
     */
    @JvmField
    val prepareView: MutableList<View> = ArrayList()

    /**
     * Passed as the "from" value of every tracking event this screen logs; it may be null.
     */
    var from: String? = null

    /**
     * Set to true by the click handlers just before they invoke setOnStartListener, and checked
     * first so a second tap does nothing.
     */
    @JvmField
    var isStartNext = false

    /**
     * Called to leave the guide, either straight from initView when the resource is missing or
     * from the de and l2 click handlers.
     */
    var setOnStartListener: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.f8
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Without the remote resource no guide views are set up at all and control passes to the
        // listener.
        if (!RemoteResManager.checkResourceExist("start_guide")) {
            setOnStartListener?.invoke()
        } else {
            // Records when the guide opened, in epoch milliseconds.
            openTime = System.currentTimeMillis()
            // ViewPager does not call onPageSelected for the first page, so the page-0 event is
            // logged here once by hand.
            EventTracker.getInstance()
                .logEventPairs(
                    "open_screen_guide",
                    "page",
                    "screen_guide_next",
                    "from",
                    from
                )
            // Starts loading images in a coroutine; they arrive after initView returns, so the
            // rest of setup does not wait for them.
            initRemoteResource()
            ape.renderer = StarfieldRenderer()
            // These ten icons are the ones postInit offsets and startLoadAnimation flies back in.
            prepareView.add(ps)
            prepareView.add(o8)
            prepareView.add(pq)
            prepareView.add(r7)
            prepareView.add(r0)
            prepareView.add(o9)
            prepareView.add(o6)
            prepareView.add(pb)
            prepareView.add(pn)
            prepareView.add(pt)
            prepareView.forEach { it.visibility = View.INVISIBLE }
            // Steps to the next page, or on the last page starts the next screen; with 3 pages and
            // currentItem 2, 2 < 2 fails and the start branch runs. With no adapter count is 0, so
            // the test is against -1 and the start branch runs.
            de.setOnClickListener {
                val count = adm.adapter?.count ?: 0
                if (adm.currentItem < count - 1) {
                    adm.currentItem = adm.currentItem + 1
                } else if (!isStartNext) {
                    // Set before the listener runs so that it starts the next screen only once.
                    isStartNext = true
                    setOnStartListener?.invoke()
                }
            }
            // Starts the next screen from any page, sharing the same one-time guard as de.
            l2.setOnClickListener {
                if (isStartNext) return@setOnClickListener
                isStartNext = true
                setOnStartListener?.invoke()
            }
            // None of the three pages sets imageRes, so each page is an empty FrameLayout and the
            // visuals come from the animated views laid over the pager.
            val adapter = SplashPageAdapter(
                listOf(
                    SplashFragment(),
                    SplashFragment(),
                    SplashFragment(),
                ), childFragmentManager
            )
            adm.adapter = adapter
            // Linear ease on the pager itself; each animation below sets its own ease.
            adm.setEase(Ease.Linear)
            val listener: ViewPager.OnPageChangeListener =
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Maps the page index to its tracking event and page-specific transition;
                    // indexes outside 0 to 2 only update lastPosition.
                    override fun onPageSelected(position: Int) {
                        if (position == 0) {
                            EventTracker.getInstance()
                                .logEventPairs(
                                    "open_screen_guide",
                                    "page",
                                    "screen_guide_next",
                                    "from",
                                    from
                                )
                            selectPageOne()
                        } else if (position == 1) {
                            EventTracker.getInstance()
                                .logEventPairs(
                                    "open_screen_guide",
                                    "page",
                                    "screen_guide_gotit",
                                    "from",
                                    from
                                )
                            selectPageTow()
                        } else if (position == 2) {
                            EventTracker.getInstance()
                                .logEventPairs(
                                    "open_screen_guide",
                                    "page",
                                    "screen_guide_start",
                                    "from",
                                    from
                                )
                            selectPageThree()
                        }
                        // Updated after the select call, so selectPageTow still sees the previous
                        // page when deciding which lists to play.
                        lastPosition = position
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                }
            adm.addOnPageChangeListener(listener)

            // Falls back to a second lookup on view when the property returned null, logging the
            // view state first.
            var indicator: BaseDotsIndicator? = ia
            if (indicator == null) {
                // the indicator could not be found, log the view state before looking it up again
                com.didiglobal.booster.instrument.c.logError(TAG, "contentView:$contentView")
                com.didiglobal.booster.instrument.c.logError(TAG, "fragment getView():$view")
                com.didiglobal.booster.instrument.c.logError(
                    TAG,
                    "fragment getView() findViewById:" + view?.findViewById<View>(R.id.ia)
                )
                com.didiglobal.booster.instrument.c.logError(
                    TAG,
                    "currentState ${lifecycle.currentState}",
                    NullPointerException()
                )
                indicator = view?.findViewById<DotsIndicator>(R.id.ia)
            }
            // Binds the dots to adm so they follow its page changes.
            indicator!!.setViewPager(adm)
            // Moves l2 down by the status bar height and drops its top padding, so it sits below
            // the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val frameParams = l2.layoutParams as ViewGroup.MarginLayoutParams
                frameParams.topMargin += StatusBarUtils.getStatusBarHeight(requireContext())
                l2.setPadding(
                    l2.paddingLeft,
                    0,
                    l2.paddingRight,
                    l2.paddingBottom
                )
                l2.layoutParams = frameParams
            }
            // The animation setup needs measured sizes, so it is deferred until after layout.
            postInit()
        }
    }

    /**
     * Adds only a debug log of the child count of contentView; the count is 0 when contentView is
     * not a ViewGroup.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val childCount = if (contentView is ViewGroup) (contentView as ViewGroup).childCount else 0
        com.didiglobal.booster.instrument.c.logDebug(TAG, "contentView:$contentView childCount:$childCount")
        return view
    }

    /**
     * No action for title bar right-side clicks.
     */
    override fun onTitleRightViewClick(v: View, index: Int) {
    }

    /**
     * Logs the child tree of contentView for diagnosis; it changes no state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val group = contentView as ViewGroup
            val childCount = group.childCount
            for (index in 0 until childCount) {
                val childView = group.getChildAt(index)
                com.didiglobal.booster.instrument.c.logDebug(
                    TAG,
                    "index:$index,childView:$childView id:${childView.id}"
                )
            }
            // Fixed path: child 1, then its child 1, then that child's child 4; any other layout
            // makes a cast or index fail, and the catch below absorbs it.
            val dotsIndicator =
                ((group.getChildAt(1) as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(4)
            com.didiglobal.booster.instrument.c.logDebug(
                TAG,
                "dotsIndicator:$dotsIndicator tag:${dotsIndicator.tag}"
            )
        } catch (e: Exception) {
            // diagnostic logging only, failures are ignored
        }
        // Logs both the property lookups and direct lookups in contentView, so the two results can
        // be compared.
        com.didiglobal.booster.instrument.c.logDebug(
            TAG,
            "viewPager:$adm,viewPagerFind:${contentView?.findViewById<View>(R.id.adm)}" +
                    " dotsIndicator:$ia,dotsIndicatorFind:${contentView?.findViewById<View>(R.id.ia)}"
        )
    }

    /**
     * Runs on lifecycleScope, so the coroutine is cancelled when the fragment's lifecycle is
     * destroyed.
     */
    private fun initRemoteResource() {
        lifecycleScope.launch {
            val res = RemoteResManager.getResource("start_guide")
            // Prepares the resource only if it is not already ready, so repeat openings skip that
            // step.
            if (!res.isReady) res.readyResource()
            // The view may be gone by the time the resource is ready; the getters would then throw
            // from requireView, so loading is skipped.
            if (isActive && view != null) {
                res.loadImage(this@SplashGuideFragment, o6, "img_2k.png")
                res.loadImage(this@SplashGuideFragment, o8, "img_3gp.png")
                res.loadImage(this@SplashGuideFragment, o9, "img_4k.png")
                res.loadImage(this@SplashGuideFragment, ou, "img_blue_s.png")
                // os and ot load the same file, as do pz and q0 below.
                res.loadImage(this@SplashGuideFragment, os, "img_bule_l.png")
                res.loadImage(this@SplashGuideFragment, ot, "img_bule_l.png")
                res.loadImage(this@SplashGuideFragment, pb, "img_flv.png")
                res.loadImage(this@SplashGuideFragment, rj, "img_light.png")
                res.loadImage(this@SplashGuideFragment, qe, "img_merit.png")
                res.loadImage(this@SplashGuideFragment, pn, "img_mkv.png")
                res.loadImage(this@SplashGuideFragment, pq, "img_mov.png")
                res.loadImage(this@SplashGuideFragment, ps, "img_mp4.png")
                res.loadImage(this@SplashGuideFragment, pt, "img_mpeg.png")
                res.loadImage(this@SplashGuideFragment, pv, "img_music_1.png")
                res.loadImage(this@SplashGuideFragment, pw, "img_music_2.png")
                res.loadImage(this@SplashGuideFragment, pu, "img_music.webp")
                res.loadImage(this@SplashGuideFragment, pz, "img_orange.png")
                res.loadImage(this@SplashGuideFragment, q0, "img_orange.png")
                res.loadImage(this@SplashGuideFragment, r0, "img_ts.png")
                res.loadImage(this@SplashGuideFragment, r3, "img_video.webp")
                res.loadImage(this@SplashGuideFragment, r7, "img_webm.png")
            }
        }
    }

    @JvmField
    var openTime: Long = 0L

    /**
     * Played by player during page changes, not by the pager: page1To2 between pages 0 and 1,
     * page2To3 and page2To3Deay between pages 1 and 2.
     */
    var page1To2: MutableList<ViewAnimation> = ArrayList()
    var page2To3: MutableList<ViewAnimation> = ArrayList()
    var page2To3Deay: MutableList<ViewAnimation> = ArrayList()

    /**
     * Starts at 0 to match the pager's first page.
     */
    var lastPosition = 0

    /**
     * Clears page1To2 before refilling it, so a repeat call does not add entries twice. The
     * targets use measured sizes, so it has to run after layout, as postInit does.
     */
    fun initPage1To2() {
        page1To2.clear()

        // Moves os down and right by 0.65 of its own size; with a width of 200 the end X is 130.
        ViewAnimation(os).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    fromX(0f)
                    fromY(0f)
                    toX(os.width * 0.65f)
                    toY(os.height * 0.65f)
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
        }.run {
            page1To2.add(this)
        }

        // Moves pz up and left by 0.7 of its own size; with a width of 100 the end X is -70.
        ViewAnimation(pz).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    fromX(0f)
                    fromY(0f)
                    toX((-pz.width * 0.7).toFloat())
                    toY((-pz.height * 0.7).toFloat())
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
        }.run {
            page1To2.add(this)
        }
    }

    /**
     * Builds the page 1 to 2 transitions from measured positions, so it also runs from postInit
     * after layout.
     */
    fun initPgae2To3() {
        // pv starts at a point 80% across pu and at pu's vertical centre, expressed relative to
        // pv's own left and top. With pu.left 100, pu.width 200 and pv.left 150, fromX is 100 +
        // 160 - 150 = 110. It then moves left by 1.7 of its width while fading in and turning from
        // 270 degrees to 0 around Z.
        ViewAnimation(pv).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    fromX((pu.left + pu.width * 0.8f) - pv.left)
                    fromY((pu.top + pu.height / 2f) - pv.top)
                    toX(-pv.width * 1.7f)
                    toY(0f)
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
            add(
                WoWoAlphaAnimation.builder().apply {
                    page(0)
                    from(0f)
                    to(1f)
                    sameEaseBack(false)
                }.build()
            )
            add(
                WoWoRotationAnimation.builder().apply {
                    page(0)
                    fromX(0f)
                    toX(0f)
                    fromY(0f)
                    toY(0f)
                    fromZ(270f)
                    toZ(0f)
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
        }.run {
            page2To3Deay.add(this)
        }

        // Mirrors pv but starts 20% across pu and moves right by 1.6 of its width.
        ViewAnimation(pw).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    fromX((pu.left + pu.width * 0.2f) - pw.left)
                    fromY((pu.top + pu.height / 2f) - pw.top)
                    toX(pw.width * 1.6f)
                    toY(0f)
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
            add(
                WoWoAlphaAnimation.builder().apply {
                    page(0)
                    from(0f)
                    to(1f)
                    sameEaseBack(false)
                }.build()
            )
            add(
                WoWoRotationAnimation.builder().apply {
                    page(0)
                    fromX(0f)
                    toX(0f)
                    fromY(0f)
                    toY(0f)
                    fromZ(270f)
                    toZ(0f)
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
        }.run {
            page2To3Deay.add(this)
        }

        // Moves ou right by 0.9 of its width; with a width of 100 that is 90.
        ViewAnimation(ou).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    fromX(0f)
                    fromY(0f)
                    toX((ou.width * 0.9).toFloat())
                    toY(0f)
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
        }.run {
            page2To3.add(this)
        }
        ViewAnimation(ou).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    fromX(0f)
                    fromY(0f)
                    toX((ou.width * 0.9).toFloat())
                    toY(0f)
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
        }.run {
            page2To3.add(this)
        }
        // Both targets scale with ot's width: X goes to -0.4 of the width and Y to 0.6 of it.
        ViewAnimation(ot).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    fromX(0f)
                    fromY(0f)
                    toX((-ot.width.toFloat() * 0.4).toFloat())
                    toY((ot.width.toFloat() * 0.6).toFloat())
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
        }.run {
            page2To3.add(this)
        }
        // q0 moves right and down by 0.6 of its width on both axes.
        ViewAnimation(q0).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    fromX(0f)
                    fromY(0f)
                    toX(q0.width * 0.6f)
                    toY(q0.width * 0.6f)
                    ease(Ease.OutBack)
                    sameEaseBack(false)
                }.build()
            )
        }.run {
            page2To3.add(this)
        }
    }

    /**
     * Posting to adm puts the work after the current layout pass, so width, left, right and bottom
     * hold real values when it runs.
     */
    private fun postInit() {
        adm.post(object : Runnable {
            override fun run() {
                // The fragment may be hidden or its view destroyed before the runnable runs; the
                // getters would throw without this check.
                if (!isVisible || view == null) return

                // r3 grows to 1.15 over 500 ms, and its end triggers startLoadAnimation.
                r3.animate().scaleX(1.15f).scaleY(1.15f).setListener(object :
                    AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        startLoadAnimation()
                    }
                }).setDuration(500).start()
                // Builds the page-change lists now that sizes are known.
                initPage1To2()
                initPgae2To3()

                // Shown only after the translations below are set within this same run, so they
                // first appear at their offset spots.
                prepareView.forEach {
                    it.visibility = View.VISIBLE
                }

                // Each icon is offset from its layout spot, and startLoadAnimation later animates
                // these offsets back to 0. For ps with adm width 1080 and ps width 200: 1080/2 -
                // 200/2 = 440 in integer math, plus 150 gives 590.
                ps.translationX = (adm.width / 2 - ps.width / 2 + ps.width * 0.75).toFloat()
                ps.translationY = ps.height / 2f
                // o8 takes its Y offset from ps.height rather than its own height.
                o8.translationX = (adm.width - o8.right + o8.width * 0.75).toFloat()
                o8.translationY = ps.height / 2f

                pn.translationX = (adm.width - pn.right + pn.width * 0.75).toFloat()
                pn.translationY = (-pn.bottom + pn.height * 0.75).toFloat()

                pb.translationX = adm.width - pb.right + pb.width.toFloat()
                pb.translationY = 0f

                pt.translationX = adm.width - pt.right + pt.width.toFloat()
                pt.translationY = -pt.bottom.toFloat()

                // Shifting by -right and -bottom puts o6's right and bottom edges at the parent's
                // left and top.
                o6.translationX = -o6.right.toFloat()
                o6.translationY = -o6.bottom.toFloat()

                pq.translationX = -pq.right + pq.width * 0.5f
                pq.translationY = -pq.bottom + pq.height * 0.5f

                r7.translationX = (-r7.right + r7.width * 0.3).toFloat()
                r7.translationY = r7.height.toFloat()

                // o9 and r0 are pushed fully left and down by twice their own height.
                o9.translationX = -o9.right.toFloat()
                o9.translationY = (o9.height * 2).toFloat()

                r0.translationX = -r0.right.toFloat()
                r0.translationY = (r0.height * 2).toFloat()
                // Registers the pager-driven animations only after the offsets above are set.
                addAnimation()
            }
        })
    }

    /**
     * Ten icons converge toward ps while page 0 scrolls; then the qe, os, pz and pu animations are
     * added.
     */
    fun addAnimation() {
        addAnimationPage0(ps, 0f)
        addAnimationPage0(pb, 0f)
        addAnimationPage0(pn, 0f)
        addAnimationPage0(o8, 0f)

        addAnimationPage0(pt, 0f)
        addAnimationPage0(o6, 0f)
        addAnimationPage0(r0, 0f)
        addAnimationPage0(pq, 0f)
        addAnimationPage0(o9, 0f)
        addAnimationPage0(r7, 0f)

        addAnimationPage1()
        addAnimationPage2()
    }

    /**
     * dx and dy run from the view's centre to ps's centre, and the view covers 40% of that
     * distance while it shrinks to half size and fades out. With a ps centre X of 540 and a view
     * centre X of 240, dx is 300 and toX is 120; for ps itself both are 0, so it only shrinks and
     * fades. duration is passed to start(), and every caller gives 0f.
     */
    private fun addAnimationPage0(view: View, duration: Float) {
        val mp4 = ps
        val dx = (mp4.left + mp4.width / 2F - (view.left + view.width / 2F))
        val dy = (mp4.top + mp4.height / 2F - (view.top + view.height / 2F))
        adm.addAnimation(view).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    page(0)
                    start(duration)
                    fromX(0F)
                    toX((dx * 0.4).toFloat())
                    fromY(0F)
                    toY((dy * 0.4).toFloat())
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )

            add(
                WoWoScaleAnimation.builder().apply {
                    page(0)
                    start(duration)
                    fromX(1f)
                    fromY(1f)
                    toX(0.5f)
                    toY(0.5f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )

            add(
                WoWoAlphaAnimation.builder().apply {
                    page(0)
                    start(duration)
                    from(1f)
                    to(0f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
        }
    }

    /**
     * qe fades in and shrinks from 1.5 to 1 while page 0 scrolls, then fades out and halves while
     * page 1 scrolls; os and pz only fade and halve on page 1.
     */
    private fun addAnimationPage1() {
        adm.addAnimation(qe).apply {
            add(
                WoWoAlphaAnimation.builder().apply {
                    page(0)
                    from(0f)
                    to(1f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
            add(
                WoWoScaleAnimation.builder().apply {
                    page(0)
                    fromX(1.5f)
                    fromY(1.5f)
                    toX(1f)
                    toY(1f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
            add(
                WoWoAlphaAnimation.builder().apply {
                    page(1)
                    from(1f)
                    to(0f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
            add(
                WoWoScaleAnimation.builder().apply {
                    page(1)
                    fromX(1f)
                    fromY(1f)
                    toX(0.5f)
                    toY(0.5f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
        }

        adm.addAnimation(os).apply {
            add(
                WoWoAlphaAnimation.builder().apply {
                    page(1)
                    from(1f)
                    to(0f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )

            add(
                WoWoScaleAnimation.builder().apply {
                    page(1)
                    fromX(1f)
                    fromY(1f)
                    toX(0.5f)
                    toY(0.5f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
        }

        adm.addAnimation(pz).apply {
            add(
                WoWoAlphaAnimation.builder().apply {
                    page(1)
                    from(1f)
                    to(0f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )

            add(
                WoWoScaleAnimation.builder().apply {
                    page(1)
                    fromX(1f)
                    fromY(1f)
                    toX(0.5f)
                    toY(0.5f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
        }
    }

    /**
     * pu fades in and shrinks from 1.5 to 1 while page 1 scrolls toward page 2.
     */
    private fun addAnimationPage2() {
        adm.addAnimation(pu).apply {
            add(
                WoWoAlphaAnimation.builder().apply {
                    page(1)
                    from(0f)
                    to(1f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
            add(
                WoWoScaleAnimation.builder().apply {
                    page(1)
                    fromX(1.5f)
                    fromY(1.5f)
                    toX(1f)
                    toY(1f)
                    ease(Ease.InSine)
                    sameEaseBack(false)
                }.build()
            )
        }
    }

    /**
     * Drives the given list with a ValueAnimator from 0 to 1 when forward, or 1 to 0 otherwise,
     * feeding each frame's value to every ViewAnimation as page 0 progress. A null startDelay
     * keeps the animator's default. No reference to the animator is kept, so a later call does not
     * stop one already running.
     */
    private fun player(source: List<ViewAnimation>, duration: Long, forward: Boolean, startDelay: Long? = null) {
        val animator = if (forward) ValueAnimator.ofFloat(0f, 1f)
        else ValueAnimator.ofFloat(1f, 0f)
        animator.duration = duration
        startDelay?.let { animator.startDelay = it }
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            source.forEach { it.play(0, value, false) }
        }
        animator.start()
    }

    /**
     * Changes only alpha; the view keeps its layout and stays able to receive touches.
     */
    fun hideAlpha(view: View) {
        view.alpha = 0f
    }

    fun showAlpha(view: View) {
        view.alpha = 1f
    }

    /**
     * Page 0 shows ug and a_w and hides the other four, then reverses page1To2 over 400 ms.
     */
    fun selectPageOne() {
        showAlpha(ug)
        hideAlpha(u3)
        hideAlpha(to)
        showAlpha(a_w)
        hideAlpha(a_0)
        hideAlpha(ab4)
        player(page1To2, 400, false)
    }

    /**
     * Page 1 shows to and a_0. Coming from page 0 it plays page1To2 forward after 200 ms; from any
     * other page it reverses page2To3 over 600 ms and page2To3Deay over 400 ms.
     */
    fun selectPageTow() {
        hideAlpha(ug)
        showAlpha(to)
        hideAlpha(u3)
        hideAlpha(a_w)
        showAlpha(a_0)
        hideAlpha(ab4)
        if (lastPosition == 0) {
            player(page1To2, 400, true, 200)
        } else {
            player(page2To3, 600, false)
            player(page2To3Deay, 400, false)
        }
    }

    /**
     * Page 2 shows u3 and ab4 and plays both 1-to-2 lists forward, with page2To3Deay starting 100
     * ms after page2To3.
     */
    fun selectPageThree() {
        hideAlpha(ug)
        hideAlpha(to)
        showAlpha(u3)
        hideAlpha(a_w)
        hideAlpha(a_0)
        showAlpha(ab4)
        player(page2To3, 400, true, 200)
        player(page2To3Deay, 400, true, 300)
    }

    /**
     * Returns the same fragment instances it was given, so the page count is fragmentList.size and
     * getItem indexes straight into it.
     */
    class SplashPageAdapter(
        var fragmentList: List<Fragment>,
        fm: FragmentManager
    ) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }
    }

    /**
     * Page whose content is one full-size image, and only when imageRes is set before
     * onCreateView; otherwise it is an empty FrameLayout.
     */
    class SplashFragment : Fragment() {

        var imageRes: Int? = null
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return FrameLayout(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // imageRes is read twice, and the !! below depends on no one clearing it between
                // the check and the call.
                if (imageRes != null) {
                    addView(ImageView(requireContext()).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setImageResource(imageRes!!)
                    })
                }
            }
        }
    }

    /**
     * Skips the whole animation when the fragment is not visible. r3 shrinks from its current
     * scale, 1.15 after the postInit animation, down to 0 while fading out. The ten icons then
     * move from their postInit offsets back to translation 0.
     */
    fun startLoadAnimation() {
        if (!isVisible)
            return
        val animations = mutableListOf<ViewAnimation>()

        ViewAnimation(r3).apply {
            add(
                WoWoScaleAnimation.builder().apply {
                    fromX(r3.scaleX)
                    fromY(r3.scaleY)
                    toX(0f)
                    toY(0f)
                    ease(Ease.InOutQuart)
                    start(0f)
                }.build()
            )
            add(
                WoWoAlphaAnimation.builder().apply {
                    from(1f)
                    to(0f)
                    ease(Ease.InOutQuart)
                }.build()
            )
        }.run {
            animations.add(this)
        }

        // Offset for every icon, so the icons begin after r3, which starts at 0.
        var time = 0.2f
        ViewAnimation(ps).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(ps.translationX)
                    toX(0f)
                    fromY(ps.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(o8).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(o8.translationX)
                    toX(0f)
                    fromY(o8.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(pn).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(pn.translationX)
                    toX(0f)
                    fromY(pn.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(pb).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(pb.translationX)
                    toX(pb.translationY)
                    fromY(0f)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(pt).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(pt.translationX)
                    toX(0f)
                    fromY(pt.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(o6).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(o6.translationX)
                    toX(0f)
                    fromY(o6.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(pq).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(pq.translationX)
                    toX(0f)
                    fromY(pq.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(r7).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(r7.translationX)
                    toX(0f)
                    fromY(r7.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(o9).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(o9.translationX)
                    toX(0f)
                    fromY(o9.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        ViewAnimation(r0).apply {
            add(
                WoWoTranslationAnimation.builder().apply {
                    fromX(r0.translationX)
                    toX(0f)
                    fromY(r0.translationY)
                    toY(0f)
                    start(time)
                    ease(Ease.OutBack)
                }.build()
            )
        }.run {
            animations.add(this)
        }
        // One 1200 ms animator plays every entry in step, with its value fed as page 0 progress.
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1200
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                animations.forEach { it.play(0, value, false) }
            }
            start()
        }
    }
}
