/*
 * Shows one playlist's detail screen: a header with cover, blurred backdrop, name and description,
 * a child AudioListFragment holding the songs, and a popup menu to add songs, edit or delete.
 * initView reads the playlist_id argument, installs the child list, sizes the toolbar, hides
 * controls that special playlists lack and picks the analytics page label. onResume asks the view
 * model to load the playlist, and its "playlist_detail" event feeds showPlaylistDetail, which
 * stores mPlaylist and draws the cover. The app bar offset listener does nothing until mPlaylist
 * is set, and the click, menu and dialog handlers all reuse playlistId and analyticsFrom.
 */
package com.galrifen.player.music.ui.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.material.appbar.AppBarLayout
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.widget.RoundImageView
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.utils.blurry.Blurry as BlurUtils
import com.galrifen.pl.base.utils.blurry.internal.BlurOptions
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIPlaylist
import com.galrifen.player.music.viewmodel.PlaylistDetailViewModel
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe

/**
 * Fragment for one playlist, keyed by the "playlist_id" argument; the loaded playlist arrives
 * asynchronously through view model events registered in initEvent.
 */
class PlayListDetailFragment : BaseVMFragment<PlaylistDetailViewModel>() {
    /**
     * Empty until initView reads the argument; every load, edit, delete and add-songs call passes
     * this id on.
     */
    private var playlistId = ""
    /**
     * Null until the first "playlist_detail" event; the scroll listener and showDeleteTip depend
     * on it being set.
     */
    var mPlaylist: UIPlaylist? = null
    /**
     * Page label sent with every "song_list_action" event, fixed once in initView from playlistId.
     */
    private var analyticsFrom = ""

    // index: 0 back, 1 cover, 2 menu, 3 edit
    class PlaylistClickListener(private val index: Int, private val target: Any) :
        View.OnClickListener {
        /**
         * Casts target to PlayListDetailFragment in every branch, so any other target type throws
         * ClassCastException; indexes outside 0 to 3 do nothing.
         */
        override fun onClick(view: View) {
            when (index) {
                0 -> (target as PlayListDetailFragment).findNavController().navigateUp()
                1 -> {
                    // The cover click is always logged, but only non-special playlists continue to
                    // the edit page.
                    EventTracker.getInstance().logEventPairs(
                        "song_list_action",
                        "act", "click_cover",
                        "page", (target as PlayListDetailFragment).analyticsFrom
                    )
                    if (!UIAudioRepository.isSpecialPlaylist((target as PlayListDetailFragment).playlistId)
                    ) {
                        target.gotoPlaylistEditPage("click_cover")
                    }
                }
                2 -> (target as PlayListDetailFragment).showMenu(view)
                3 -> (target as PlayListDetailFragment).gotoPlaylistEditPage("click_edit")
            }
        }
    }

    override fun userEventBus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.ew
    }

    override fun showAudioControllerView(): Boolean {
        return true
    }

    lateinit var mAudioListFragment: AudioListFragment
    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance().logEvent("page_view", "page", "playlist_detail")
        // A missing argument becomes an empty id, which the analytics mapping below treats as a
        // user playlist.
        playlistId = requireArguments().getString("playlist_id") ?: ""
        mAudioListFragment = AudioListFragment.newInstance(1, playlistId)
        // mAudioListFragment must be the instance installed here, since the scroll listener and
        // gotoAddSongsPage call into it directly.
        childFragmentManager.beginTransaction()
            .replace(R.id.k7, mAudioListFragment).commit()
        requireView().findViewById<TextView>(R.id.abn).setText(R.string.uh)
        val toolBarHeight: Int
        // From Lollipop on, the status bar height is added to the toolbar height and used as top
        // padding so the header content starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolBarHeight = b.dpToPx(56) + StatusBarUtils.getStatusBarHeight(requireContext())
            requireView().findViewById<ConstraintLayout>(R.id.fo).setPadding(0,
                StatusBarUtils.getStatusBarHeight(requireContext()),0,0)
            requireView().findViewById<Toolbar>(R.id.a6z).layoutParams.height =
                toolBarHeight
        } else {
            toolBarHeight = b.dpToPx(56)
        }
        // The collapsing frame keeps at least the toolbar height, so that much stays visible when
        // fully collapsed.
        requireView().findViewById<FrameLayout>(R.id.l5).minimumHeight = toolBarHeight
        // The menu button is hidden only for the recent and all playlists; the favorites playlist
        // keeps it.
        requireView().findViewById<SkinColorFilterImageView>(R.id.pm).visibility =
            if (playlistId == "recent_playlist_id" || playlistId == "all_playlist_id") View.GONE else View.VISIBLE
        // Special playlists get neither the edit text nor the p9 icon, matching the cover click
        // and the menu, which also skip editing for them.
        if (!UIAudioRepository.isSpecialPlaylist(playlistId)) {
            requireView().findViewById<TextView>(R.id.a9j).visibility = View.VISIBLE
            requireView().findViewById<SkinColorFilterImageView>(R.id.p9).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.a9j).visibility = View.GONE
            requireView().findViewById<SkinColorFilterImageView>(R.id.p9).visibility =
                View.GONE
        }
        // Example: "collection_audio_palylist_id" maps to "plist_favorite"; any id not listed,
        // including the empty one, maps to "plist_user".
        analyticsFrom = when (playlistId) {
            "recent_playlist_id" -> {
                "plist_recent"
            }
            "collection_audio_palylist_id" -> {
                "plist_favorite"
            }
            "all_playlist_id" -> {
                "plist_all"
            }
            else -> {
                "plist_user"
            }
        }
    }

    override fun onTitleRightViewClick(v: View, index: Int) {}
    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made on the edit or add-songs pages show up when the
        // user navigates back here.
        vm().loadPlaylistById(this, playlistId)
    }

    /**
     * Each built-in playlist id has its own fallback artwork, used as placeholder, error image and
     * the picture shown when there is no cover.
     */
    private fun initCover() {
        val defaultBgResId = when (playlistId) {
            "all_playlist_id" -> R.drawable.mt
            "recent_playlist_id" -> R.drawable.mw
            "collection_audio_palylist_id" -> R.drawable.mu
            else -> R.drawable.mv
        }
        val options = RequestOptions().placeholder(defaultBgResId).error(defaultBgResId).centerCrop()
        // A null mPlaylist also takes this branch, because the safe call yields null.
        if (mPlaylist?.getRealCover().isNullOrEmpty()) {
            requireView().findViewById<RoundImageView>(R.id.p5).setImageResource(defaultBgResId)
            val tag = BlurUtils.TAG
            View(context).setTag(tag)
            val options = BlurOptions()
            // The same radius of 50 is used in all three blur paths, so the backdrop looks alike
            // whether the cover loaded, failed or was absent.
            options.radius = 50
            BlurUtils.BlurTask(
                context,
                BitmapFactory.decodeResource(resources, defaultBgResId),
                options,
                true,
                null
            ).into(requireView().findViewById(R.id.ov))
        } else {
            // The bitmap is delivered into a custom target so one decoded image fills both the
            // round cover and, blurred, the backdrop view ov.
            Glide.with(this).asBitmap().load(mPlaylist?.getRealCover()).apply(options)
                .into(object : CustomViewTarget<RoundImageView, Bitmap>(requireView().findViewById(R.id.p5)) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        requireView().findViewById<RoundImageView>(R.id.p5).setImageBitmap(resource)
                        val tag = BlurUtils.TAG
                        View(context).setTag(tag)
                        val options = BlurOptions()
                        options.radius = 50
                        BlurUtils.BlurTask(context, resource, options, true, null)
                            .into(requireView().findViewById(R.id.ov))
                    }

                    // Left empty, so the last image stays on screen when Glide clears the request.
                    override fun onResourceCleared(placeholder: Drawable?) {}
                    // errorDrawable comes from the error resource set in options; it is only
                    // blurred when it is a BitmapDrawable, otherwise the backdrop keeps its
                    // previous content.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        requireView().findViewById<RoundImageView>(R.id.p5)
                            .setImageDrawable(errorDrawable)
                        if (errorDrawable is BitmapDrawable) {
                            val tag = BlurUtils.TAG
                            View(context).setTag(tag)
                            val option = BlurOptions()
                            option.radius = 50
                            BlurUtils.BlurTask(
                                context,
                                errorDrawable.bitmap,
                                option,
                                true,
                                null
                            ).into(requireView().findViewById(R.id.ov))
                        }
                    }
                })
        }
    }

    override fun initEvent() {
        // A null payload is ignored, so the header keeps its last values.
        vm().bindVmEventHandler(this, "playlist_detail") { it: Any? ->
            if (it != null) {
                it as UIPlaylist
                showPlaylistDetail(it)
            }
        }
        // On a delete success event the screen pops itself and shows a toast.
        vm().bindVmEventHandler(this, "delete_playlist_success") { it: Any? ->
            findNavController().navigateUp()
            ToastUtils.showToast(requireContext().getString(R.string.gk))
        }
        requireView().findViewById<SkinColorFilterImageView>(R.id.oo)
            .setOnClickListener(PlaylistClickListener(0, this))
        requireView().findViewById<RoundImageView>(R.id.p5)
            .setOnClickListener(PlaylistClickListener(1, this))
        requireView().findViewById<SkinColorFilterImageView>(R.id.pm)
            .setOnClickListener(PlaylistClickListener(2, this))
        requireView().findViewById<TextView>(R.id.a9j)
            .setOnClickListener(PlaylistClickListener(3, this))
        // verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed; the
        // header crossfades into the toolbar title over that range.
        requireView().findViewById<AppBarLayout>(R.id.br).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Guards against offsets arriving before the playlist has loaded or after the
                // content view is gone.
                if (mPlaylist != null && contentView != null) {
                    val toolBar = requireView().findViewById<Toolbar>(R.id.a6z)
                    // Moving the toolbar down by the same amount the bar scrolls up keeps it
                    // visually pinned.
                    toolBar?.translationY = (-verticalOffset).toFloat()
                    val offsetAlpha = Math.abs(verticalOffset.toFloat())
                    val progress = offsetAlpha / appBarLayout.totalScrollRange
                    // Example with totalScrollRange 400: offset -340 gives progress 0.85, so the
                    // title shows the playlist name at alpha (0.85-0.7)/0.3 = 0.5 and the header
                    // views are hidden; offset -140 gives 0.35 and alpha 1-0.35/0.7 = 0.5 for the
                    // default title and the header.
                    if (progress > 0.7F) {
                        // The text is only set when it differs, so the title is not reset on every
                        // scroll frame.
                        if (requireView().findViewById<TextView>(R.id.abn)?.text != mPlaylist?.playlist?.name) {
                            requireView().findViewById<TextView>(R.id.abn)
                                ?.text = mPlaylist?.playlist?.name
                        }
                        requireView().findViewById<TextView>(R.id.abn)
                            ?.alpha = (progress - 0.7F) / (1F - 0.7F)
                        requireView().findViewById<ConstraintLayout>(R.id.f5)?.alpha = 0F
                        requireView().findViewById<ImageView>(R.id.ov)?.alpha = 0F
                        requireView().findViewById<View>(R.id.a2t)?.alpha = 0F
                    } else {
                        if (requireView().findViewById<TextView>(R.id.abn)?.text != getString(
                                R.string.uh
                            )
                        ) {
                            requireView().findViewById<TextView>(R.id.abn)
                                ?.text = getString(R.string.uh)
                        }
                        requireView().findViewById<TextView>(R.id.abn)
                            ?.alpha = 1F - progress / 0.7F
                        requireView().findViewById<ConstraintLayout>(R.id.f5)
                            ?.alpha = 1F - progress / 0.7F
                        requireView().findViewById<ImageView>(R.id.ov)
                            ?.alpha = 1F - progress / 0.7F
                        requireView().findViewById<View>(R.id.a2t)
                            ?.alpha = 1F - progress / 0.7F
                    }
                    if (requireView().findViewById<FrameLayout>(R.id.l5) != null) {
                        ViewCompat.postInvalidateOnAnimation(requireView().findViewById<FrameLayout>(R.id.l5))
                    }
                    // The child list's scroll bar is hidden whenever the bar is not fully
                    // collapsed.
                    if (-verticalOffset < appBarLayout.totalScrollRange) {
                        mAudioListFragment.hideScrollBar()
                    }
                }
            }
        })
    }

    fun showMenu(view: View) {
        EventTracker.getInstance().logEventPairs(
            "song_list_action",
            "act", "click_menu",
            "page", analyticsFrom
        )
        // Dark mode uses style g8 with no default attribute; light mode uses style g9 with
        // attribute uc.
        val themeResId: Int = if (SkinManager.isDarkMode()) R.style.g8 else R.style.g9
        val attrResId: Int = if (SkinManager.isDarkMode()) 0 else R.attr.uc
        val popup = PopupMenu(requireContext(), view, 0, attrResId, themeResId)
        popup.menuInflater.inflate(R.menu.h, popup.menu)
        // Edit and delete are hidden for special playlists, leaving only add songs.
        popup.menu.findItem(R.id.vo).isVisible =
            !UIAudioRepository.isSpecialPlaylist(playlistId)
        popup.menu.findItem(R.id.vn).isVisible =
            !UIAudioRepository.isSpecialPlaylist(playlistId)
        // Before Lollipop in dark mode, each title is wrapped in a span with the primary text
        // color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (SkinManager.isDarkMode()) {
                val menu = popup.menu
                val N: Int = menu.size()
                for (i in 0 until N) {
                    val menuItem = menu.getItem(i)
                    val spanString = SpannableString(menuItem.title)
                    spanString.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.textColorPrimary)),
                        0, spanString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    menuItem.title = spanString
                }
            }
        }
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The popup is dismissed before acting, because every action here either navigates
                // away or opens a dialog.
                popup.dismiss()
                when (item.itemId) {
                    R.id.vm -> {
                        gotoAddSongsPage()
                    }
                    R.id.vn -> {
                        showDeleteTip()
                    }
                    R.id.vo -> {
                        gotoPlaylistEditPage("edit_detail")
                    }
                }
                return false
            }
        })
        popup.show()
    }

    fun showPlaylistDetail(playlist: UIPlaylist) {
        // Set before initCover, which reads the cover from it, and it also enables the scroll
        // listener.
        mPlaylist = playlist
        requireView().findViewById<TextView>(R.id.aab).text = playlist.playlist?.name
        requireView().findViewById<TextView>(R.id.a97).text = playlist.playlist?.description
        initCover()
    }

    fun gotoPlaylistEditPage(fromType: String = "") {
        // An empty fromType skips the analytics event but still navigates.
        if (!TextUtils.isEmpty(fromType))
            EventTracker.getInstance().logEventPairs(
                "song_list_action",
                "act", fromType,
                "page", analyticsFrom
            )
        val bundle = Bundle()
        // Only the id is passed; the edit page works from that id alone.
        bundle.putString("playlist_id", playlistId)
        findNavController().navigateSafe(R.id.action_playlist_edit, args = bundle)
    }

    fun showDeleteTip() {
        // Precondition: mPlaylist and its playlist must be non-null, since the message is
        // formatted with the playlist name through non-null assertions.
        NormalTipDialog(requireContext(), resources.getString(R.string.g_),
            String.format(getString(R.string.ga), mPlaylist!!.playlist!!.name),
            object : NormalTipDialog.NormalClickCallback {
                override fun onConfirm() {
                    EventTracker.getInstance().logEventPairs(
                        "song_list_action",
                        "act", "delete_plist",
                        "page", analyticsFrom
                    )
                    // Deletion is requested and the screen pops immediately without waiting for
                    // the result.
                    vm().deletePlaylist(playlistId)
                    findNavController().navigateUp()
                }

                override fun onCancel() {}
            }).show()
    }

    fun gotoAddSongsPage() {
        EventTracker.getInstance().logEventPairs(
            "song_list_action",
            "act", "add_song",
            "page", analyticsFrom
        )
        // With no audio in the library there is nothing to add, so a toast is shown instead of
        // opening the picker.
        if (UIAudioRepository.allAudios.isNotEmpty()) {
            findNavController().navigateSafe(
                R.id.action_select_playlist,
                args = SelectPlaylistFragment.buildArguments(
                    playlistId,
                    mAudioListFragment.getAudioList()
                )
            )
        } else {
            ToastUtils.showToast(getString(R.string.a0_))
        }
    }

    companion object {
        /**
         * Builds the arguments for this fragment; of the three keys, initView reads only
         * "playlist_id".
         */
        fun createArgs(playlistId: String, playlistName: String, playlistCover: String): Bundle {
            val bundle = Bundle()
            bundle.putString("playlist_id", playlistId)
            bundle.putString("playlist_name", playlistName)
            bundle.putString("playlist_cover", playlistCover)
            return bundle
        }
    }
}
