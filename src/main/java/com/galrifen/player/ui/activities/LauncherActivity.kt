/*
 * A pass-through activity that forwards any data URI from its launching intent to MainActivity,
 * starts it without a transition animation and finishes itself at once.
 */
package com.galrifen.player.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.veltetor.videoplaymd.R

class LauncherActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a4)

        val launchIntent = Intent(this, MainActivity::class.java)


        if (intent.data != null) {
            launchIntent.data = intent.data
        }

        startActivity(launchIntent)

        overridePendingTransition(0, 0)
        finish()
    }
}
