/*
 * Picks which remotely configured floating promotion the home screen shows, and keeps a
 * per-promotion record of when the user clicked it, closed it or saw its guides; it also handles
 * exit, one-time tips and a status report. loadFloatActive reads the remote list on the IO
 * dispatcher, filters it by date window and stored records, and posts the highest-priority
 * survivor to liveFloatActive. The click, close and guide callbacks then update that promotion's
 * record through putFloatActiveRecord, which rewrites the whole list to fakv.dat. The record list
 * is loaded from that file once and shared under the instance monitor. The constructor subscribes
 * to remote config changes so each change triggers a reload, and onCleared unsubscribes.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.lib.mvvm.vm.AndroidViewModel
import com.veltetor.videoplaymd.R
import com.galrifen.act.publish.PublishListener
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.GsonUtils
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.bean.FloatActive
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.helper.SplashConfig
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.manager.RedeemManager
import com.galrifen.player.ui.dialog.CommonTipDialog
import com.galrifen.player.ui.dialog.RateGuideDialog
import com.galrifen.player.utils.ext.reportAction
import com.galrifen.player.utils.huawei.HuaweiListener
import com.galrifen.player.utils.huawei.HuaweiManager
import com.galrifen.recg.Checks
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.publish.ConfigFunction
import com.galrifen.recg.publish.PublishEventListener
import io.github.prototypez.appjoint.AppJoint
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(context: Context) : AndroidViewModel(context) {
    companion object {
        /**
         * Used both as the function key inside the "app_ui" section and, prefixed with "app_ui",
         * as the key of the update-listener list; both uses must stay in step.
         */
        private const val FLOAT_ACTIVE_KEY = "home_float_actives"
    }

    /**
     * Kept as one instance so that the contains check in init and the remove in onCleared find the
     * same object.
     */
    private val functionUpdateListener: PublishEventListener = object : PublishEventListener {
        override fun onEvent(sectionKey: String, functionKey: String, function: ConfigFunction) {
            loadFloatActive()
        }
    }

    /**
     * Written only through postValue from IO coroutines, so observers receive values on the main
     * thread; null means nothing is shown.
     */
    val liveFloatActive by lazy {
        MutableLiveData<FloatActive>()
    }

    init {
        // Reload the float active whenever its remote config function changes
        val listeners = RemoteConfig.getFunctionUpdateListeners()
        // This key string must match the one built in onCleared, or the listener stays registered
        // after the view model is gone.
        val key = "app_ui" + FLOAT_ACTIVE_KEY
        // getOrPut creates the list on first use, and the contains check keeps one view model from
        // subscribing twice.
        val list = listeners.getOrPut(key) { ArrayList() }
        if (!list.contains(functionUpdateListener)) {
            list.add(functionUpdateListener)
        }
    }

    public override fun onCleared() {
        super.onCleared()
        RemoteConfig.getFunctionUpdateListeners()["app_ui" + FLOAT_ACTIVE_KEY]?.remove(functionUpdateListener)
    }

    /**
     * True once the installed package has been updated after its first install, because the two
     * timestamps are equal only on a fresh install.
     */
    private fun hasPackageUpdate(): Boolean {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val lastModifiedTimestamp = info.lastUpdateTime
        val createTimestamp = info.firstInstallTime
        return lastModifiedTimestamp != createTimestamp
    }

    class FloatActiveRecord(
        @SerializedName("id")
        val id: String,
        @SerializedName("ut")
        var updateTime: Long = System.currentTimeMillis(),
        @SerializedName("ct1")
        var clickTime: Long = 0L,
        @SerializedName("ct2")
        var closeTime: Long = 0L,
        @SerializedName("swg")
        var shownWeakGuide: Boolean = false,
        @SerializedName("ssg")
        var shownStrongGuide: Boolean = false,
    ) {
        /**
         * Compares every field, so two records with the same id but different times are not equal;
         * putFloatActiveRecord depends on this through indexOf.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FloatActiveRecord) return false
            return id == other.id &&
                    updateTime == other.updateTime &&
                    clickTime == other.clickTime &&
                    closeTime == other.closeTime &&
                    shownWeakGuide == other.shownWeakGuide &&
                    shownStrongGuide == other.shownStrongGuide
        }

        /**
         * Combines the same fields as equals with the usual multiply-by-31 scheme, so equal
         * records hash alike.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + updateTime.hashCode()
            result = 31 * result + clickTime.hashCode()
            result = 31 * result + closeTime.hashCode()
            result = 31 * result + (if (shownWeakGuide) 1 else 0)
            result = 31 * result + (if (shownStrongGuide) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "FloatActiveRecord(id=$id, updateTime=$updateTime, clickTime=$clickTime, closeTime=$closeTime, shownWeakGuide=$shownWeakGuide, shownStrongGuide=$shownStrongGuide)"
        }
    }

    private var floatActiveValues: ArrayList<FloatActiveRecord>? = null

    /**
     * Re-entered from the synchronized get and put methods, which is allowed because the monitor
     * is the same instance.
     */
    @Synchronized
    private fun initFloatActiveData() {
        if (floatActiveValues == null) {
            // The empty list is assigned before reading, so a missing or corrupt file leaves an
            // empty list and the read is not retried.
            floatActiveValues = ArrayList<FloatActiveRecord>()
            try {
                val value = File(context.filesDir, "fakv.dat").readText()
                // Records not updated within the last week are dropped
                val values = GsonUtils.parseJsonList(value, FloatActiveRecord::class.java).filter {
                    // The cutoff is 604,800,000 ms; a record with updateTime T survives only while
                    // now is before T + 604,800,000.
                    it.updateTime + 7 * 24 * 3600 * 1000L > System.currentTimeMillis()
                }
                floatActiveValues!!.addAll(values)
            } catch (e: Exception) {
                c.logError("MainViewModel", "error init float active value, e=$e")
            }
        }
    }

    /**
     * Called only from putFloatActiveRecord, so it runs under that method's lock.
     */
    private fun saveFloatActiveData() {
        // An empty or missing list leaves the file as it is rather than writing an empty array.
        if (floatActiveValues.isNullOrEmpty()) {
            return
        }

        try {
            File(context.filesDir, "fakv.dat").writeText(GsonUtils.toJson(floatActiveValues))
        } catch (e: Exception) {
            c.logError("MainViewModel", "error save float active value, e=$e")
        }
    }

    @Synchronized
    fun getFloatActiveRecord(activeId: String): FloatActiveRecord? {
        initFloatActiveData()
        return floatActiveValues!!.firstOrNull {
            it.id == activeId
        }
    }

    @Synchronized
    fun putFloatActiveRecord(value: FloatActiveRecord) {
        initFloatActiveData()

        // A record from getFloatActiveRecord matches itself through the identity check in equals
        // and is replaced in place, while a newly built record usually differs from every stored
        // one and is appended.
        val index = floatActiveValues!!.indexOf(value)
        if (index == -1) {
            floatActiveValues!!.add(value)
        } else {
            floatActiveValues!![index] = value
        }
        saveFloatActiveData()
    }

    /**
     * Runs on the IO dispatcher; a null or empty remote list returns early without posting, so the
     * last posted value remains.
     */
    fun loadFloatActive() {
        viewModelScope.launch(Dispatchers.IO) {
            Checks.checkNotNull(RemoteConfig.context, "please call init method first")
            val type = object : TypeToken<List<FloatActive>>() {}.type
            val floatActives =
                RemoteConfig.getFunction("app_ui", FLOAT_ACTIVE_KEY).getObjectOfType<List<FloatActive>>(
                    "data",
                    type, listOf()
                ) ?: return@launch
            if (floatActives.isEmpty()) {
                return@launch
            }
            if (DevModeUtils.isDevMode()) {
                c.logInfo("MainViewModel", "all float active -> ${floatActives.joinToString()}")
            }
            val currentTimeMillis = System.currentTimeMillis()
            val items = floatActives.filter {
                // A promotion is kept only while now lies between its parsed start and end dates.
                val start = SplashConfig.parseDateToMillis(it.startDate ?: "")
                val end = SplashConfig.parseDateToMillis(it.endDate ?: "")
                if (start > currentTimeMillis || end < currentTimeMillis) {
                    return@filter false
                }

                // Records are keyed by getDisplayName, and every callback below looks them up the
                // same way.
                val record = getFloatActiveRecord(it.getDisplayName())
                val duration = if (it.reappearTime <= 0) {
                    // With no reappear time, the suppression window is Int.MAX_VALUE ms, about
                    // 24.8 days.
                    Int.MAX_VALUE.toLong()
                } else {
                    // Minutes to milliseconds in Long arithmetic, e.g. a reappearTime of 30 gives
                    // 30 * 60 * 1000 = 1,800,000 ms.
                    it.reappearTime * 60 * 1000L
                }
                if (record != null) {
                    // Closing always suppresses the promotion, e.g. closed at T with reappearTime
                    // 10 keeps it hidden until T + 600,000 ms; clicking suppresses it only when
                    // disappearAfterClick is 1.
                    val validAfterClose = record.closeTime > 0 && currentTimeMillis < record.closeTime + duration
                    val validAfterClick = it.disappearAfterClick == 1
                            && record.clickTime > 0
                            && currentTimeMillis < record.clickTime + duration
                    if (validAfterClose || validAfterClick) {
                        return@filter false
                    }
                }
                true
            }
            // maxByOrNull returns the first of several items that share the top priority, so list
            // order settles ties.
            val current = items.maxByOrNull { it.priority }
            if (current != null) {
                if (DevModeUtils.isDevMode()) {
                    c.logInfo("MainViewModel", "current float active -> $current")
                }
                val record = getFloatActiveRecord(current.getDisplayName())
                // The weak guide is offered first, until its record says it has been shown.
                current.shown = current.weakGuide == 1 && (record == null || !record.shownWeakGuide)
                // The strong guide is offered only on a load where the weak guide is not showing,
                // so the two never show together.
                current.clicked = current.strongGuide == 1 && !current.shown && (record == null || !record.shownStrongGuide)
                liveFloatActive.postValue(current)
            } else {
                c.logInfo("MainViewModel", "current float active -> null")
            }
        }
    }

    /**
     * Reads liveFloatActive.value on an IO thread, so it sees the last value already delivered.
     */
    fun onActiveClick() {
        viewModelScope.launch(Dispatchers.IO) {
            liveFloatActive.value?.let {
                val value = getFloatActiveRecord(it.getDisplayName()) ?: FloatActiveRecord(it.getDisplayName())
                value.clickTime = System.currentTimeMillis()
                // Updating updateTime also restarts the seven-day window that decides whether the
                // record survives the next load.
                value.updateTime = System.currentTimeMillis()
                putFloatActiveRecord(value)

                // Only promotions with disappearAfterClick set to 1 are hidden on click.
                if (it.disappearAfterClick == 1) {
                    liveFloatActive.postValue(null)
                }
            }
        }
    }

    /**
     * Unlike a click, a close always hides the promotion and starts the reappear window checked in
     * loadFloatActive.
     */
    fun onActiveClose() {
        viewModelScope.launch(Dispatchers.IO) {
            liveFloatActive.value?.let {
                val value = getFloatActiveRecord(it.getDisplayName()) ?: FloatActiveRecord(it.getDisplayName())
                value.closeTime = System.currentTimeMillis()
                value.updateTime = System.currentTimeMillis()
                putFloatActiveRecord(value)

                liveFloatActive.postValue(null)
            }
        }
    }

    /**
     * Time of the last exit toast; zero means no toast is pending.
     */
    private var mExitTime: Long = 0L

    /**
     * With showToast, a first call shows the toast and returns, and a second call within 2000 ms
     * goes on to exit; without showToast it exits at once.
     */
    fun exit(showToast: Boolean) {
        if (showToast) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                val quit = CommonEnv.getContext().getString(R.string.tip_exit)
                ToastUtils.showToastWithDuration(quit)
                mExitTime = System.currentTimeMillis()
                return
            }
        }

        c.r0(PublishListener::class.java).onStart()
        mExitTime = 0L
        // Throws if QuantumApplication.instance is null; after finishing all activities, the
        // Huawei listener is fetched from AppJoint once and then reused.
        QuantumApplication.instance!!.run {
            ActivityStack.instance.finishAll()
            if (HuaweiManager.listener ==null){
                HuaweiManager.listener = AppJoint.service(HuaweiListener::class.java)
            }
            HuaweiManager.listener?.onPaused(this@run)
        }
    }

    /**
     * Can be true at most once, and only on a fresh install: it needs the remote "ad_tip" flag and
     * no VIP access, and the stored flag is set only when true is returned.
     */
    fun shouldShowAdTip(): Boolean {
        val hasShown = AudioPreferences.getBoolean2("has_show_ad_tip", false)
        var shouldShow = false
        if (!hasPackageUpdate() && !hasShown) {
            Checks.checkNotNull(RemoteConfig.context, "please call init method first")
            shouldShow = RemoteConfig.getFunction("app_ui", "guide").getBoolean("ad_tip", false) &&
                    !BillingManager.instance.hasVipAccess()
        }
        if (shouldShow) {
            AudioPreferences.putBoolean2("has_show_ad_tip", true)
        }
        return shouldShow
    }

    /**
     * True once per version after an update, when the remote switch is on; the stored version code
     * stops a repeat until the code changes.
     */
    fun shouldShowNewVersionTip(): Boolean {
        Checks.checkNotNull(RemoteConfig.context, "please call init method first")
        val enabled = RemoteConfig.getFunction("app_ui", "version_info").getBoolean("switch", false)
        val currentShownTipCode = AudioPreferences.getInt2("version_tip_vc", 0)
        val updateInfoCode = b.getVersionCode(context)
        val shouldShow = enabled && hasPackageUpdate() && currentShownTipCode != updateInfoCode
        if (shouldShow) {
            AudioPreferences.putInt2("version_tip_vc", updateInfoCode)
        }
        return shouldShow
    }

    /**
     * Saves that the weak guide was shown and clears shown on the posted object in place, without
     * posting, so observers are not notified of the change.
     */
    fun onShownWeakGuide() {
        viewModelScope.launch(Dispatchers.IO) {
            liveFloatActive.value?.let {
                val value = getFloatActiveRecord(it.getDisplayName()) ?: FloatActiveRecord(it.getDisplayName())
                value.shownWeakGuide = true
                value.updateTime = System.currentTimeMillis()
                putFloatActiveRecord(value)

                it.shown = false
            }
        }
    }

    /**
     * Same as onShownWeakGuide but for the strong guide, clearing the clicked flag in place.
     */
    fun onShownStrongGuide() {
        viewModelScope.launch(Dispatchers.IO) {
            liveFloatActive.value?.let {
                val value = getFloatActiveRecord(it.getDisplayName()) ?: FloatActiveRecord(it.getDisplayName())
                value.shownStrongGuide = true
                value.updateTime = System.currentTimeMillis()
                putFloatActiveRecord(value)

                it.clicked = false
            }
        }
    }

    /**
     * Collects theme, signing fingerprint, VIP states, first order id and file-access need into
     * one "app_state" report, then compares the fingerprint with the remote "sntinfo" string.
     */
    fun statStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            val currentTheme = SkinManager.getCurrentSkinDisplayName()
            c.logDebug("MainViewModel", "currentTheme $currentTheme")
            var sign: String? = null
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_SIGNATURES
                )
                val signatures = packageInfo.signatures
                val cert = signatures[0].toByteArray()
                // Builds an upper-case, colon-separated SHA-1 hex string of the first signing
                // certificate, e.g. bytes 0x0A and 0xFF give "0A:FF"; single hex digits are padded
                // with a leading zero.
                val md = MessageDigest.getInstance("SHA1")
                val publicKey = md.digest(cert)
                val builder = StringBuilder()
                for (byte in publicKey) {
                    var appendString = Integer.toHexString(0xFF and byte.toInt()).uppercase(Locale.US)
                    if (appendString.length == 1) {
                        builder.append("0")
                    }
                    builder.append(appendString)
                    builder.append(':')
                }
                // Drops the trailing colon added after the last byte.
                sign = builder.deleteCharAt(builder.length - 1).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            val isVip = BillingManager.instance.hasVipAccess().toString()
            val isRVip = BillingManager.instance.isRedeemCodeActive().toString()
            val isRedeemVip = RedeemManager.isActive("popup_play").toString()

            val orderId = BillingManager.activePurchases.firstOrNull()?.orderId
            val needAll = CommonUtils.needsAllFilesAccess().toString()

            "app_state".reportAction(
                "state" to currentTheme,
                "signature" to sign,
                "is_vip" to isVip,
                "is_redeem_code_vip" to isRVip,
                "is_redeem_vip" to isRedeemVip,
                "order_id" to orderId,
                "item_status" to needAll
            )
            Checks.checkNotNull(RemoteConfig.context, "please call init method first")
            val infoStr = RemoteConfig.getFunction("base", "check_info").getString("sntinfo", "")
            // Warn and quit when the signing certificate is not among the configured ones
            if (infoStr.isNotEmpty() && !sign.isNullOrEmpty() && !infoStr.contains(sign)) {
                // The dialog is built and shown on the main dispatcher, because this coroutine
                // runs on IO.
                withContext(Dispatchers.Main) {
                    val dialog = CommonTipDialog(
                        positiveClickCallback = {
                            RateGuideDialog.jumpToGp(context)
                            val activity = b.getFragmentActivity(context)
                            activity?.finish()
                        }, null
                    ).apply {
                        titleText = "Error"
                        contentText =
                            "It is found that the application is not the official version, which may cause security problems, please download it from the Play Store!"
                        positiveText = "OK"
                        // Cannot be dismissed by back or outside touch; its positive button calls
                        // jumpToGp and finishes the activity returned by b.getFragmentActivity.
                        setCancelable(false)
                    }
                    b.showDialog(dialog, context, "app_err")
                }
            }
        }
    }
}
