/*
 * Shows a list of strings in a dialog that takes the anchor view's width and is placed at the
 * anchor's screen position. initView gives the list a black, white-outlined, rounded background
 * and fills it from mData. A click closes the dialog before reporting the chosen position. When
 * fullScreen is true, onCreate removes the dim behind the window on KitKat and later.
 */
package com.galrifen.pl.base.equalizer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog

class ReverbDialog constructor(context: Context,
                               private var mAnchorView: View,
                               private var mData: Array<String>,
                               var fullScreen: Boolean = true) :BaseDialog(context, R.style.t_){

    private lateinit var mReverbPopupAdapter: ReverbPopupAdapter
    /**
     * Receives the clicked index in mData.
     */
    var onItemClickListener:((Int)-> Unit)? = null

    override fun getWidth(): Int {
        // If the anchor has not been laid out yet, this is 0.
        return mAnchorView.width
    }

    override fun getLayoutId(): Int {
        return R.layout.ji
    }

    /**
     * Checks isShowing first, so calling this on a hidden dialog does nothing.
     */
    fun hideWindow(){
        if(isShowing){
            dismiss()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The !! throws if the layout lacks this view.
        val recyclerView = findViewById<RecyclerView>(R.id.zu)!!
        val radius = b.dpToPx(context, 4.0f)
        val strokeWidth = b.dpToPx(context, 1.0f)
        val strokeColor = Color.WHITE
        val drawable = GradientDrawable()
        drawable.setColor(Color.BLACK)
        drawable.shape = GradientDrawable.RECTANGLE

        if(radius != 0){
            drawable.cornerRadius = radius.toFloat()
        }

        if(strokeWidth != 0){
            drawable.setStroke(strokeWidth,strokeColor)
        }
        recyclerView.background = drawable

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL,false)
        recyclerView.layoutManager = layoutManager

        mReverbPopupAdapter = ReverbPopupAdapter()
        recyclerView.adapter = mReverbPopupAdapter

        mReverbPopupAdapter.setNewData(mData.toMutableList())

        // Closes before invoking the callback, so the callback runs with the dialog already gone.
        mReverbPopupAdapter.setOnItemClickListener { _, _, position ->
            hideWindow()
            onItemClickListener?.invoke(position)
        }

        //窗口的位置更新
        val lp = window!!.attributes
        // getLocationOnScreen fills in the anchor's top-left corner. With LEFT|TOP gravity, lp.x
        // and lp.y are offsets from the top-left, so an anchor at (40, 300) puts the dialog's
        // corner at (40, 300), over the anchor.
        val location = intArrayOf(0, 0)
        mAnchorView.getLocationOnScreen(location)
        lp.gravity = Gravity.LEFT or Gravity.TOP
        lp.x = location[0]
        lp.y = location[1]
        window!!.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both conditions must hold; with fullScreen false the dim flag is left as the theme sets
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && fullScreen) {
            val activityWindow = this.window
            if (activityWindow != null) {
                val attributes = activityWindow.attributes
                if (attributes != null) {
                    activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
            }
        }
    }
}
