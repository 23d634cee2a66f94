/*
 * A blank splash fragment whose companion keeps a weak reference to the newest instance and a
 * public flag. On the next resume, if the flag is set and a fragment manager exists, the fragment
 * goes back. The flag is cleared on every resume and on create.
 */
package com.galrifen.player.ui.activities

import android.os.Bundle
import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.player.base.BaseFragment
import java.lang.ref.WeakReference

class AdSplashFragment : BaseFragment() {

    companion object {
        var selfRef: WeakReference<AdSplashFragment>? = null
        var finishWhenResume = false
    }

    override fun onTitleRightViewClick(view: View, index: Int) {

    }

    override fun getLayoutId(): Int =
        R.layout.f7

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selfRef = WeakReference(this)
        finishWhenResume = false
    }

    override fun onResume() {
        super.onResume()
        if (finishWhenResume && fragmentManager != null) {
            onBackPressed()
        }
        finishWhenResume = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
