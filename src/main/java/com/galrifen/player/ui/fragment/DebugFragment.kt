/*
 * Builds a debug screen whose rows read and write override values in AudioPreferences, show
 * diagnostic dialogs and trigger test actions such as a crash, a hang, a remote-config refresh and
 * a dynamic-module uninstall. All wiring happens in initView, which must run after the layout is
 * inflated because every lookup goes through requireView. Small private listener classes share one
 * implementation across rows and choose their branch with an integer type field set at
 * construction. The remote-config viewer reads a cached JSON file, fills two spinners and lets a
 * section choice repopulate the function spinner. Most setting changes end with a toast asking for
 * an app restart.
 */
package com.galrifen.player.ui.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.StrictMode
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import com.applovin.sdk.AppLovinSdk
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.gson.reflect.TypeToken
import com.veltetor.videoplaymd.R
import com.veltetor.videoplaymd.dynamicloader.DynamicInstaller
import com.galrifen.ad.mediator.entity.PlacementListEntity
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.JsonUtils
import com.galrifen.feature.base.host.HostInfo
import com.galrifen.feature.base.publish.ui.loading.PlainLoadingDialog
import com.galrifen.feature.base.publish.ui.loading.LoadingPlaceholder
import com.galrifen.nw.NetworkParams
import com.galrifen.nw.publish.RequestConfig
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.CrashTipsCoroutine
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.ipc.RemoteConfigClient
import kotlin.math.roundToInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.io.File
import java.util.HashMap

class DebugFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.ek
    /**
     * Resolved through requireView on each access, so it throws if read before the view exists or
     * after it is destroyed.
     */
    override val toolbarContainer: ViewGroup get() = requireView().findViewById<FrameLayout>(R.id.l4)
    override fun onTitleRightViewClick(v: View, index: Int) {}

    override fun initView(savedInstanceState: Bundle?) {
        toolBar.setTitle("Debug mode")
        
        // 1. 基础信息展示
        requireView().findViewById<FrameLayout>(R.id.kd).setOnClickListener {
            // The same text is both shown and copied, so both buttons always agree; each public
            // parameter becomes one "key:value" line.
            val builder = StringBuilder()
            for ((k, v) in NetworkParams.getAllPublicParams()) {
                builder.append(k).append(':').append(v).append("\n")
            }
            AlertDialog.Builder(activity)
                .setTitle("Debug info")
                .setMessage(builder.toString())
                .setPositiveButton("ok", NoOpOkListener)
                .setNegativeButton("copy") { _, _ ->
                    activity?.let { act -> b.copyToClipboard(act, builder.toString()) }
                }
                .show()
        }

        // 2. 转场动画开关
        requireView().findViewById<SwitchCompat>(R.id.aqi).apply {
            // Defaults to true when the key was never written; the listener below stores every
            // toggle under the same key.
            isChecked = AudioPreferences.getBoolean2("video_transition_anim", true)
        }.setOnCheckedChangeListener(SwitchPrefListener.transitionAnimInstance)

        // 3. 各种调试操作
        requireView().findViewById<FrameLayout>(R.id.kc).setOnClickListener(DebugActionClickListener(1, this))
        requireView().findViewById<FrameLayout>(R.id.kq).setOnClickListener(CrashTestClickListener.crashInstance)
        requireView().findViewById<FrameLayout>(R.id.ahn).setOnClickListener(CrashTestClickListener.hangInstance)

        // 4. 配置参数修改
        requireView().findViewById<FrameLayout>(R.id.k6).setOnClickListener {
            // Layout ck is inflated fresh on every click, so no view is reattached to a second
            // dialog here.
            val rootView = LayoutInflater.from(activity).inflate(R.layout.ck, null)
            val editText = rootView.findViewById<EditText>(R.id.j0)
            val textView = rootView.findViewById<TextView>(R.id.a5w)
            textView.text = "current bucket id: ${c.r0(RequestConfig::class.java).getRetryCount()} / ${c.r0(RequestConfig::class.java).getPriority()}"
            editText.hint = "0 ~ 99"
            // An unset preference shows -1, the same marker that "use default" writes back.
            editText.setText(AudioPreferences.getInt2("debug_bucket_id", -1).toString())
            
            AlertDialog.Builder(activity)
                .setTitle("Change bucket id (0 ~ 99)")
                .setView(rootView)
                .setNegativeButton("cancel", NoOpBucketCancelListener)
                .setPositiveButton("ok") { _, _ ->
                    val v = editText.text.toString().toIntOrNull() ?: return@setPositiveButton
                    AudioPreferences.putInt2("debug_bucket_id", v)
                    // 通过反射同步修改公共参数中的 bucket
                    val field = NetworkParams::class.java.getDeclaredField("commonParams")
                    field.isAccessible = true
                    val m = field[null] as HashMap<String, String>
                    m["bucket"] = v.toString()
                    tipsToRestart()
                }
                .setNeutralButton("use default") { _, _ ->
                    AudioPreferences.putInt2("debug_bucket_id", -1)
                    tipsToRestart()
                }
                .show()
        }

        requireView().findViewById<FrameLayout>(R.id.ahj).setOnClickListener {
            val rootView = LayoutInflater.from(activity).inflate(R.layout.ck, null)
            val editText = rootView.findViewById<EditText>(R.id.j0)
            val textView = rootView.findViewById<TextView>(R.id.a5w)
            // Shows the host channel next to the stored override so both can be compared before
            // editing.
            textView.text = "current Channel: ${c.r0(HostInfo::class.java).channel}, debug Channel: ${AudioPreferences.getString2("debug_channel")}"
            editText.hint = "input Channel code !!!"
            editText.setText(AudioPreferences.getString2("debug_channel"))
            
            AlertDialog.Builder(activity)
                .setTitle("Change debug Channel")
                .setView(rootView)
                .setNegativeButton("cancel", NoOpChannelCancelListener)
                .setPositiveButton("ok") { _, _ ->
                    AudioPreferences.putString2("debug_channel", editText.text.toString())
                    tipsToRestart()
                }
                .setNeutralButton("use default") { _, _ ->
                    AudioPreferences.remove2("debug_channel")
                    tipsToRestart()
                }
                .show()
        }

        requireView().findViewById<FrameLayout>(R.id.ahk).setOnClickListener {
            val rootView = LayoutInflater.from(activity).inflate(R.layout.ck, null)
            val editText = rootView.findViewById<EditText>(R.id.j0)
            val textView = rootView.findViewById<TextView>(R.id.a5w)
            textView.text = "current country: ${c.r0(HostInfo::class.java).systemInfo}, debug country: ${AudioPreferences.getString2("debug_country")}"
            editText.hint = "input count code !!!"
            editText.setText(AudioPreferences.getString2("debug_country"))
            
            AlertDialog.Builder(activity)
                .setTitle("Change debug country")
                .setView(rootView)
                .setNegativeButton("cancel", NoOpCountryCancelListener)
                .setPositiveButton("ok") { _, _ ->
                    AudioPreferences.putString2("debug_country", editText.text.toString())
                    tipsToRestart()
                }
                .setNeutralButton("use default") { _, _ ->
                    AudioPreferences.remove2("debug_country")
                    tipsToRestart()
                }
                .show()
        }

        // 5. 严格模式
        requireView().findViewById<SwitchCompat>(R.id.a4q).apply {
            // Strict mode is off unless the preference was set to true.
            isChecked = AudioPreferences.getBoolean2("enable_strict_mode", false)
        }.setOnCheckedChangeListener(DebugSwitchListener(1, this))

        // 6. 动态功能模块卸载
        requireView().findViewById<FrameLayout>(R.id.kh).setOnClickListener {
            // Every installed module name is prefixed with "uninstall " for display; the prefix is
            // stripped again before the uninstall call.
            val items = DynamicInstaller.getInstance(requireContext()).installedModules
                .map { "uninstall $it" }
                .toTypedArray()
            
            // With no installed modules a toast is shown and no dialog opens.
            if (items.isEmpty()) {
                ToastUtils.showToastWithDuration("not dynamic feature install")
                return@setOnClickListener
            }

            AlertDialog.Builder(activity)
                .setTitle("Install dynamic feature")
                .setItems(items) { _, which ->
                    DynamicInstaller.getInstance(requireContext()).splitInstallManager.deferredUninstall(listOf(items[which].removePrefix("uninstall ")))
                    ToastUtils.showToastWithDuration(items[which])
                }
                .show()
        }

        // 7. 其他开关
        requireView().findViewById<SwitchCompat>(R.id.a4o).apply {
            isChecked = AudioPreferences.getBoolean2("debug_redeem_code_status", false)
        }.setOnCheckedChangeListener(DebugSwitchListener(0, this))

        requireView().findViewById<SwitchCompat>(R.id.a4n).apply {
            isChecked = AudioPreferences.getBoolean2("disable_play_proxy", false)
        }.setOnCheckedChangeListener(SwitchPrefListener.disableProxyInstance)

        // 8. 远程配置拉取
        requireView().findViewById<FrameLayout>(R.id.kj).setOnClickListener(DebugActionClickListener(0, this))

        // 9. Section 查看
        requireView().findViewById<FrameLayout>(R.id.l1).setOnClickListener {
            val view = View.inflate(context, R.layout.d4, null)
            setupRemoteConfigView(view, requireContext())
            
            // Declared before assignment so the "edit key" lambda can refer back to the same
            // builder and show it again.
            var dialog: AlertDialog.Builder? = null
            dialog = AlertDialog.Builder(activity).setTitle("Show section info")
                .setView(view)
                .setNegativeButton("cancel", NoOpCancelListener)
                .setPositiveButton("ok") { _, _ ->
                    val section = view.findViewById<AppCompatSpinner>(R.id.apz).selectedItem.toString()
                    val functionName = view.findViewById<AppCompatSpinner>(R.id.aj4).selectedItem.toString()
                    // Checks that RemoteConfig is initialized before reading the selected section
                    // and function.
                    FileUtils.checkState(RemoteConfig.initialized, "please call init method first")
                    val map = RemoteConfig.getFunctionConfig(section, functionName).getAll()
                    
                    val builder = StringBuilder()
                    // A null map or one with no entries both end up showing "nothing here!!!".
                    if (map != null) {
                        for ((k, v) in map) {
                            builder.append(k).append(" : ").append(v.readString()).append("\n")
                        }
                    }
                    if (builder.isEmpty()) {
                        builder.append("nothing here!!!")
                    }
                    
                    AlertDialog.Builder(activity)
                        .setTitle("Function info")
                        .setMessage(builder.toString())
                        .setPositiveButton("ok", NoOpFunctionOkListener)
                        .setNegativeButton("edit key") { _, _ ->
                            val parent = view.parent
                            if (parent != null) {
                                (parent as ViewGroup).removeView(view)
                            }
                            dialog?.show()
                        }.show()
                }
            dialog.show()
        }

        // 10. 广告信息
        b.setOnSafeClickListener(requireView().findViewById<FrameLayout>(R.id.ahp), listener = MediatorClickListener(0, this))
        b.setOnSafeClickListener(requireView().findViewById<FrameLayout>(R.id.av9), listener = MediatorClickListener(1, this))

        // 11. 转盘积分
        requireView().findViewById<AppCompatTextView>(R.id.at5).text = CoinManager.coinsCount.toString()
        b.setOnSafeClickListener(requireView().findViewById<FrameLayout>(R.id.amq)) {
            val container = FrameLayout(requireContext())
            val editText = EditText(container.context)
            // The current coin count appears as the hint, and the input is limited to numeric
            // text.
            editText.hint = CoinManager.coinsCount.toString()
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The dimension is truncated to whole pixels and used only for the left and right
            // margins.
            val margin = editText.resources.getDimension(R.dimen.p_).toInt()
            params.setMargins(margin, 0, margin, 0)
            editText.layoutParams = params
            container.addView(editText)

            // One listener object serves both buttons and is given the EditText so it can read the
            // entered value.
            val listener = CoinsDialogClickListener(this, editText)
            AlertDialog.Builder(context)
                .setTitle("turntable credits")
                .setView(container)
                .setPositiveButton(R.string.pr, listener)
                .setNegativeButton(R.string.ej, listener)
                .show()
        }
    }

    /**
     * Uses the app's external files directory, falling back to internal filesDir when that call
     * returns null or throws. It creates the "config" directory if needed but not the file, so
     * callers must check exists().
     */
    private fun getConfigCacheFile(context: Context = requireContext()): File {
        val configDir = File(runCatching { context.getExternalFilesDir(null) }.getOrNull() ?: context.filesDir, "config")
        if (!configDir.exists()) configDir.mkdirs()
        return File(configDir, "remote_local_cache.conf")
    }

    /**
     * A concrete TypeToken subclass keeps the generic type available for Gson at runtime.
     */
    private class PlacementListTypeToken : TypeToken<PlacementListEntity>()

    /**
     * Section names come from the cached JSON, and only top-level keys whose value is a non-empty
     * JSON object are kept. For {"ads":{"a":1},"empty":{},"v":3} the list is ["ads"]. The function
     * spinner starts empty and is filled by SectionSpinnerListener when a section is chosen.
     * sectionList is passed to that listener in the same order as the adapter, so spinner
     * positions map straight to keys.
     */
    fun setupRemoteConfigView(view: View, context: Context) {
        val sectionAdapter = ArrayAdapter<String>(context, R.layout.kk)
        val functionAdapter = ArrayAdapter<String>(context, R.layout.kk)
        val sectionList = mutableListOf<String>()
        var jsonObject: JSONObject? = null
        
        /**
         * A missing cache file leaves jsonObject null, so both spinners stay empty.
         */
        getConfigCacheFile().takeIf { it.exists() }?.readText()?.let {
            jsonObject = JSONObject(it)
        }
        
        jsonObject?.let {
            for (key in it.keys().asSequence().toList()) {
                if (it.optJSONObject(key)?.keys()?.hasNext() == true) {
                    sectionList.add(key)
                }
            }
            sectionAdapter.addAll(sectionList)
        }
        
        view.findViewById<AppCompatSpinner>(R.id.apz).adapter = sectionAdapter
        view.findViewById<AppCompatSpinner>(R.id.aj4).adapter = functionAdapter
        
        view.findViewById<AppCompatSpinner>(R.id.apz).onItemSelectedListener = 
            SectionSpinnerListener(jsonObject, sectionList, functionAdapter)
    }

    fun showMediatorInfo(context: Context) {
        // Reads the stored ad configuration JSON. A parse error is printed and leaves mediaEntity
        // null, which makes the title show "null" and leaves the spinner empty.
        val adInfoJson = SharedPreferencesUtils.getSharedPreferences(context, "ad_sp").getString("ad_config_key", "")
        var mediaEntity: PlacementListEntity? = null
        adInfoJson?.let {
            try {
                mediaEntity = JsonUtils.gson.fromJson(it, PlacementListTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        val spinner = Spinner(context)
        val padding = context.resources.getDimension(R.dimen.o3)
        // Rounds the dimension to whole pixels; vertical padding uses integer halving, so 15 px
        // gives 15 horizontally and 7 vertically.
        val paddingPx = padding.roundToInt()
        spinner.setPadding(paddingPx, paddingPx / 2, paddingPx, paddingPx / 2)
        
        val adapter = ArrayAdapter<String>(context, R.layout.kk)
        mediaEntity?.adPlacements?.map { it.id }?.let {
            adapter.addAll(it)
        }
        spinner.adapter = adapter
        
        AlertDialog.Builder(activity)
            .setTitle("Mediator ver：" + mediaEntity?.versioncode)
            .setView(spinner)
            .setPositiveButton("ok") { _, _ ->
                val selection = spinner.selectedItem.toString()
                mediaEntity?.adPlacements?.first { it.id == selection }?.let { ad ->
                    AlertDialog.Builder(activity)
                        .setTitle(selection)
                        .setMessage(ad.adRequests.joinToString("\n") { req ->
                            "${req.platform}：" + if (req.unitid.length > 20) {
                                req.unitid.take(6) + '…' + req.unitid.takeLast(18)
                            } else req.unitid
                        }).setPositiveButton("ok", null).show()
                }
            }
            .setNegativeButton("cancel", null).show()
    }

    /**
     * Changes made on this screen are only stored, so the toast asks the user to restart the app.
     */
    fun tipsToRestart() {
        ToastUtils.showToastWithDuration("Please restart app!!!")
    }

    /**
     * Two shared instances cover two switches: type 1 stores the transition-animation flag and
     * type 0 stores the play-proxy flag.
     */
    private class SwitchPrefListener(private val type: Int) : CompoundButton.OnCheckedChangeListener {
        companion object {
            val transitionAnimInstance = SwitchPrefListener(1)
            val disableProxyInstance = SwitchPrefListener(0)
        }
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (type != 0) {
                AudioPreferences.putBoolean2("video_transition_anim", isChecked)
            } else {
                AudioPreferences.putBoolean2("disable_play_proxy", isChecked)
            }
        }
    }

    /**
     * Type 1 handles strict mode and type 0 the redeem-code flag. Both persist the new state and
     * then ask for a restart.
     */
    private class DebugSwitchListener(private val type: Int, private val fragment: DebugFragment) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (type != 0) {
                AudioPreferences.putBoolean2("enable_strict_mode", isChecked)
                if (isChecked) b.initStrictMode()
                else {
                    // Turning strict mode off resets the thread policy to permitAll and the VM
                    // policy to an empty builder, so the running process stops applying detections
                    // at once.
                    StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                }
                fragment.tipsToRestart()
            } else {
                AudioPreferences.putBoolean2("debug_redeem_code_status", isChecked)
                fragment.tipsToRestart()
            }
        }
    }

    /**
     * Type 1 runs CrashTipsCoroutine on the IO dispatcher in GlobalScope, so it is not tied to
     * this fragment's lifecycle. Type 0 starts a remote-config refresh and shows a loading dialog.
     */
    private class DebugActionClickListener(private val type: Int, private val fragment: DebugFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            if (type != 0) {
                fragment.activity?.let { act ->
                    GlobalScope.launch(Dispatchers.IO) { CrashTipsCoroutine(act, true).invokeSuspend() }
                    c.logInfo("DebugCrashCatchHandler", "DebugCrashCatchHandler showTips")
                }
            } else {
                val activity = fragment.activity
                // Sets the shared placeholder in CommonUtils.loadingDialog only when none is set
                // yet.
                if (CommonUtils.loadingDialog == null) CommonUtils.loadingDialog = LoadingPlaceholder()
                val loading: Dialog = PlainLoadingDialog(activity)
                val listener = RemoteConfigFetchListener(loading)
                // The fetch listener holds the loading dialog and is added to
                // RemoteConfig.listeners unless an equal one is already registered.
                if (!RemoteConfig.listeners.contains(listener)) RemoteConfig.listeners.add(listener)
                FileUtils.checkState(RemoteConfig.initialized, "please call init method first")
                RemoteConfigClient.notifyConfigChanged()
                FileUtils.checkState(RemoteConfig.initialized, "please call init method first")
                RemoteConfigClient.ensureRemoteProvider()
                // The loading dialog is shown only after both client calls return.
                loading.show()
            }
        }
    }

    /**
     * Click handlers run on the main thread, so type 0 throws there and type 1 sleeps in an
     * endless loop that blocks the UI thread.
     */
    private class CrashTestClickListener(private val type: Int) : View.OnClickListener {
        companion object {
            val crashInstance = CrashTestClickListener(0)
            val hangInstance = CrashTestClickListener(1)
        }
        override fun onClick(v: View) {
            if (type == 0) {
                throw RuntimeException("This is a test crash ...")
            } else {
                while (true) Thread.sleep(1000L)
            }
        }
    }

    /**
     * Implemented as a function type, not View.OnClickListener, so it can be passed as a
     * lambda-style listener. Type 1 opens the AppLovin mediation debugger and type 0 shows the
     * locally stored placement info.
     */
    private class MediatorClickListener(private val type: Int, private val fragment: DebugFragment) : (View) -> Unit {
        override fun invoke(view: View) {
            if (type != 0) {
                AppLovinSdk.getInstance(fragment.context).showMediationDebugger()
            } else {
                fragment.showMediatorInfo(fragment.requireContext())
            }
        }
    }

    /**
     * AlertDialog buttons close the dialog on their own, so these stateless listeners only give
     * each button a non-null handler.
     */
    private object NoOpOkListener : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {} }
    private object NoOpCancelListener : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {} }
    private object NoOpFunctionOkListener : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {} }
    private object NoOpBucketCancelListener : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {} }
    private object NoOpChannelCancelListener : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {} }
    private object NoOpCountryCancelListener : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {} }

    /**
     * Maps the selected position to a section key and refills the function adapter with that
     * section's keys, leaving out "utime". If the JSON is null or the position has no matching
     * object, the adapter keeps its previous contents.
     */
    private class SectionSpinnerListener(private val json: JSONObject?, private val keys: List<String>?, private val adapter: ArrayAdapter<String>) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            json?.let {
                val key = keys?.getOrNull(position)
                it.optJSONObject(key)?.let { obj ->
                    adapter.clear()
                    adapter.addAll(obj.keys().asSequence().filter { k -> k != "utime" }.toList())
                }
            }
        }
        /**
         * Nothing is cleared when the selection goes away, so the function list stays as it was.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
