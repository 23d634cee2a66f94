/*
 * Shows the play queue in a bottom dialog where the user can remove a track, play a track and
 * cycle the loop mode. initView sets up the adapter and click handlers first. It then loads the
 * queue in a locked coroutine, drops entries whose local file is missing, updates the count label
 * and scrolls to the current track. mPlayQueueItems backs the adapter and every handler, and
 * mCacheItems is a per-instance fallback copy used when the queue manager returns nothing.
 * Play-state changes only trigger a redraw.
 */
package com.galrifen.au.player.ui.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.RemoteException
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.AudioCoroutine
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.manager.AudioPlayQueueManager
import com.galrifen.au.player.manager.removeFromPlayQueue
import com.galrifen.au.player.ui.AudioPlayerDetailActivity
import com.galrifen.au.player.ui.adapter.PlayQueueAdapter
import com.galrifen.base.utils.StringUtils
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.dialog.BaseBottomDialog
import com.galrifen.pl.base.utils.ToastUtils
import java.io.File
import java.util.regex.Pattern
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
class PlayQueueDialog(context: Context) : BaseBottomDialog(context) {
    private lateinit var mAdapter: PlayQueueAdapter
    /**
     * Removals drop the same item from this list as from mPlayQueueItems, matched by value, since
     * the two lists may differ in length.
     */
    private val mCacheItems: MutableList<AudioInfoBean> = mutableListOf()

    /**
     * Every adapter position is used directly as an index into this list, so the rows must keep
     * this list's order and size.
     */
    private var mPlayQueueItems: MutableList<AudioInfoBean> = mutableListOf()

    /**
     * Half the value from b.getScreenHeight, truncated by integer division; for example 1920 and
     * 1921 both give 960.
     */
    override fun getHeight(): Int {
        return com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenHeight(context) / 2
    }

    override fun getLayoutId(): Int {
        return R.layout.dd
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val radius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 12.0f).toFloat()
        findViewById<LinearLayout>(R.id.a0t)?.background =
            GradientDrawable().apply {
                setColor(getBackgroundColor())
                shape = GradientDrawable.RECTANGLE
                // Only the top corners are rounded
                cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            }
        // Logged on every initView call, whether or not the queue later loads any items.
        AnalyticsHelper.getInstance().recordEvent("page_view", "page", "music_queue")
        findViewById<SkinColorFilterImageView>(R.id.p0)?.setOnClickListener {
            dismiss()
        }
        // The adapter is built while the list is still empty and is refreshed with
        // notifyDataSetChanged once the coroutine below has filled it.
        mAdapter = PlayQueueAdapter(mPlayQueueItems)
        findViewById<RecyclerView>(R.id.zu)?.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.zu)?.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.p6 -> {
                    AnalyticsHelper.getInstance().recordEvent("music_queue", "act", "remove")
                    // The bean is read before removeAt, so the service call, the cache removal and
                    // the count all refer to the tapped track.
                    val audioInfoBean = mPlayQueueItems[position]
                    try {
                        // When the left side yields null, for instance when playerService is null,
                        // removeFromPlayQueue runs in a new MainScope coroutine instead. A
                        // RemoteException is only printed, and the local list is still updated
                        // below.
                        AudioClientManager.getInstance().playerService?.removeTrack(audioInfoBean)
                            ?: MainScope().launch(
                                block = { removeFromPlayQueue(audioInfoBean) }
                            )
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    mPlayQueueItems.removeAt(position)
                    // The count label is formatted from the a16 string with the new size, so five
                    // items become four after one removal.
                    findViewById<TextView>(R.id.ab1)?.text = String.format(
                        context.getString(R.string.a16),
                        mPlayQueueItems.size
                    )
                    mCacheItems.remove(audioInfoBean)
                    mAdapter.notifyDataSetChanged()
                    // Removing the last track dismisses the dialog. When c.getActivity(context)
                    // returns an AudioPlayerDetailActivity, that activity is finished too.
                    if (mPlayQueueItems.isEmpty()) {
                        if (com.google.android.material.internal.c.getActivity(context) is AudioPlayerDetailActivity) {
                            com.google.android.material.internal.c.getActivity(context)?.finish()
                        }
                        dismiss()
                    }
                }
            }
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            AnalyticsHelper.getInstance().recordEvent("music_queue", "act", "click")
            val item = mPlayQueueItems[position]
            val currentItem = com.google.android.material.internal.c.getAudioClientManager().getCurrentAudioInfo()
            // Tracks are matched by path here, while the scroll below matches by id. Only when the
            // tapped track is the current one and the play state equals 2 is playback left alone
            // and a toast shown.
            val isPlaying = currentItem != null && currentItem.path == item.path &&
                    com.google.android.material.internal.c.getAudioClientManager().getPlayState() == 2
            if (!isPlaying) {
                // Any other tap calls play with the tapped item, including a tap on the current
                // track whose play state is not 2.
                AudioClientManager.getInstance().play(mPlayQueueItems[position], true)
            } else {
                ToastUtils.showResToast(R.string.a07)
            }
        }
        // Runs after all handlers are set, so until it finishes a tap can only reach whatever
        // mPlayQueueItems holds at that moment.
        AudioCoroutine.launchWithLock(EmptyCoroutineContext) {
            val res = AudioPlayQueueManager.getAllPlayQueueItem()
            // A non-empty result replaces both lists. An empty one falls back to the cache, which
            // starts empty for each new instance, so the list then stays empty.
            if (res.isNotEmpty()) {
                mPlayQueueItems.clear()
                mPlayQueueItems.addAll(res)
                mCacheItems.clear()
                mCacheItems.addAll(res)
            } else {
                mPlayQueueItems.clear()
                mPlayQueueItems.addAll(mCacheItems)
            }
            // Drop items whose local file is gone and whose path is not a URL
            val mIterator = mPlayQueueItems.iterator()
            while (mIterator.hasNext()) {
                val audioInfoBean = mIterator.next()
                var path = audioInfoBean.path
                if (path.startsWith("file://")) {
                    path = path.substring(7)
                }
                var localFile: File? = null
                if ("" != path) {
                    val file = File(path)
                    if (file.exists()) {
                        localFile = file
                    }
                }

                // An entry is removed only when its path is non-empty, no file exists there, and
                // the path does not look like letters, then ://, then no whitespace. Empty paths
                // and URL-like paths are kept.
                if (localFile == null && !StringUtils.isEmpty(path) && !Pattern.compile("[a-zA-z]+://[^\\s]*")
                        .matcher(path).matches()
                ) {
                    mIterator.remove()
                }
            }
            // The label is set again after filtering, so the count matches the rows actually
            // shown.
            findViewById<TextView>(R.id.ab1)?.text = String.format(
                context.getString(R.string.a16),
                mPlayQueueItems.size
            )
            mAdapter.notifyDataSetChanged()
            val currentAudioInfo = AudioClientManager.getInstance().getCurrentAudioInfo()
            var position = 0
            // The index is searched in the filtered list. It stays 0 when nothing
            // matches, and the last matching id wins.
            mPlayQueueItems.forEachIndexed { index, audioInfoBean ->
                if (currentAudioInfo != null && audioInfoBean.id == currentAudioInfo.id) {
                    position = index
                }
            }
            // Offset 0 places the current track at the top of the visible list; for example, a
            // current track at index 7 is scrolled to the top.
            val layoutManager = findViewById<RecyclerView>(R.id.zu)?.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
        // The observer is registered only when b.getAppCompatActivity yields an activity, and each
        // play-state event redraws all rows.
        com.didiglobal.booster.instrument.sharedpreferences.io.b.getAppCompatActivity(context)?.let {
            com.google.android.material.internal.c.observePlayState(it) { _, _ ->
                mAdapter.notifyDataSetChanged()
            }
        }
        // Sets the loop icon without a toast when the dialog opens.
        refreshLoopMode()
        findViewById<SkinColorFilterImageView>(R.id.q8)?.setOnClickListener {
            AnalyticsHelper.getInstance().recordEvent("music_queue", "act", "play_mode")
            // The mode is advanced first, so refreshLoopMode reads and announces the new value.
            AudioClientManager.getInstance().cycleLoopMode()
            refreshLoopMode(true)
        }
    }

    // Loop modes: 1 = list loop, 2 = single loop, 3 = random play
    fun refreshLoopMode(showToast: Boolean = false) {
        when (AudioPlayQueueManager.getLoopMode()) {
            2 -> {
                if (showToast) {
                    context?.getString(R.string.a0r)?.let { it1 ->
                        ToastUtils.showToastWithDuration(
                            it1
                        )
                    }
                }
                findViewById<SkinColorFilterImageView>(R.id.q8)?.setImageResource(R.drawable.r2)
            }
            3 -> {
                if (showToast) {
                    context?.getString(R.string.a0q)?.let { it1 ->
                        ToastUtils.showToastWithDuration(
                            it1
                        )
                    }
                }
                findViewById<SkinColorFilterImageView>(R.id.q8)?.setImageResource(R.drawable.qz)
            }
            1 -> {
                if (showToast) {
                    context?.getString(R.string.a0s)?.let { it1 ->
                        ToastUtils.showToastWithDuration(
                            it1
                        )
                    }
                }
                findViewById<SkinColorFilterImageView>(R.id.q8)?.setImageResource(R.drawable.qw)
            }
        }
    }

    companion object {
        @JvmStatic
        fun show(context: Context) {
            val dialog = PlayQueueDialog(context)
            dialog.show()
        }
    }
}
