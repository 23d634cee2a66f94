/*
 * Shows a sort chooser with one radio group for the sort key and one for the order, and hands the
 * chosen pair to listener when the confirm view is tapped. initView logs an open event, then
 * initSelectedStatus loads the current key and order and checks the matching buttons: mType 0
 * reads the video preferences, 2 reads videoPlaylist, and any other value reads the audio
 * preferences. While the dialog is open, mSelectedType follows the key group so that
 * changeOrderText can relabel the two order buttons. On confirm, getCurSortRuler reads both
 * groups, saves them unless videoPlaylist is set, logs the choice and returns the pair.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.Playlist
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.utils.EventTracker

/**
 * mType picks where the initial state comes from; listener receives a sort key constant and
 * whether the order is descending.
 */
class SortDialog(
    context: Context,
    private var mType: Int = 0,
    private val from: String,
    var videoPlaylist: Playlist? = null,
    var listener: (Int, Boolean) -> Unit
) : BaseDialog(context){
    /**
     * DATE, NAME, SIZE and LENGTH are the key values stored in preferences and passed to listener;
     * DESCEND and ASCEND are the order flags.
     */
    companion object {
        const val NAME = 1
        const val SIZE = 2
        const val LENGTH = 3
        const val DATE = 0
        const val DESCEND = true
        const val ASCEND = false
    }

    var mSelectedType = DATE

    private var mIsDesc = DESCEND
    private fun initSelectedStatus() {
        if (mType == 0) {
            mSelectedType = AudioPreferences.getInt2("video_sort_type", DATE)
            mIsDesc = AudioPreferences.getBoolean2(
                "video_sort_desc",
                DESCEND
            )
        } else if (mType == 2) {
            // map the playlist's stored sort type to the dialog's selection
            mSelectedType = videoPlaylist?.sortType?.let {
                // Stored values 1 and 2 swap here: a playlist sortType of 2 selects NAME (1) and 1
                // selects SIZE (2), while 4 and 5 pass through unchanged; a null playlist or
                // sortType gives DATE.
                when (it) {
                    2 -> NAME
                    1 -> SIZE
                    3 -> LENGTH
                    4 -> 4
                    5 -> 5
                    else -> DATE
                }
            } ?: 0
            mIsDesc = videoPlaylist?.isDesc ?: DESCEND
        } else {
            mSelectedType = AudioPreferences.getInt2("audio_sort_type", DATE)
            mIsDesc = AudioPreferences.getBoolean2(
                "audio_sort_desc",
                DESCEND
            )
        }
        // Keys with no button of their own, such as 4 or 5 from a playlist, check the DATE button
        // while mSelectedType keeps its value.
        when (mSelectedType) {
            DATE -> findViewById<AppCompatRadioButton>(R.id.z_)
            NAME -> findViewById<AppCompatRadioButton>(R.id.zd)
            SIZE -> findViewById<AppCompatRadioButton>(R.id.zh)
            LENGTH -> findViewById<AppCompatRadioButton>(R.id.zc)
            else -> findViewById<AppCompatRadioButton>(R.id.z_)
        }.isChecked = true

        // For NAME the stored flag is shown inverted, so a saved name sort with isDesc false
        // checks R.id.ze; getCurSortRuler flips it back before saving, so the round trip keeps the
        // stored value.
        if (mSelectedType == NAME) {
            mIsDesc = !mIsDesc
        }
        if (mIsDesc) {
            findViewById<AppCompatRadioButton>(R.id.ze)
        } else {
            findViewById<AppCompatRadioButton>(R.id.zf)
        }.isChecked = true
        changeOrderText()
    }

    /**
     * Any mSelectedType other than NAME, LENGTH or SIZE gets the DATE labels.
     */
    fun changeOrderText() {
        var leftText: String?
        var rightText: String?
        when (mSelectedType) {
            NAME -> {
                leftText = context.getString(R.string.b)
                rightText = context.getString(R.string.a5t)
            }
            LENGTH -> {
                leftText = context.getString(R.string.m1)
                rightText = context.getString(R.string.y2)
            }
            SIZE -> {
                leftText = context.getString(R.string.ch)
                rightText = context.getString(R.string.yf)
            }
            else -> {
                leftText = context.getString(R.string.o_)
                rightText = context.getString(R.string.pt)
            }
        }
        findViewById<AppCompatRadioButton>(R.id.ze).text = leftText
        findViewById<AppCompatRadioButton>(R.id.zf).text = rightText
    }

    fun getCurSortRuler(): Pair<Int, Boolean> {
        val sortTypeKey = if (mType == 0) "video_sort_type" else "audio_sort_type"
        val curType = when (findViewById<RadioGroup>(R.id.a0f).checkedRadioButtonId) {
            R.id.zc -> LENGTH
            R.id.zd -> NAME
            R.id.zh -> SIZE
            else -> DATE
        }
        val typeName = when (curType) {
            NAME -> "name"
            LENGTH -> "length"
            SIZE -> "size"
            else -> "date"
        }
        val sortDescKey = if (mType == 0) "video_sort_desc" else "audio_sort_desc"
        var isDesc = false
        var descName = "0"
        // descName is logged from the button choice before the NAME flip: "1" for R.id.zf and "0"
        // otherwise; isDesc stays false if neither button is checked.
        when (findViewById<RadioGroup>(R.id.a0e).checkedRadioButtonId) {
            R.id.ze -> isDesc = DESCEND
            R.id.zf -> {
                isDesc = ASCEND
                descName = "1"
            }
        }
        if (curType == NAME) {
            isDesc = !isDesc
        }
        // Playlist sorts are not written to preferences here; the returned pair is their only
        // output.
        if (videoPlaylist == null){
            AudioPreferences.putInt2(sortTypeKey, curType)
            AudioPreferences.putBoolean2(sortDescKey, isDesc)
        }

        EventTracker.getInstance().logEventPairs(
            "sort_by_action",
            "act",
            "$typeName",
            "state",
            descName,
            "from",
            from
        )
        return Pair(curType, isDesc)
    }

    override fun getLayoutId(): Int = R.layout.dq

    override fun initView(bundle: Bundle?) {
        EventTracker.getInstance().logEventPairs("sort_by_action", "act", "click", "from", from)
        initSelectedStatus()

        findViewById<TextView>(R.id.a8g).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.a_z).setOnClickListener {
            dismiss()
            getCurSortRuler().run {
                listener(first, second)
            }
        }

        // Keeps mSelectedType in step with the key group so the order labels change at once; an
        // unknown id leaves it as it was.
        findViewById<RadioGroup>(R.id.a0f)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    when (checkedId) {
                        R.id.z_ -> mSelectedType = DATE
                        R.id.zd -> mSelectedType = NAME
                        R.id.zh -> mSelectedType = SIZE
                        R.id.zc -> mSelectedType = LENGTH
                        else -> {
                        }
                    }
                    changeOrderText()
                }
            })
    }
}
