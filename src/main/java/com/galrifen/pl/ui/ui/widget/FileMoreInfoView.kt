package com.galrifen.pl.ui.ui.widget

import android.content.Context
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veltetor.videoplaymd.R

/**
 * A "More info" link under a file's details: a click shows what MediaMetadataRetriever reads from the file
 * (format, resolution, bitrate) and tells the click listener.
 */
class FileMoreInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val moreView = TextView(context)
    private val infoView = TextView(context)
    private var path: String? = null
    private var clickMoreListener: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        moreView.setText(R.string.file_more_info)
        infoView.visibility = GONE
        addView(moreView)
        addView(infoView)
        moreView.setOnClickListener {
            clickMoreListener?.invoke()
            infoView.text = readInfo(path ?: return@setOnClickListener)
            moreView.visibility = GONE
            infoView.visibility = VISIBLE
        }
    }

    fun setFileInfo(path: String, textColorRes: Int) {
        this.path = path
        val color = ContextCompat.getColor(context, textColorRes)
        moreView.setTextColor(color)
        infoView.setTextColor(color)
    }

    fun setClickMoreListener(listener: () -> Unit) {
        clickMoreListener = listener
    }

    private fun readInfo(path: String): String {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            listOf(
                "Format" to retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
                "Resolution" to retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    ?.let { "$it x ${retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)}" },
                "Bitrate" to retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.let { "${it.toLong() / 1000} kbps" },
            ).filter { it.second != null }.joinToString("\n") { "${it.first}: ${it.second}" }
        } catch (e: Exception) {
            e.toString()
        } finally {
            try { retriever.release() } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
