/*
 * Reports counters to LocalStatistics twice: under the raw action name and under a daily key that
 * embeds the current date. Listeners given to registerCallback are stored by action in a lazily
 * built map, and they are also registered under today's key. The first use of the object runs
 * init, which registers a DateChangeReceiver for minute ticks and clock changes. When a broadcast
 * arrives on a different calendar day from lastCheckTime, the receiver registers every stored
 * listener again under the new day's key. The context used for that registration comes from
 * AppGlobals or, failing that, from reflection whose result is kept in c.application.
 */
package com.galrifen.pl.base.utils

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.localstat.ActionListener
import com.galrifen.localstat.LocalStatistics
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 本地统计辅助
 */
object LocalStatisticsHelper {

    /**
     * MapFactory builds this map on first access. Each list keeps listeners in registration order,
     * and adding the same listener twice stores it twice.
     */
    private val callbacksByAction: Lazy<MutableMap<String, MutableList<ActionListener>>> = lazy(MapFactory)

    /**
     * Set when the object initializes and moved forward only when the receiver detects a new
     * calendar day. Ticks within the same day leave it unchanged.
     */
    private var lastCheckTime: Long = System.currentTimeMillis()

    /**
     * ACTION_TIME_TICK reaches only receivers registered at runtime, which is why this uses
     * registerReceiver. The lazy delegate ensures the registration happens only once.
     */
    val dateChangeReceiver: DateChangeReceiver by lazy {
        DateChangeReceiver().also { receiver ->
            val filter = IntentFilter(Intent.ACTION_TIME_TICK) // 监听时间变化（每分钟）
            filter.addAction(Intent.ACTION_TIME_CHANGED) // 监听系统时间改变
            context.registerReceiver(receiver, filter) // 注册监听器
        }
    }

    /**
     * Prefers AppGlobals.context. Otherwise it resolves the Application through framework methods
     * reached by reflection and reuses it from c.application. The !! throws if every route yields null.
     */
    val context: Context
        get() {
            var ctx: Context? = AppGlobals.context
            if (ctx == null) {
                // 通过反射获取 Application，并缓存结果
                if (c.application == null) {
                    var application: Application? = null
                    try {
                        try {
                            // A null result is turned into an exception so that the catch below
                            // falls back to ActivityThread.currentApplication.
                            application = Class.forName("android.app.AppGlobals")
                                .getMethod("getInitialApplication").invoke(null) as Application?
                            if (application == null) {
                                throw IllegalStateException("Static initialization of Applications must be on main thread.")
                            }
                        } catch (e: Exception) {
                            try {
                                application = Class.forName("android.app.ActivityThread")
                                    .getMethod("currentApplication").invoke(null) as Application?
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } finally {
                        // Runs even when both lookups fail and stores null in that case, so the
                        // next read of context tries the reflection again.
                        c.application = application
                    }
                }
                ctx = c.application
            }
            return ctx!!
        }

    init {
        // 初始化时间变化监听器
        dateChangeReceiver
    }

    fun increment(action: String) {
        LocalStatistics.instance.report(action, 1L)
    }

    /**
     * Adds 1 under the action and 1 under a key of the form action_dd_MMM_yyyy for today.
     */
    fun incrementDaily(action: String) {
        increment(action)
        // 每天统计一次
        LocalStatistics.instance.report(dailyKey(action), 1L)
    }

    /**
     * The same value goes to both keys, so a negative value lowers the all-time total and the
     * daily total alike.
     */
    fun addValue(action: String, value: Long) {
        val statistics = LocalStatistics.instance
        statistics.report(action, value)

        // 每天统计一次
        statistics.report(dailyKey(action), value)
    }

    /**
     * 注册回调
     */
    fun registerCallback(action: String, actionUpdateCallback: ActionListener) {
        // Listeners are kept here as well as in LocalStatistics because the daily key changes each
        // day, and the receiver needs them to register again.
        val map = callbacksByAction.value

        val list = map.getOrPut(action) { mutableListOf() }
        list.add(actionUpdateCallback)

        // The listener is registered only under today's daily key, not under the raw action.
        LocalStatistics.instance.registerCallback(dailyKey(action),actionUpdateCallback)
    }

    class DateChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // ACTION_TIME_CHANGED and ACTION_TIME_TICK are acted on. Daily keys are rebuilt only when the new time
            // falls on another calendar day than lastCheckTime.
            when (intent.action) {
                Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIME_TICK -> {
                    val tag = "LocalStatisticsHelper"
                    c.logInfo(tag, intent.action)
                        // Compares year, month and day in the default time zone. A clock change
                        // within the same day is ignored, but moving the clock back to an earlier
                        // day counts as a change.
                        val now = System.currentTimeMillis()
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = lastCheckTime
                        val year = calendar.get(Calendar.YEAR)
                        val month = calendar.get(Calendar.MONTH)
                        val day = calendar.get(Calendar.DAY_OF_MONTH)
                        calendar.timeInMillis = now
                        val isSameDay = year == calendar.get(Calendar.YEAR) &&
                                month == calendar.get(Calendar.MONTH) &&
                                day == calendar.get(Calendar.DAY_OF_MONTH)
                        if (isSameDay) {
                            // 时间调整没有改变日期
                        } else {
                            c.logInfo(tag, "!isSameDay")
                            // 日期变了，更新注册
                            lastCheckTime = now
                            // Each stored listener is registered under the key that dailyKey
                            // builds from the current date.
                            callbacksByAction.value.forEach { (action, callbacks) ->
                                callbacks.forEach { callback ->
                                    LocalStatistics.instance.registerCallback(dailyKey(action), callback)
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * The English locale keeps the month abbreviation the same in every device language. If
     * formatting throws, date is null and the key ends in "_null".
     */
    fun dailyKey(action: String): String {
        val date = try {
            SimpleDateFormat("dd_MMM_yyyy", Locale.ENGLISH).format(Date())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return action + "_" + date
    }
}
