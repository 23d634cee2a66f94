/*
 * Dialog created with the R.style.tt theme and no extra setup in onCreate.
 */
package com.galrifen.player.ui.activities

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.veltetor.videoplaymd.R

class SplashDialog(context: Context) : Dialog(context, R.style.tt) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
