/*
 * Binds a RecyclerView list that mixes playlist rows (item type 0) and ad rows (item type -1), and
 * picks each row's layout by its type. A playlist row loads its cover through Glide, with a
 * fallback drawable chosen by playlist id. When showPlay is true, the row then reads
 * PlayingAudioStore in a main-thread coroutine to decide between a playing animation with accent
 * text colors and a plain play button. An ad row collapses to zero height once its ad is gone;
 * otherwise it shows either a banner view or a native ad view. Dismissing or acting on the ad
 * clears item.adObject, rebinds that row and may call adCloseCallback.
 */
package com.galrifen.player.music.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import com.galrifen.au.player.ui.widget.AudioPlayingView
import com.galrifen.bs.AppGlobals
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.PlayingAudioStore
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIPlaylist
import com.galrifen.player.ui.widget.SkinBannerAdView
import com.galrifen.player.ui.widget.SkinNativeAdView
import com.galrifen.skin.content.res.SkinResources
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class PlayListAdapter(var showPlay: Boolean = true, data: MutableList<UIPlaylist> = mutableListOf()) :
    BaseMultiItemQuickAdapter<UIPlaylist, BaseViewHolder>(data) {
    /**
     * Called after an ad row is dismissed, either from the banner's close callback or from the
     * native listener when the action was not a touch.
     */
    var adCloseCallback: (() -> Unit)? = null

    /**
     * convert switches on these same two values, so an item whose type is neither 0 nor -1 is
     * never bound.
     */
    init {
        addItemType(0, R.layout.g0)
        addItemType(-1, R.layout.a9)
    }

    override fun convert(helper: BaseViewHolder, item: UIPlaylist) {
        when (item.itemType) {
            0 -> {
                convertNormalItem(helper, item)
            }
            -1 -> {
                val adObject = item.adObject
                if (adObject == null) {
                    // The item stays in mData after its ad is cleared, so the row is collapsed to
                    // zero height and hidden instead of being removed.
                    helper.itemView.layoutParams.height = 0
                    helper.itemView.visibility = View.GONE
                } else {
                    // Height and visibility are reset because a recycled holder may have been
                    // collapsed by an earlier bind.
                    helper.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    helper.itemView.visibility = View.VISIBLE
                    val adView = helper.getView<SkinNativeAdView>(R.id.wp)
                    adView.from = "music_playlist"
                    val line = helper.getView<View>(R.id.aer)
                    val nativeAdObject = item.adObject?.adObject
                    // The banner view is found through the native view's parent, so the layout
                    // must keep both views under one parent.
                    val bannerContainer = (adView.parent as ViewGroup).findViewById<SkinBannerAdView>(R.id.af7)
                    // Only BannerAdObject takes the banner path; every other ad object, including
                    // a null inner object, goes to the native view.
                    if (nativeAdObject is BannerAdObject) {
                        line?.let { b.gone(it) }
                        b.gone(adView)
                        b.show(bannerContainer)
                        bannerContainer.findViewById<View>(R.id.b3)?.let { bannerContent ->
                            (bannerContent.layoutParams as FrameLayout.LayoutParams).apply {
                                setMargins(
                                    marginStart,
                                    AppGlobals.context.resources.getDimension(R.dimen.a3x).toInt(),
                                    marginEnd,
                                    0
                                )
                                bannerContent.layoutParams = this
                            }
                        }
                        bannerContainer.from = "music_playlist"
                        // The close lambda nulls the ad and rebinds the same row by indexOf(item),
                        // so that next bind takes the collapsed branch above.
                        bannerContainer.bindAd(item.adObject, BannerPlacementHelper.bannerHeightRatio) {
                            item.adObject = null
                            notifyItemChanged(this@PlayListAdapter.mData.indexOf(item))
                            adCloseCallback?.invoke()
                        }
                    } else {
                        b.show(adView)
                        line?.let { b.show(it) }
                        b.gone(bannerContainer)
                        adView.setupAd(item.adObject)
                    }
                    // The listener is attached in both paths; every action clears the ad and
                    // rebinds, but only a non-touch action calls adCloseCallback.
                    adView.setOnAdActionListener(object : NativeAdView.NativeAdActionListener {
                        override fun onAction(isTouch: Boolean) {
                            item.adObject = null
                            notifyItemChanged(this@PlayListAdapter.mData.indexOf(item))
                            if (!isTouch) {
                                adCloseCallback?.invoke()
                            }
                        }

                    })
                }
            }
        }
    }

    /**
     * The id is the position itself, so moving an item changes its id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun convertNormalItem(helper: BaseViewHolder, item: UIPlaylist) {
        helper.itemView.setPaddingRelative(
            AppGlobals.context.resources.getDimension(R.dimen.mv).toInt(),
            b.dpToPx(mContext, 8F), b.dpToPx(mContext, 4F), b.dpToPx(mContext, 8F)
        )

        // A null playlist falls back to the "all" id and gets that cover.
        val coverResId = when (item.playlist?.id ?: "all_playlist_id") {
            "all_playlist_id" -> R.drawable.mt
            "collection_audio_palylist_id" -> R.drawable.mu
            "recent_playlist_id" -> R.drawable.mw
            else -> R.drawable.mv
        }
        // The same drawable serves as placeholder and error image, so a missing or failed cover
        // still shows the per-playlist default.
        val requestOptions = RequestOptions().placeholder(coverResId).error(coverResId).centerCrop()
        Glide.with(mContext).load(item.getRealCover()).apply(requestOptions)
            .into(helper.getView<ImageView>(R.id.p5))

        helper.setText(R.id.aab, item.playlist?.name)
        helper.setText(
            R.id.a89,
            String.format(mContext.getString(R.string.yh), item.audioCount)
        )
        // Both child views report clicks through the adapter's child-click listener, including
        // while they are hidden.
        helper.addOnClickListener(R.id.q4)
        helper.addOnClickListener(R.id.ye)

        // With showPlay off, no coroutine starts; the play button is hidden and the row keeps its
        // default colors.
        if (!showPlay) {
            helper.setGone(R.id.q4, false)
            hidePlaying(helper)
            return
        }

        // The playing state is read inside a main-thread coroutine, and the row's views are
        // updated once that read returns.
        MainScope().launch {
            val playingAudioId = PlayingAudioStore.get().getId()
            // An empty id means nothing is playing, so the play button shows only for a playlist
            // with at least one audio.
            if (playingAudioId.isEmpty()) {
                helper.setGone(R.id.q4, showPlay && item.audioCount > 0)
                hidePlaying(helper)
            } else {
                val playlistId = item.playlist?.id ?: ""
                // Only the "all" playlist or the currently playing playlist can show the playing state
                if (playlistId == "all_playlist_id" || playlistId == playingAudioId) {
                    val isPlaying = playingAudioExistInPlayingList()
                    // Example: if the store holds "recent_playlist_id", the recent row shows as
                    // playing only if its cached list contains the current audio. The "all" row
                    // still reaches this check but fails the id comparison and shows as not
                    // playing.
                    if (isPlaying && playlistId == playingAudioId) {
                        initPlayingStatus(true, helper, item)
                    } else {
                        initPlayingStatus(false, helper, item)
                    }
                } else {
                    initPlayingStatus(false, helper, item)
                }
            }
        }
    }

    fun hidePlaying(helper: BaseViewHolder) {
        helper.setGone(R.id.ye, false)
        helper.setTextColor(R.id.aab, SkinResources.getColorStateList(mContext, R.color.textColorPrimary).defaultColor)
        helper.setTextColor(R.id.a89, SkinResources.getColorStateList(mContext, R.color.textColorPrimaryDark).defaultColor)
    }

    /**
     * true hides the play button and shows the animated view in colorPrimary; false restores the
     * play button (when showPlay is on and the playlist has audio) and the default colors.
     */
    fun initPlayingStatus(isPlaying: Boolean, helper: BaseViewHolder, item: UIPlaylist) {
        if (isPlaying) {
            helper.setGone(R.id.q4, false)
            helper.setGone(R.id.ye, true)
            val playingView = helper.getView<AudioPlayingView>(R.id.ye)
            // The view stays visible in both branches; its animation runs only when getPlayState()
            // returns 2.
            if (com.google.android.material.internal.c.getAudioClientManager().getPlayState() == 2) {
                playingView.start2()
            } else {
                playingView.stop()
            }
            helper.setTextColor(R.id.aab, SkinResources.getColorStateList(mContext, R.color.colorPrimary).defaultColor)
            helper.setTextColor(R.id.a89, SkinResources.getColorStateList(mContext, R.color.colorPrimary).defaultColor)
        } else {
            helper.setGone(R.id.q4, showPlay && item.audioCount > 0)
            hidePlaying(helper)
        }
    }

    /**
     * Looks up the cached playlist whose id the store holds and returns true on the first audio
     * that matches the playing audio. It returns false when there is no current audio, no cached
     * playlist, or no match.
     */
    suspend fun playingAudioExistInPlayingList(): Boolean {
        val playlistId = PlayingAudioStore.get().getId()
        val cachePlaylist = UIAudioRepository.findCachePlaylistById(playlistId)
        if (!CommonUtils.hasCurrentAudio()) {
            return false
        }
        val playlist = cachePlaylist?.playlist ?: return false
        // A null audio list counts as empty and yields false.
        for (audio in playlist.audioList ?: mutableListOf()) {
            if (CommonUtils.isSameAudioAsPlaying(audio)) {
                return true
            }
        }
        return false
    }
}
