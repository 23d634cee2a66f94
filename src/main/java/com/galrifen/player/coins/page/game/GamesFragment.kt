/*
 * Builds the game-center page by reading the game_center/game_config section of RemoteConfig into
 * an H5GameConfig, tagging each game with a localType, and assembling one RecyclerViewBinder grid
 * from it. Views that appear once (banner carousel or single banner, featured gift box, horizontal
 * hot row) go in as headers, while hot big cards, a title row and all-game cards are registered
 * item types chosen by localType filters. Setup runs from initView once the fragment is resumed:
 * initUI calls initData, then chains the build* helpers on one builder. Every tap ends in
 * nav2Game, and a one-time finger guide points at the first hot card.
 */
package com.galrifen.player.coins.page.game

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.didiglobal.booster.instrument.c
import com.google.gson.reflect.TypeToken
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.mvvm.vm.AndroidViewModel
import com.lib.valuebinding.ui.AbstractBindableView
import com.veltetor.videoplaymd.R
import com.galrifen.bs.ContextHolder
import com.galrifen.base.utils.getActivity
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.player.coins.base.BaseFragment
import com.galrifen.player.coins.bean.H5GameConfig
import com.galrifen.player.coins.bean.H5GameInfo
import com.galrifen.player.coins.dialog.CollectRewardDialog
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.util.SpUtils
import com.galrifen.player.coins.views.FingerGuideView
import com.galrifen.player.coins.views.HollowGuideView
import com.galrifen.player.coins.views.NestedScrollableHost
import com.galrifen.player.coins.views.WormIndicator
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig

/**
 * The from value is sent as page_from in the impression report in initView. The banner pager and
 * its callback are kept in fields so that onDestroy and the auto-scroll Runnable can reach them
 * after buildGameBanner returns.
 */
class GamesFragment(val from: String = "") : BaseFragment<AndroidViewModel>() {

    companion object {
        /**
         * Each teller routes an item to the binder registered with it by comparing localType
         * against the tags set in initData. This one and AllGamesFilter cast without checking the
         * type, so every item they see must be an H5GameInfo or the cast throws.
         */
        private val BigCardFilter = RecyclerViewBinder.ItemDataTypeTeller<Any> { data ->
            (data as H5GameInfo).localType == 3
        }
        private val AllGamesFilter = RecyclerViewBinder.ItemDataTypeTeller<Any> { data ->
            (data as H5GameInfo).localType == 4
        }
        /**
         * Checks the type before it reads localType, so a non-H5GameInfo item simply fails this
         * filter instead of throwing.
         */
        private val TitleFilter = RecyclerViewBinder.ItemDataTypeTeller<Any> { data ->
            data is H5GameInfo && data.localType == 5
        }
    }

    override fun getLayoutId(): Int = R.layout.mn

    /**
     * initData fills and returns this same object on every call, so a second call overwrites the
     * earlier results instead of building a fresh config.
     */
    private val info = H5GameConfig()
    /**
     * Set only in the multi-banner branch of buildGameBanner. While it is null, scrollAction does
     * nothing.
     */
    var recommendVP: ViewPager2? = null
    var onPageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    override fun initEvent() {
    }

    /**
     * A null list is skipped. Every element is mutated in place, so the tag sticks to the objects
     * that later go into convertList.
     */
    private fun addType(list: List<H5GameInfo>?, type: Int) {
        list?.forEach {
            it.localType = type
        }
    }

    /**
     * Throws through FileUtils.check when RemoteConfig has no context, which is why callers run it
     * inside runCatching. Fields whose keys are missing stay null, and the build* helpers then
     * skip their sections.
     */
    fun initData(): H5GameConfig {
        val remoteConfig = RemoteConfig.instance
        FileUtils.check(RemoteConfig.context, "please call init method first")
        val config = remoteConfig.getFunctionConfig(
            "game_center",
            "game_config"
        )
        val objectListType = object : TypeToken<List<H5GameInfo>>() {}.type

        // All four list reads use the same TypeToken for List<H5GameInfo>, so each key's value
        // must be an array of game objects.
        info.games =
            c.readConfigObject(
                config,
                "top_banner",
                objectListType,
                null,
                4,
                null
            ) as List<H5GameInfo>?
        info.featuredGame = config.getObject("mark_banner", H5GameInfo::class.java, null)
        info.recentGames =
            c.readConfigObject(
                config,
                "hot_game_smallcard",
                objectListType,
                null,
                4,
                null
            ) as List<H5GameInfo>?
        info.hotGames =
            c.readConfigObject(config, "hot_game_bigcard", objectListType, null, 4, null) as List<H5GameInfo>?
        info.allGames =
            c.readConfigObject(config, "all_game_card", objectListType, null, 4, null) as List<H5GameInfo>?

        if (info.allGames != null) {
            // This marker has no real game data and exists only to be matched by TitleFilter. It
            // is created whenever allGames is non-null, even if that list is empty.
            info.hotGame = H5GameInfo(localType = 5)
        }

        // Tags used by the filters, span lookup and click handling: 0 top banner, 1 featured, 2
        // recent, 3 hot big card, 4 all games, 5 title marker.
        addType(info.games, 0)
        info.featuredGame?.localType = 1
        addType(info.recentGames, 2)
        addType(info.hotGames, 3)
        addType(info.allGames, 4)

        return info
    }

    /**
     * Turns the configured online count into a randomized display figure. Empty input, any
     * non-digit character (including a sign), or a value too large for Long all give 0.
     */
    fun getRandomPlayers(online: String): Int {
        if (online.isEmpty()) {
            return 0
        }
        for (c in online) {
            if (!c.isDigit()) {
                return 0  // 包含非数字字符，返回0
            }
        }

        // An overflowing digit string such as 20 nines passes the digit loop but makes toLong
        // throw, so the catch returns 0.
        return try {
            val count = online.toLong()
            val weight = 0.4f
            // The result falls in [0.8×count, 1.2×count). For "100": base 80, plus random·100·0.4
            // in [0, 40), so after truncation by toInt the shown value is 80 to 119.
            val base = count * 0.8f

            (base + Math.random() * count * weight).toInt()
        } catch (e: Throwable) {
            c.logInfo("getRandomPlayers", "invali online num")
            0
        }
    }

    /**
     * Posts to the main looper so that scrollAction touches the ViewPager2 on the UI thread.
     */
    val scrollHandler = Handler(Looper.getMainLooper())
    /**
     * Each run moves one page forward with animation. When that scroll settles to IDLE, the page
     * callback re-posts this Runnable, which keeps the carousel advancing every 3 s.
     */
    val scrollAction = Runnable {
        recommendVP?.let { it.setCurrentItem(it.currentItem + 1) }
    }

    /**
     * Adds nothing for a null or empty list. With two or more banners it builds an auto-scrolling
     * ViewPager2 carousel with a worm indicator. With exactly one banner it fills the static
     * R.id.alm card instead.
     */
    private fun buildGameBanner(
        builder: RecyclerViewBinder.Builder,
        list: List<H5GameInfo>?
    ): RecyclerViewBinder.Builder {
        if (list.isNullOrEmpty()) {
            return builder
        }

        // R.dimen.a3x serves as the corner radius throughout the page and as the horizontal
        // padding given to GameItemDecoration.
        val carRadius = resources.getDimension(R.dimen.a3x).toInt()
        builder.addHeader(object : AbstractBindableView() {
            override fun createView(container: ViewGroup): View {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.nz, container, false)
                if (list.size > 1) {
                    // The last lambda reports whether the hosting activity is still alive (not
                    // finishing or destroyed). It falls back to false if the check throws.
                    val adapter = RecommendAdapter(carRadius, { data, _ ->
                        nav2Game(data)
                    }) {
                        runCatching {
                            val activity = this@GamesFragment.activity
                            activity != null && !activity.isFinishing && !activity.isDestroyed
                        }.getOrNull() ?: false
                    }
                    adapter.setData(list)

                    // Storing the pager here lets scrollAction, onResume/onPause and onDestroy
                    // reach it after this view is built.
                    recommendVP = view.findViewById(R.id.apc)
                    view.findViewById<ViewPager2>(R.id.apc).offscreenPageLimit = 2
                    view.findViewById<ViewPager2>(R.id.apc).adapter = adapter
                    val indicators = view.findViewById<WormIndicator>(R.id.aow)
                    indicators.setViewPager(view.findViewById(R.id.apc), list.size)
                    view.findViewById<ViewPager2>(R.id.apc)
                        ?.setPageTransformer(RecommendTransformer())
                    // The start index is always a multiple of list.size at or below 600. With 3
                    // banners, 600/3·3 = 600; with 7, 600/7 = 85 and 85·7 = 595. Passing false
                    // jumps there without animation.
                    view.findViewById<ViewPager2>(R.id.apc)
                        .setCurrentItem((600 / list.size) *
                                list.size, false)
                    indicators.visibility = android.view.View.VISIBLE

                    // Stops auto-scroll while the user drags and restarts the 3 s timer whenever
                    // scrolling settles. Removing the callback before each post keeps at most one
                    // pending scrollAction.
                    val callback = object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageScrollStateChanged(state: Int) {
                            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                                scrollHandler.removeCallbacks(scrollAction)
                            } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                                scrollHandler.removeCallbacks(scrollAction)
                                scrollHandler.postDelayed(scrollAction, 3000L)
                            }
                        }
                    }
                    onPageChangeCallback = callback
                    view.findViewById<ViewPager2>(R.id.apc).registerOnPageChangeCallback(
                        callback
                    )
                } else {
                    // Single-banner path: the list holds exactly one element here, so index 0 is
                    // always valid.
                    val data = list[0]
                    view.findViewById<ConstraintLayout>(R.id.alm).visibility = View.VISIBLE
                    val option = MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(carRadius)
                    )
                    val banner = view.findViewById<ConstraintLayout>(R.id.alm)
                        .findViewById<ImageView>(R.id.aks)
                    // The same banner is loaded twice: into aks with a placeholder, and into akz
                    // without one.
                    Glide.with(banner)
                        .load(data.banner)
                        .transform(option)
                        .placeholder(R.drawable.zy)
                        .into(banner)

                    Glide.with(banner)
                        .load(data.banner)
                        .transform(option)
                        .into(
                            view.findViewById<ConstraintLayout>(R.id.alm)
                                .findViewById<ImageView>(R.id.akz)
                        )
                    view.findViewById<ConstraintLayout>(R.id.alm)
                        .findViewById<TextView>(R.id.aco).text = data.name
                    // Uses the application context instead of the fragment, so the string lookup
                    // does not need the fragment to be attached.
                    view.findViewById<ConstraintLayout>(R.id.alm)
                        .findViewById<TextView>(R.id.atc).text =
                        ContextHolder.appContext.getString(R.string.a8e, getRandomPlayers(data.count))

                    view.findViewById<ConstraintLayout>(R.id.alm).setOnSafeClickListener {
                        nav2Game(data)
                    }
                }
                return view
            }
        }, true)
        return builder
    }

    /**
     * Adds the featured game as one header, or leaves the builder unchanged when no mark_banner
     * was configured.
     */
    private fun buildGiftBox(
        builder: RecyclerViewBinder.Builder,
        info: H5GameInfo?
    ): RecyclerViewBinder.Builder {
        if (info == null) {
            return builder
        }

        builder.addHeader(GiftBoxItem(info), true)
        return builder
    }

    /**
     * The recent games (localType 2) go into one header that holds its own horizontal list, not
     * into the grid's items.
     */
    private fun buildHottest(
        builder: RecyclerViewBinder.Builder,
        list: List<H5GameInfo>?
    ): RecyclerViewBinder.Builder {
        if (list.isNullOrEmpty()) {
            return builder
        }

        builder.addHeader(HotGamesItem(list), true)
        return builder
    }

    /**
     * Registers the full-width big-card layout for items with localType 3 and sets a click handler
     * for them. Does nothing when the list is null or empty.
     */
    private fun buildHottestBigCard(
        builder: RecyclerViewBinder.Builder,
        list: List<H5GameInfo>?
    ): RecyclerViewBinder.Builder {
        if (list.isNullOrEmpty()) {
            return builder
        }

        val carRadius = resources.getDimension(R.dimen.a3x).toInt()
        val options = MultiTransformation(
            CenterCrop(),
            RoundedCorners(carRadius)
        )
        // The null second argument and BigCardFilter as the last mean this binder is chosen per
        // item by the teller, not as the default.
        builder.register(
            R.layout.o5,
            null,
            object : RecyclerViewBinder.ItemDataBinder<Any?> {
                override fun bind(
                    parent: RecyclerView,
                    holder: RecyclerViewBinder.ItemHolder,
                    itemData: Any?,
                    position: Int
                ) {
                    val data = itemData as H5GameInfo

                    (holder as RecyclerViewBinder.BinderViewHolder).apply {
                        setValue(R.id.aco, data.name)
                        setValue(
                            R.id.ata,
                            getString(R.string.a8e, getRandomPlayers(data.count))
                        )
                        // atg gets both a boolean (whether the tag is non-empty) and then the tag
                        // text. What each setValue overload does with that id is decided inside
                        // RecyclerViewBinder.
                        setValue(R.id.atg, data.tag.isNotEmpty())
                        setValue(R.id.atg, data.tag)

                        Glide.with(this@GamesFragment)
                            .load(data.banner)
                            .placeholder(R.drawable.zy)
                            .transform(options)
                            .into(getView<ImageView>(R.id.ajd))
                    }
                }
            }, BigCardFilter
        )
        // The builder keeps a single itemClickListener. When buildListAll also runs, its
        // assignment replaces this one.
        builder.itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any?> {
            override fun onItemClick(view: View, data: Any?, position: Int) {
                data as H5GameInfo
                nav2Game(data)
            }
        }
        return builder
    }

    /**
     * Registers the half-width all-games card for localType 4 items and installs the listener that
     * is final when this section is present.
     */
    private fun buildListAll(
        builder: RecyclerViewBinder.Builder,
        listAll: List<H5GameInfo>?
    ): RecyclerViewBinder.Builder {
        if (listAll.isNullOrEmpty()) {
            return builder
        }

        val carRadius = resources.getDimension(R.dimen.a3x).toInt()
        val options = MultiTransformation(
            CenterCrop(),
            RoundedCorners(carRadius)
        )
        builder.register(
            R.layout.o3,
            null,
            object : RecyclerViewBinder.ItemDataBinder<Any?> {
                override fun bind(
                    parent: RecyclerView,
                    holder: RecyclerViewBinder.ItemHolder,
                    itemData: Any?,
                    position: Int
                ) {
                    val data = itemData as H5GameInfo

                    (holder as RecyclerViewBinder.BinderViewHolder).apply {
                        setValue(R.id.aco, data.name)
                        setValue(
                            R.id.ata,
                            getString(R.string.a8e, getRandomPlayers(data.count))
                        )
                        setValue(R.id.atg, data.tag.isNotEmpty())
                        setValue(R.id.atg, data.tag)

                        val banner = getView<ImageView>(R.id.aks)
                        Glide.with(this@GamesFragment)
                            .load(data.banner)
                            .placeholder(R.drawable.zx)
                            .transform(options)
                            .into(banner)
                    }
                }
            }, AllGamesFilter
        )

        // This listener is the one left on the builder for the whole grid, so it sees hot big
        // cards, the title marker and all-game cards alike.
        builder.itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any?> {
            override fun onItemClick(view: View, data: Any?, position: Int) {
                data as H5GameInfo
                // The title marker carries no link or game data, so taps on it are ignored.
                if (data.localType != 5) {
                    nav2Game(data)
                }
            }
        }
        return builder
    }

    /**
     * The title row uses layout o0 with no data binder, so it shows only what the layout itself
     * holds.
     */
    private fun buildTitle(builder: RecyclerViewBinder.Builder): RecyclerViewBinder.Builder {
        builder.register<Any>(
            R.layout.o0,
            null,
            null,
            TitleFilter
        )
        return builder
    }

    /**
     * Returns early, leaving the page empty, when the config section has no values. Otherwise the
     * grid's items are convertList in the order hot big cards, title marker, all games, which is
     * the same order the span lookup indexes.
     */
    fun initUI() {
        val remoteConfig = RemoteConfig.instance
        FileUtils.check(RemoteConfig.context, "please call init method first")
        if (remoteConfig.getFunctionConfig(
                "game_center",
                "game_config"
            ).getAll() == null
        ) {
            return
        }
        // This local shadows the field of the same name, but initData returns that field, so both
        // refer to the same object.
        val info = initData()
        val allCount = info.allGames?.size ?: 0

        val convertList = mutableListOf<H5GameInfo>().apply {
            info.hotGames?.let { addAll(it) }
            info.hotGame?.let { add(it) }
            info.allGames?.let { addAll(it) }
        }

        requireView().findViewById<NestedScrollableHost>(R.id.anq)
            .configure(1, 3.0f, 1.0f)
        requireView().findViewById<NestedScrollableHost>(R.id.anq)
            .disallowIntercept = true

        // Two columns. Big cards and the title take both spans, so all-game cards sit in pairs.
        val layoutManager = GridLayoutManager(requireContext(), 2)
        // The lookup reads convertList by adapter position, so it depends on convertList matching
        // the positions the grid asks about.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val data = convertList[position]
                return if (data.localType == 3 || data.localType == 5) 2 else 1
            }
        }
        val headSpan = resources.getDimension(R.dimen.mv).toInt()
        val horizontalPadding = resources.getDimension(R.dimen.a3x).toInt()

        val builder = RecyclerViewBinder.Builder()
        builder.owner = viewLifecycleOwner
        builder.recyclerView = requireView().findViewById(R.id.aj5)
        builder.layoutManager = layoutManager

        // The nested calls run from the innermost outward: banner, then gift box, then hot row
        // headers are added first, then the big-card, title and all-games types are registered.
        // Each helper returns the same builder, even when it skips.
        buildListAll(
            buildTitle(
                buildHottestBigCard(
                    buildHottest(
                        buildGiftBox(buildGameBanner(builder, info.games), info.featuredGame),
                        info.recentGames
                    ),
                    info.hotGames
                )
            ),
            info.allGames
        ).apply {
            // allCount is the size of allGames, not of convertList.
            itemDecoration = GameItemDecoration(allCount, headSpan, horizontalPadding)
            items = convertList
            build()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // initUI and the impression report wait until the fragment is resumed. runCatching
        // catches and logs any exception from either, so a failure in initUI leaves the page
        // unbuilt and skips the report.
        lifecycleScope.launchWhenResumed {
            runCatching {
                initUI()
                CoinsUtils.reportCoinsAction(
                    Pair("object", "game_center"),
                    Pair("act", "imp"),
                    Pair("page_from", from)
                )
            }.onFailure {
                c.logInfo("GamesFragment", "initUI failed: $it")
            }
        }
    }

    /**
     * Header for the featured (localType 1) game. Its name, a randomized player count, and a tap
     * all lead to nav2Game.
     */
    inner class GiftBoxItem(private val info: H5GameInfo) : AbstractBindableView() {
        override fun createView(container: ViewGroup): View {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.nv, container, false)
            view.findViewById<TextView>(R.id.aco).text = info.name
            view.findViewById<TextView>(R.id.atc).text =
                getString(R.string.a8e, getRandomPlayers(info.count))
            view.setOnClickListener {
                nav2Game(info)
            }
            return view
        }
    }

    /**
     * Horizontal row of recent games built with its own RecyclerViewBinder inside the header. It
     * adds equal-width spacers at both ends and may show the one-time guide on its first card.
     */
    inner class HotGamesItem(private val list: List<H5GameInfo>) : AbstractBindableView() {
        override fun createView(container: ViewGroup): View {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.nw, container, false)
            val carRadius = resources.getDimension(R.dimen.a3x).toInt()
            val options = MultiTransformation(
                CenterCrop(),
                RoundedCorners(carRadius)
            )
            // Adds 10 to CoinManager.lifeCount, but only when the coins center's canGoBack returns
            // true; otherwise the tap does nothing.
            view.findViewById<TextView>(R.id.ath).setOnSafeClickListener {
                if (CoinsUtils.getCoinsCenter().canGoBack()) {
                    CoinManager.setLife(CoinManager.lifeCount + 10)
                }
            }
            view.findViewById<NestedScrollableHost>(R.id.ajf)
                .configure(1, 3.0f, 1.0f)

            val builder = RecyclerViewBinder.Builder()
            builder.recyclerView = view.findViewById(R.id.aje)
            builder.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The start spacer is header 0, so in the laid-out row child 0 is the spacer and child
            // 1 is the first game card.
            builder.addHeader(HotStartSpacerItem(), true)
            val endSpacer = HotEndSpacerItem()
            builder.footers.add(endSpacer)
            endSpacer.visible = true
            // With no filter this binder handles every item in the row.
            builder.register(
                R.layout.o4,
                null,
                HotGameCardBinder(options),
                null
            )
            builder.itemClickListener = HotGameClickListener()
            builder.items = list
            builder.build()

            val recyclerView = view.findViewById<RecyclerView>(R.id.aje)

            // 检查 RecyclerView 是否已经完成布局
            if (ViewCompat.isLaidOut(recyclerView) && !recyclerView.isLayoutRequested) {
                // 已经布局好了，有数据时直接尝试显示
                if (recyclerView.childCount > 0) {
                    // Child 1 is the card for list[0], which is why the two are passed together. A
                    // row with only the spacer laid out would have no child 1.
                    showGuide(recyclerView.getChildAt(1), list[0])
                }
            } else {
                // 还未布局，添加监听器等到第一次布局测量完成
                recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // 立即移除监听器，防止反复触发
                        v.removeOnLayoutChangeListener(this)

                        // 再次检查 childCount
                        if (recyclerView.childCount > 0) {
                            showGuide(recyclerView.getChildAt(1), list[0])
                        }
                    }

                })
            }


            return view
        }

        /**
         * Binds one hot-row card: name, randomized player count, and a rounded banner with a
         * placeholder chosen by the game's type.
         */
        inner class HotGameCardBinder(private val options: MultiTransformation<Bitmap>) : RecyclerViewBinder.ItemDataBinder<Any?> {
            override fun bind(
                parent: RecyclerView,
                holder: RecyclerViewBinder.ItemHolder,
                itemData: Any?,
                position: Int
            ) {
                val data = itemData as H5GameInfo
                (holder as RecyclerViewBinder.BinderViewHolder).apply {
                    setValue(R.id.aco, data.name)
                    setValue(R.id.ata, getString(R.string.a8e, getRandomPlayers(data.count)))

                    // Type "2" gets a distinct placeholder. The same type makes nav2Game close the
                    // page instead of opening a game.
                    val default = if (data.type == "2") R.drawable.a00 else R.drawable.zz

                    val banner = getView<ImageView>(R.id.aks)
                    Glide.with(this@GamesFragment)
                        .load(data.banner)
                        .placeholder(default)
                        .transform(options)
                        .into(banner)
                }
            }
        }

        /**
         * Shared click handler for the hot row. Every item there is an H5GameInfo, so the cast
         * holds.
         */
        inner class HotGameClickListener : RecyclerViewBinder.OnItemClickListener<Any?> {
            override fun onItemClick(view: View, data: Any?, position: Int) {
                data as H5GameInfo
                nav2Game(data)
            }

        }

        /**
         * Gives the row trailing padding of R.dimen.lo. It is identical to HotStartSpacerItem.
         */
        inner class HotEndSpacerItem : AbstractBindableView() {
            override fun createView(container: ViewGroup): View {
                val spacer = Space(context)
                val width = resources.getDimension(R.dimen.lo).toInt()
                spacer.layoutParams =
                    ViewGroup.LayoutParams(
                        width,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                return spacer
            }
        }

        inner class HotStartSpacerItem : AbstractBindableView() {
            override fun createView(container: ViewGroup): View {
                val spacer = Space(context)
                val width = resources.getDimension(R.dimen.lo).toInt()
                spacer.layoutParams =
                    ViewGroup.LayoutParams(
                        width,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                return spacer
            }
        }
    }

    /**
     * The checks run in a fixed order, and each one ends the call. Type "2" closes this page, no
     * network shows a toast, an empty link does nothing, no life left opens CollectRewardDialog
     * with a value of 5. Only a game that passes all four is opened.
     */
    fun nav2Game(data: H5GameInfo) {
        if (data.type == "2") {
            CoinsUtils.getCoinsCenter().removePage(this)
            return
        }

        // The network check comes before the link and life checks, so an offline user sees the
        // toast even for a game with an empty link.
        if (!com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.o6, Toast.LENGTH_SHORT).show()
            return
        }
        if (data.link.isEmpty()) {
            return
        }
        // Zero or negative lifeCount blocks play. The life-adding tap in HotGamesItem raises this
        // count.
        if (CoinManager.lifeCount <= 0) {
            CollectRewardDialog(requireContext()).setVitalityValue(this, 5).show()
            return
        }
        CoinsUtils.getCoinsCenter()
            .openGame(this, data)
    }

    /**
     * Unregisters the page callback so the pager stops calling back into this fragment once it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        onPageChangeCallback?.let {
            recommendVP?.unregisterOnPageChangeCallback(it)
        }
    }

    /**
     * Cancels the pending auto-scroll so the carousel does not advance while the fragment is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        scrollHandler.removeCallbacks(scrollAction)
    }

    /**
     * Restarts the 3 s auto-scroll timer. scrollAction does nothing if the banner pager was never
     * created.
     */
    override fun onResume() {
        super.onResume()
        scrollHandler.removeCallbacks(scrollAction)
        scrollHandler.postDelayed(scrollAction, 3000L)
    }

    /**
     * Shows the one-time highlight over targetView: a hollow mask cut around the card plus a
     * finger pointer. Tapping the highlighted area dismisses both and opens data's game.
     */
    fun showGuide(
        targetView: View,
        data: H5GameInfo,
    ) {
        // The "guided_games" flag makes this run at most once per install of stored preferences.
        if (!SpUtils.get("guided_games", false)) {
            requireView().findViewById<FingerGuideView>(R.id.ahh).visibility = View.VISIBLE
            requireView().findViewById<HollowGuideView>(R.id.an1).visibility = View.VISIBLE
            // Posting lets the target finish layout before its on-screen rectangle is measured.
            targetView.post {
                val rect = android.graphics.Rect()
                targetView.getGlobalVisibleRect(rect)

                // bottomY is in global coordinates but is compared against the main list's height.
                // When the card would extend past that height, the list is scrolled so the card is
                // centred.
                val bottomY = rect.top + targetView.height
                if (bottomY > requireView().findViewById<RecyclerView>(R.id.aj5).height) {
                    // Example: list height 1000, rect.top 900, card height 300. dety = 500 − (1000
                    // − 900) + 150 = 550. The card's top moves to 350, so its centre lands at 500,
                    // half the list height.
                    val dety =
                        requireView().findViewById<RecyclerView>(R.id.aj5).height / 2 -
                                (requireView().findViewById<RecyclerView>(R.id.aj5).height -
                                        rect.top) + targetView.height / 2
                    requireView().findViewById<RecyclerView>(R.id.aj5)
                        .scrollBy(0, dety)
                    // Re-measures after the scroll so the highlight matches the card's new
                    // position.
                    targetView.getGlobalVisibleRect(rect)
                }


                // Subtracting the root's window Y turns the global rectangle into coordinates
                // relative to this fragment's view, where the guide views are placed.
                val loc = IntArray(2)
                requireView().getLocationInWindow(loc)
                rect.offset(0, -loc[1])

                val corner = resources.getDimension(R.dimen.a3x)
                val hollowView = requireView().findViewById<HollowGuideView>(R.id.an1)
                // The highlight receives the same corner radius as the cards, so the cut-out
                // matches their rounded shape.
                hollowView.highlightRect = RectF(rect)
                hollowView.cornerRadius = corner
                hollowView.maskColor = Color.parseColor("#99000000")
                // The guide handles this tap itself, so both overlays must be hidden here before
                // navigating.
                hollowView.onHollowClick = {
                    requireView().findViewById<HollowGuideView>(R.id.an1).visibility = View.GONE
                    requireView().findViewById<FingerGuideView>(R.id.ahh).visibility = View.GONE
                    nav2Game(data)
                }
                hollowView.postInvalidate()

                val layoutParams = requireView().findViewById<FingerGuideView>(R.id.ahh).layoutParams as ConstraintLayout.LayoutParams
                // Centres the finger vertically on the card's bottom edge.
                layoutParams.topMargin = rect.bottom - (requireView().findViewById<FingerGuideView>(R.id.ahh).viewHeight / 2)
                // 值为 180 时按从右到左的布局方向放置手指
                if (targetView.context.getActivity()!!.resources.getInteger(R.integer.c) == 180) {
                    // Puts the finger fully to the left of the card, with a further R.dimen.lo
                    // gap.
                    layoutParams.marginStart = rect.left - requireView().findViewById<FingerGuideView>(R.id.ahh).viewWidth -
                        resources.getDimension(R.dimen.lo).toInt()
                } else {
                    // Otherwise the finger's horizontal centre sits on the card's right edge.
                    layoutParams.marginStart = rect.right - requireView().findViewById<FingerGuideView>(R.id.ahh).viewWidth / 2
                }
                requireView().findViewById<FingerGuideView>(R.id.ahh).layoutParams = layoutParams
            }
            // The flag is stored as soon as the guide is scheduled, before the posted layout code
            // runs.
            SpUtils.put("guided_games", true)
        }
    }

}
