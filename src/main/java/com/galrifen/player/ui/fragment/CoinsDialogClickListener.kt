/*
 * Handles the coin-editing dialog: on the positive button it saves the typed number through
 * CoinManager and shows it on screen.
 */
package com.galrifen.player.ui.fragment

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.veltetor.videoplaymd.R
import com.galrifen.player.coins.manager.CoinManager

class CoinsDialogClickListener(private val fragment: Fragment, private val input: EditText): DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val coins = input.text.toString()
            if (coins.isNullOrEmpty()) {
                return
            }
            // Text that is not an integer, such as "12a", is ignored, so nothing is saved.
            val value = coins.toIntOrNull() ?: return
            CoinManager.setCoins(value)
            // Shows the typed text rather than the parsed value, so "007" saves 7 but displays
            // "007".
            fragment.view!!.findViewById<AppCompatTextView>(R.id.at5).text = coins
        }
    }
}
