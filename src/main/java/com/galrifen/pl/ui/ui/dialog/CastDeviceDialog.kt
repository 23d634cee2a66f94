/*
 * Shows a bottom dialog that lists cast devices from the controller CastPluginLoader returns for
 * this context, and connects the device the user taps. initView fills the adapter with the device
 * list and the current connection, then initEvent hooks up the close button and the item taps. The
 * from value, set through setFrom before showing, is passed along with each connect request.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseBottomDialog
import com.galrifen.pl.ui.ui.fragment.CastDeviceListAdapter
import com.galrifen.pl.ui.ui.listener.ItemActionListener
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.tv.model.CastDeviceModel

class CastDeviceDialog(context: Context) : BaseBottomDialog(context) {

    private val mediaRouterListAdapter: CastDeviceListAdapter = CastDeviceListAdapter()

    @JvmField
    var from: String = ""

    override fun getLayoutId(): Int {
        return R.layout.cj
    }

    override fun getHeight(): Int {
        // Integer division halves the value, so 1921 gives 960.
        return b.getScreenHeight(context) / 2
    }

    override fun getBackgroundColor(): Int {
        // The string is parsed as ARGB, so the leading f8 byte is the alpha and the background is
        // nearly opaque.
        return Color.parseColor("#f8292929")
    }

    override fun initView(savedInstanceState: Bundle?) {
        var castDeviceList =
            CastPluginLoader.getCastDeviceController(context).castDeviceList
        // The connected device may be null, as the null check in initEvent shows.
        mediaRouterListAdapter.setData(

            castDeviceList, CastPluginLoader.getCastDeviceController(context)
                .getConnectedDevice()
        )
        var rv_mediarouter = findViewById<RecyclerView>(R.id.zu)
        rv_mediarouter.adapter = mediaRouterListAdapter

    }

    override fun initEvent() {
        findViewById<ImageView>(R.id.oo).setOnClickListener {
            dismiss()
        }
        mediaRouterListAdapter.onItemClickListener = object :
            ItemActionListener<CastDeviceModel> {
            override fun onItemAction(itemView: View, action: Int, bean: CastDeviceModel) {

                var connectDevice =
                    CastPluginLoader.getCastDeviceController(context)
                        .getConnectedDevice()
                // Connect when no device or another device is currently connected
                if (connectDevice == null || connectDevice.id != bean.id) {
                    CastPluginLoader.getCastDeviceController(context)
                        .connectedDevice(bean, true, from)
                }
                // The dialog closes on every tap, even when the tapped device is already
                // connected, in which case nothing is switched.
                dismiss()
            }
        }
    }

    fun setFrom(from: String?):CastDeviceDialog {
        // A null argument becomes an empty string, and returning this lets callers chain the call
        // before showing the dialog.
        this.from = from ?: ""
        return this
    }


}
