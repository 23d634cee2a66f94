/*
 * Shows read-only details for one audio file. A Builder collects optional strings, and build()
 * passes the Builder to the constructor, whose init block copies the values into fields. initView
 * then writes each value into its text view only when it is non-empty, so empty values leave the
 * layout's own text in place. A missing format hides both the format value and its tag. A
 * non-empty path also feeds FileMoreInfoView, and tapping its "more" option logs an event with the
 * page value.
 */
package com.galrifen.player.music.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.utils.EventTracker

class AudioInfoDialog @JvmOverloads constructor(
    context: Context,
    builder: Builder,
    themeResId: Int = R.style.InfoDialogStyle
) : BaseDialog(context, themeResId) {
    private val btnOk get() = this.findViewById<android.widget.TextView>(R.id.btnOk)
    private val tvTitle get() = this.findViewById<android.widget.TextView>(R.id.tvTitle)
    private val tvArtist get() = this.findViewById<android.widget.TextView>(R.id.tvArtist)
    private val tvAlbum get() = this.findViewById<android.widget.TextView>(R.id.tvAlbum)
    private val tvPath get() = this.findViewById<android.widget.TextView>(R.id.tvPath)
    private val tvSize get() = this.findViewById<android.widget.TextView>(R.id.tvSize)
    private val tvDate get() = this.findViewById<android.widget.TextView>(R.id.tvDate)
    private val tvFormat get() = this.findViewById<android.widget.TextView>(R.id.tvFormat)
    private val tvFormatTag get() = this.findViewById<android.widget.TextView>(R.id.tvFormatTag)
    private val tvDuration get() = this.findViewById<android.widget.TextView>(R.id.tvDuration)
    private val fileMoreInfoView get() = this.findViewById<com.galrifen.pl.ui.ui.widget.FileMoreInfoView>(R.id.fileMoreInfoView)

    private val mName: String?
    private val mPath: String?
    private val mSize: String?
    private val mDate: String?
    private val mFormat: String?
    private val mAlbum: String?
    private val mArtist: String?
    private val mDuration: String?
    val mPage: String?

    init {
        mName = builder.title
        mPath = builder.path
        mSize = builder.size
        mDate = builder.date
        mFormat = builder.format
        mAlbum = builder.album
        mArtist = builder.artist
        mDuration = builder.duration
        mPage = builder.page
    }

    override fun getLayoutId() = R.layout.dialog_audio_info

    override fun initView(savedInstanceState: Bundle?) {
        btnOk.setOnClickListener { dismiss() }

        if (!TextUtils.isEmpty(mName)) {
            tvTitle.text = mName
        }
        if (!TextUtils.isEmpty(mArtist)) {
            tvArtist.text = mArtist
        }
        if (!TextUtils.isEmpty(mAlbum)) {
            tvAlbum.text = mAlbum
        }
        // Shows the folder by removing the last occurrence of the title from the path. For example,
        // "/music/a.mp3" with title "a.mp3" shows "/music/". Without a title the full path is shown.
        if (!TextUtils.isEmpty(mPath)) {
            // The non-null assertion is safe here because the isEmpty check above has already
            // ruled out null.
            val path = mPath!!
            if (mName != null && path.contains(mName)) {
                val index = path.lastIndexOf(mName)
                tvPath.text = path.removeRange(index, index + mName.length)
            } else {
                tvPath.text = path
            }
        }
        if (!TextUtils.isEmpty(mSize)) {
            tvSize.text = mSize
        }
        if (!TextUtils.isEmpty(mDate)) {
            tvDate.text = mDate

        }
        if (!TextUtils.isEmpty(mFormat)) {
            tvFormat.text = mFormat
        } else {
            // The tag is hidden together with the value so no label is left without its text.
            tvFormat.visibility = View.GONE
            tvFormatTag.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(mDuration)) {
            tvDuration.text = mDuration
        }
        // The same non-empty path guard as above, so the !! below cannot see null.
        if (mPath.isNullOrEmpty().not()) {
            fileMoreInfoView.setFileInfo(mPath!!, R.color.textColorPrimary)
            fileMoreInfoView.setClickMoreListener {
                EventTracker.getInstance().logPageAction("song_list_action",mPage,"file_info_more")
            }
        }
    }

    /**
     * All fields default to null and can be set directly; build() can be called again to make
     * another dialog from the same values.
     */
    class Builder(var context: Context) {
        var title: String? = null
        var path: String? = null
        var size: String? = null
        var date: String? = null
        var format: String? = null
        var album: String? = null
        var artist: String? = null
        var duration: String? = null
        var page: String? = null

        fun build(): AudioInfoDialog {
            return AudioInfoDialog(context, this)
        }

        /**
         * The only setter that returns the Builder, so it can be chained before build().
         */
        fun setPage(page: String):Builder{
            this.page = page
            return this
        }
    }
}
