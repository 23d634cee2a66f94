/*
 * Tells the user a conversion has finished and offers to play the result. One button only closes
 * the dialog. The other looks up audioPath as an AudioInfo on the IO dispatcher and opens the
 * music player with it. That lookup needs an AppCompatActivity, because it runs in the activity's
 * lifecycleScope.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.skin.content.res.getSkinColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Mp3ConvertFinishDialog(
    context: Context,
    var audioPath: String
) :
    BaseDialog(context) {

    override fun getBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.d7
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<TextView>(R.id.a_u).setOnClickListener {
            dismiss()
        }

        // The close button is drawn as an outline: primary skin color for the text and a 1 dp
        // stroke over a transparent fill. The play button below gets a filled background in the
        // same color.
        findViewById<TextView>(R.id.a_u).setTextColor(
            context.getSkinColor(
                R.color.colorPrimary
            )
        )
        findViewById<TextView>(R.id.a_u).text = context.getString(R.string.ko)
        findViewById<TextView>(R.id.a_u).background = DrawableUtils.createRippleBackground(
            b.dpToPx(4),
            color = Color.TRANSPARENT,
            strokeWidth = b.dpToPx(1),
            strokeColor = context.getSkinColor(R.color.colorPrimary)
        )

        findViewById<TextView>(R.id.aco).text = context.getString(R.string.vq)
        findViewById<TextView>(R.id.acd).text = context.getString(R.string.fx)
        findViewById<TextView>(R.id.aad).text = context.getString(R.string.qv)
        findViewById<TextView>(R.id.aad).background = DrawableUtils.createRippleBackground(
            b.dpToPx(4),
            color = context.getSkinColor(R.color.colorPrimary)
        )
        findViewById<TextView>(R.id.aad).setOnClickListener {
            // If the result is not an AppCompatActivity, nothing is launched and the tap only
            // closes the dialog.
            val activity = b.getActivity(context)
            if (activity is AppCompatActivity) {
                // The lookup runs in the activity's scope rather than the dialog's, so the dismiss
                // below can run at once without stopping it.
                activity.lifecycleScope.launch {
                    var audio: AudioInfo? = withContext(Dispatchers.IO) {
                        AudioDataManager.queryOrAddAudioByPath(audioPath)
                    }
                    // A null result means no audio was found or added for the path, and the player
                    // is not opened.
                    audio?.let {
                        CommonUtils.startMusicPlayer(
                            activity,
                            UIAudioRepository.instance.toUIAudioInfo(audio),
                            "succ_dialog"
                        )
                    }
                }
            }
            dismiss()
        }
    }
}
