/*
 * Serves both buttons of TorrentsSearchDialog: type 0 only dismisses it, while type 1 checks the
 * query field and submits it. The target is cast to TorrentsSearchDialog each time it is used, so
 * passing any other object throws a ClassCastException.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.utils.EventTracker

class SearchClickListener(private val type:Int , val target:Any) :View.OnClickListener{
    override fun onClick(v: View?) {
        when(type){
            0 ->(target as TorrentsSearchDialog).dismiss()
            1 ->{
                val query = (target as TorrentsSearchDialog).findViewById<AppCompatEditText>(R.id.jk)
                // Input made only of whitespace counts as empty, so "  " shows the toast and
                // leaves the dialog open.
                if (query.text?.trim().toString().isEmpty()) {
                    ToastUtils.showResToast(R.string.x0)
                } else {
                    EventTracker.getInstance().logEvent("bt_download_action", "click", "google_search")
                    (target as TorrentsSearchDialog).searchListener.invoke((target as TorrentsSearchDialog).findViewById<AppCompatEditText>(R.id.jk).text.toString())
                    (target as TorrentsSearchDialog).dismiss()
                }
            }
        }
    }

}
