package com.galrifen.pl.ui.guide

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.ui.newUserGuideTimes
import com.galrifen.pl.ui.publish.PublishPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Last screen of the new-user guide. Both buttons dismiss the dialog and log the choice with the
 * guide count.
 */
class GuideFinishDialog(context: Context, from: String) : BaseDialog(context) {
    var from = from

    override fun getLayoutId(): Int = R.layout.jp

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.a_0).setOnClickListener {
            dismiss()
            PublishHostLocator
                .getHostBuilder("new_user_guide")
                .put("from", from)
                .put("page", "congratulations")
                .put("act", "got_it")
                .setMode(newUserGuideTimes)
            Unit
        }
        val publishService = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
        // The review row shows only when the publish panel lookup succeeds and reports ready. A
        // null result counts as not ready.
        findViewById<LinearLayout>(R.id.tq).visibility = if (publishService?.isDismissed() == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<LinearLayout>(R.id.tq).setOnClickListener {
            dismiss()
            // Looked up again at click time. The row is clickable only when visible, which needed
            // a non-null, ready service at setup.
            val publishPanel = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
            publishPanel.showToast(context, "player_guide")
            // Set after dismiss, so it can be read once the dialog has closed.
            isRateUs = true
            PublishHostLocator
                .getHostBuilder("new_user_guide")
                .put("from", from)
                .put("page", "congratulations")
                .put("act", "good_review")
                .setMode(newUserGuideTimes)
            Unit
        }

        // Marks the guide finished when the views are set up, not when a button is pressed.
        GlobalScope.launch(Dispatchers.Main) {
            GuideManager.finishGuide()
        }
    }

    var isRateUs = false

    override fun getBackgroundColor(): Int {
        return context.resources.getColor(R.color.hn)
    }

    override fun getWidth(): Int = context.resources.getDimensionPixelOffset(R.dimen.re)
}
