/*
 * Lets the user choose one of three screen orientation modes, each a row that marks its image view
 * as checked. initView draws the current marks with switchType, then wires each row to
 * OrientationClickListener with type 0, 1 or 2. That listener stores the choice, calls switchType
 * again and then calls delayDissmiss. switchType reads the mode field of
 * c.r0(PublishPanel::class.java), and setCheck applies a single checked or unchecked image.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.ui.publish.PublishPanel

class VideoOrientationDialog(context: Context) :
    BaseDialog(context){

    override fun getLayoutId(): Int = R.layout.dn

    private fun initLayout(){
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        switchType()
        findViewById<RelativeLayout>(R.id.zl).setOnClickListener(OrientationClickListener(0,this))
        findViewById<RelativeLayout>(R.id.zn).setOnClickListener(OrientationClickListener(1,this))
        findViewById<RelativeLayout>(R.id.zm).setOnClickListener(OrientationClickListener(2,this))
    }

    fun delayDissmiss() {
        // Closing after 100 ms through TaskExecutor lets the updated checkmark show before the
        // dialog goes.
        TaskExecutor.executeDelayed(2, Runnable {
            dismiss()
        }, 100)
    }


    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.qh)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initLayout()
    }

    fun switchType(){
        // Modes 0 and 1 fall through to clear the third mark below. Mode 2 clears the first two
        // marks and returns. Any other mode returns and leaves every mark as it was.
        when(c.r0(PublishPanel::class.java).mode){
            0 -> {
                setCheck(true, findViewById<SkinColorPrimaryImageView>(R.id.l_))
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.lb))
            }
            1 -> {
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.l_))
                setCheck(true, findViewById<SkinColorPrimaryImageView>(R.id.lb))
            }
            2 ->{
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.l_))
                setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.lb))
                setCheck(true, findViewById<SkinColorPrimaryImageView>(R.id.la))
                return
            }
            else -> return
        }
        setCheck(false, findViewById<SkinColorPrimaryImageView>(R.id.la))
    }

    fun setCheck(boolean: Boolean, imageView: ImageView) {
        if (boolean) {
            imageView.isSelected = true
            imageView.setImageResource(R.drawable.tk)
        } else {
            imageView.isSelected = false
            imageView.setImageResource(R.drawable.tn)
        }
    }
}
