/*
 * Offers to save the current site as a bookmark through a dialog that is gated by stored
 * preferences and remote config. Callers go through the companion: show checks eligibility and, if
 * it passes, posts a task to TaskExecutor that receives the context, site and callback. The dialog
 * stops itself stacking with the shared sIsShowing flag, which show sets and dismiss clears. The
 * add button records the don't-ask choice and the first-add flags, requests the bookmark and logs.
 * The second button and the back key cancel instead, and every path ends in dismiss, which runs
 * dismissCallBack.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.model.SiteInfo
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.ui.viewmodel.SitesViewModel
import com.galrifen.player.utils.EventTracker
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig

/**
 * from is used only as the from value of the logged events, and siteInfo supplies the name, url
 * and icon for the bookmark request.
 */
class AddSiteGuideDialog(context: Context, var from: String,
    var siteInfo: SiteInfo, var dismissCallBack:(()->Unit)? = null): BaseDialog(context) {

    companion object{
        /**
         * Process-wide flag shared by all instances; while it is true, show() does nothing, so a
         * second dialog cannot appear until the first is dismissed.
         */
        @JvmField
        var sIsShowing: Boolean = false

        @JvmStatic
        fun canShow(now:Long): Boolean {
            return shouldShow(now)
        }

        @JvmStatic
        fun show(context: Context, from: String, siteInfo: SiteInfo, callback:(()->Unit)?): Boolean {
            return showIfEligible(context,from,siteInfo,callback)
        }

        /**
         * Returns false at once if the don't-ask preference is set. Otherwise all three conditions
         * must hold: fewer shows today than max_count_day (default 5), a passing
         * isNetworkAvailable check, and more than interval hours since
         * last_add_site_dialog_show_time. It never increments the count.
         */
        private fun shouldShow(now: Long): Boolean {
            // 首先检查用户是否选择了"不再询问"
            if(AudioPreferences.getBoolean2("don_t_ask_add_site",false)){
                return false
            }



            // 检查时间间隔逻辑

            FileUtils.check(RemoteConfig.initState, "please call init method first")
            // interval is in hours and is converted to milliseconds. For example, 2.0 gives 2 ×
            // 3600 × 1000 = 7,200,000, so a dialog last shown an hour earlier (a gap of 3,600,000)
            // is refused. The default of 0.0 lets any positive gap through.
            val intervalByFrequency = RemoteConfig.instance.getFunctionConfig("app_ui","add_site_guide")
                .getDouble("interval",0.0) * 3600 * 1000
            FileUtils.check(RemoteConfig.initState, "please call init method first")
            val remoteDailyLimit = RemoteConfig.instance.getFunctionConfig("app_ui","add_site_guide")
                .getInt("max_count_day",5)
            val lastShowTime =  AudioPreferences.getLong2("last_add_site_dialog_show_time")
            // On a new day this branch also writes 0 back to the stored count, so the daily limit
            // restarts before the comparison.
            val showCountToday = if (CommonUtils.isSameDayOrNow(lastShowTime)){
                AudioPreferences.getInt2("add_site_dialog_show_count", 0)
            }else{
                AudioPreferences.putInt2("add_site_dialog_show_count",0)
                0
            }

            return showCountToday < remoteDailyLimit && com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(AppGlobals.context)
                    && (now - lastShowTime > intervalByFrequency)


        }

        /**
         * Returns true as soon as the task is posted, so true means the show was scheduled, not
         * that the dialog is already on screen.
         */
        private fun showIfEligible(context: Context, from: String, siteInfo: SiteInfo, callback:(()->Unit)?): Boolean {
            val nowTime = System.currentTimeMillis()
            val count = AudioPreferences.getInt2("add_site_dialog_show_count", 0)

            if (shouldShow(nowTime)) {
                // 延迟显示对话框
                val taskStartTime = System.currentTimeMillis()
                TaskExecutor.postDelayed(
                    2,
                    AddSiteGuideShowTask(
                        context,
                        from,
                        siteInfo, callback,taskStartTime, count
                    ),
                    100
                )

                return true
            }
            return false
        }
    }


   /**
    * Reads the checkbox when called and gives "1" if it is checked, otherwise "0", for the state
    * field of the add and cancel events.
    */
   fun getNotAskState() : String {
        return if (findViewById<AppCompatCheckBox>(R.id.ej).isChecked)
            "1"
        else
            "0"
    }


    /**
     * cancel() also ends up here, so every close path clears the shared flag and lets the next
     * show proceed.
     */
    override fun dismiss() {
        super.dismiss()
        sIsShowing = false
    }

    override fun getLayoutId() = R.layout.cc

    override fun initView(savedInstanceState: Bundle?) {
        val viewModel = SitesViewModel(context)

        // An impression is logged each time the view is initialised, before any button is pressed.
        EventTracker.getInstance().logEventPairs("pirated_website_action", "from", from, "act", "imp")

        // Touching outside does nothing, but the back key still cancels, which fires the cancel
        // listener set below.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        findViewById<TextView>(R.id.abn).apply{
            setText(getContext().getString(R.string.ab))
        }
        findViewById<TextView>(R.id.a8q).apply{
            setText(getContext().getString(R.string.zr))
        }
        findViewById<TextView>(R.id.aad).apply {
            setText(getContext().getString(R.string.a5))
        }
        findViewById<ImageView>(R.id.qz).apply {
            setImageResource(R.drawable.x1)
        }

        findViewById<TextView>(R.id.aad).setOnClickListener {

            // The don't-ask choice is saved only when the box is checked; leaving it unchecked
            // never clears an earlier true value.
            if (findViewById<AppCompatCheckBox>(R.id.ej).isChecked){
                AudioPreferences.putBoolean2("don_t_ask_add_site", true)
            }


            //首次添加盗版站点后展示首页入口
            if(!AudioPreferences.getBoolean2("has_add_site_after_play_video",false)){
                AudioPreferences.putBoolean2("has_add_site_after_play_video", true)
                AudioPreferences.putBoolean2("show_sites_on_video_home", true)
                com.google.android.material.internal.c.get("add_site_after_play_video", String::class.java).post("")
            }

            // The request goes through the SitesViewModel instance created at the start of
            // initView.
            viewModel.requestAddBookmark(siteInfo.name, siteInfo.url, siteInfo.icon)


            EventTracker.getInstance().logEventPairs("pirated_website_action", "from", from, "act", "add", "state", getNotAskState())

            // Uses dismiss rather than cancel, so no cancel event is logged after an add.
            dismiss()
        }
        findViewById<TextView>(R.id.a_u).apply {
            setText(getContext().getString(R.string.ej))
        }
        // Unlike the add button, this path calls cancel, so the cancel listener logs the event
        // with the checkbox state.
        findViewById<TextView>(R.id.a_u).setOnClickListener {
            if (findViewById<AppCompatCheckBox>(R.id.ej).isChecked){
                AudioPreferences.putBoolean2("don_t_ask_add_site", true)
            }
            cancel()
        }
        // Runs for both the second button and the back key, since both of them cancel.
        setOnCancelListener {
            EventTracker.getInstance().logEventPairs("pirated_website_action", "from", from, "act", "cancel", "state", getNotAskState())
        }
        // Set for every close path, so dismissCallBack runs after add, decline or back alike.
        setOnDismissListener {
            dismissCallBack?.invoke()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        EventTracker.getInstance().logEventPairs("rate_guide", "from", from, "act", "close")
    }

    /**
     * The flag is static, so this early return also blocks a different instance while one is
     * showing.
     */
    override fun show() {
        if (sIsShowing) {
            return
        }
        sIsShowing = true
        super.show()
    }
}
