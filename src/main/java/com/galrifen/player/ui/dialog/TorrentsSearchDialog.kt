/*
 * Search input dialog whose two buttons are wired through SearchClickListener: one cancels, and
 * the other passes a non-blank query to searchListener and closes. When it is created, it logs an
 * impression event. After 200 ms it focuses the edit text and opens the soft keyboard.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.veltetor.videoplaymd.R
import com.galrifen.player.utils.EventTracker
import com.galrifen.pl.base.dialog.BaseDialog

class TorrentsSearchDialog(context:Context,val searchListener:(String)-> Unit) : BaseDialog(context){
    override fun getLayoutId(): Int {
        return R.layout.dx
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<TextView>(R.id.a8g).setOnClickListener(SearchClickListener(0,this))
        findViewById<TextView>(R.id.aap).setOnClickListener(SearchClickListener(1,this))
    }


    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance().logEvent("bt_download_action", "imp", "search_imp")
        // The delay gives the edit text time to be attached and shown before focus is requested,
        // since showSoftInput acts on the view that has focus.
        findViewById<AppCompatEditText>(R.id.jk).postDelayed(object : Runnable {
            override fun run() {
                findViewById<AppCompatEditText>(R.id.jk).requestFocus()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findViewById<AppCompatEditText>(R.id.jk), 0)
            }
        }, 200);
    }

}
