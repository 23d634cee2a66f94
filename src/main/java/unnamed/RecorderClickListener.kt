package unnamed

import android.view.View
import android.widget.RadioGroup
import com.galrifen.pl.ui.controller.views.VideoClipperView
import com.galrifen.pl.ui.controller.views.VideoRepeatView
import com.veltetor.videoplaymd.R

/** The recorder panel's buttons: kind 0 cancels, kind 1 records the picked range (type 0 video, 1 GIF) and keeps the recording state. */
class RecorderClickListener(private val kind: Int, private val target: VideoRepeatView) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 1) {
            val clipper = target.findViewById<VideoClipperView>(R.id.ad5)
            val type = if (target.findViewById<RadioGroup>(R.id.a0d).checkedRadioButtonId == R.id.zi) 0 else 1
            target.recordStartCallback?.invoke(type, clipper.startDuration, clipper.endDuration)
        }
        target.exit(kind)
    }
}
