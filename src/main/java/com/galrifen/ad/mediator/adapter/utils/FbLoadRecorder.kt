/*
 * Counts listed fb load failures and, once a threshold is reached, stores an end time; until that
 * time isFbLoadSkipped() returns true. Thresholds and skip lengths come from remote config, and
 * the current values persist in AdAdapterPrefs. Each trip halves the next threshold and doubles
 * the next skip length within configured bounds, and a success restores the first values.
 */
package com.galrifen.ad.mediator.adapter.utils

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.feature.base.publish.PublishHostLocator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object FbLoadRecorder {

    @JvmStatic fun recordFbLoadFailure(errorCode: Int) {
        recodeFbLoadFinish(false, errorCode)
    }

    fun recordFbLoadSuccess() {
        recodeFbLoadFinish(true, 0)
    }

    @JvmStatic fun isFbLoadSkipped(): Boolean {
        val skipEndTime = AdAdapterPrefs.getPrefs().getLong("skip_load_fb_end_time", 0L)
        // A 0 stored after a success is always in the past, so it reads as not skipped.
        return skipEndTime > System.currentTimeMillis()
    }

    private fun recodeFbLoadFinish(success: Boolean, errorCode: Int) {
        b.logDebug("recodeFbLoadFinish -> success:$success, code:$errorCode")
        if (success) {
            b.logDebug("clearRecordData")
            // A success clears the failure count, ends any skip window and restores the check
            // count and skip days to their first configured values (defaults 20 and 10).
            AdAdapterPrefs.setFbFailCount(0)
            AdAdapterPrefs.getPrefs().edit().putLong("skip_load_fb_end_time", 0L).apply()
            val failCount = AdAdapterPrefs.getRecgLog().getInt("first_check_count", 20)
            AdAdapterPrefs.getPrefs().edit().putInt("current_check_count", failCount).apply()
            val skipDay = AdAdapterPrefs.getRecgLog().getInt("first_skip_day", 10)
            AdAdapterPrefs.getPrefs().edit().putInt("current_skip_day", skipDay).apply()
        } else {
            // Failures during a skip window are not counted.
            if (isFbLoadSkipped()) {
                b.logDebug("recodeFbLoadFinish -> skipLoadFbAd")
            } else {
                val statErrCodeConfig = AdAdapterPrefs.getRecgLog().getString("err_code_to_stat", "")
                // The configured string is split into whole codes. Only codes listed in it
                // are counted.
                if (statErrCodeConfig.split(Regex("[^0-9-]+")).contains(errorCode.toString())) {
                    val curFailCount = AdAdapterPrefs.getPrefs().getInt("fb_total_fail_count", 0) + 1
                    // Falls back to first_check_count until a trip has stored a current value.
                    val curFailCheckCount = AdAdapterPrefs.getPrefs().getInt("current_check_count",
                        AdAdapterPrefs.getRecgLog().getInt("first_check_count", 20))
                    b.logDebug("recodeFbLoadFinish -> fail:$curFailCount, checkCount:$curFailCheckCount")
                    // With defaults 20, 3, 10 and 120: 20 failures skip 10 days and the next trip
                    // needs 10; then 10 failures skip 20 days and need 5; then 5 skip 40 and need
                    // 3; then 3 skip 80; each later trip skips the capped 120.
                    if (curFailCount >= curFailCheckCount) {
                        // 递减下一次的判定数值
                        val nextFailCheckCount = max(AdAdapterPrefs.getRecgLog().getInt("min_check_count", 3), curFailCheckCount / 2)
                        AdAdapterPrefs.getPrefs().edit().putInt("current_check_count", nextFailCheckCount).apply()
                        // 确定Fb广告禁止加载的时间
                        val curSkipDay = AdAdapterPrefs.getPrefs().getInt("current_skip_day", AdAdapterPrefs.getRecgLog().getInt("first_skip_day", 10))
                        // The 24L keeps the product in Long, because 120 days is 10,368,000,000
                        // ms, which is beyond Int's range.
                        val skipLoadEndTime = System.currentTimeMillis() + curSkipDay * 24L * 60 * 60 * 1000
                        AdAdapterPrefs.getPrefs().edit().putLong("skip_load_fb_end_time", skipLoadEndTime).apply()
                        // 递增下一次跳过的天数
                        val nextSkipDay = min(AdAdapterPrefs.getRecgLog().getInt("max_skip_day", 120), curSkipDay * 2)
                        AdAdapterPrefs.getPrefs().edit().putInt("current_skip_day", nextSkipDay).apply()
                        // 打点统计
                        val objectInfo =
                            "failCount:$curFailCount, checkCount:$curFailCheckCount->$nextFailCheckCount, skipDays:$curSkipDay->$nextSkipDay"
                        b.logDebug("recodeFbLoadFinish -> skipLoadEndTime:" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(
                            Calendar.getInstance().apply {
                                timeInMillis = AdAdapterPrefs.getPrefs().getLong("skip_load_fb_end_time", 0L)
                            }.time
                        ) + ", $objectInfo")
                        // Sent under the name fb_ad_controller, with the summary string as
                        // "object".
                        PublishHostLocator.getHostBuilder("fb_ad_controller")
                            .put("object", objectInfo)
                            .send()
                        // 清除累积失败数 为下一次统计做准备
                        AdAdapterPrefs.setFbFailCount(0)
                    } else {
                        AdAdapterPrefs.setFbFailCount(curFailCount)
                    }
                } else {
                    b.logDebug("recodeFbLoadFinish -> errorCode not need to stat, config: $statErrCodeConfig")
                }
            }
        }
    }
}
