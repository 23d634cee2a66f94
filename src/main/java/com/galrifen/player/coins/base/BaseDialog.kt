/*
 * Base for dialogs that name a layout resource. onCreate inflates the layout on a transparent
 * background, onStart hands the saved state to initView, and show sizes and places the window from
 * overridable width, height and gravity.
 */
package com.galrifen.player.coins.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog

abstract class BaseDialog(context: Context) : AppCompatDialog(context) {

    @get:LayoutRes
    abstract val layoutId: Int
    private var savedInstanceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        // A layoutId of 0 skips inflation here and also skips initView in onStart.
        if (layoutId != 0) {
            setContentView(layoutId)
            window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    override fun onStart() {
        super.onStart()
        if (layoutId != 0) {
            // onStart runs each time the dialog is shown, so initView can run more than once.
            initView(savedInstanceState)
        }
    }

    open fun gravity() = Gravity.CENTER

    open fun getWidth() = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    abstract fun initView(savedInstanceState: Bundle?)

    override fun show() {
        super.show()
        // Runs on every show, so sizes or gravity that an override returns take effect each time
        // the dialog opens.
        window?.setLayout(getWidth(), getHeight())
        window?.setGravity(gravity())
    }

}
