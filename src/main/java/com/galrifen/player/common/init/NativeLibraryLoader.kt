/*
 * Initializes the TinyImage native engine. When initialization reports failure, it gathers the
 * device's ABI details into an event from PublishHostLocator named "tiny_image_error". The event
 * records the VM runtime check, supported ABIs, the failure message, process bitness, whether
 * os.arch mentions 64, whether ClassLoader.findLibrary resolves "art" under lib64, and the
 * resolved path of tiny-image. Each probe catches its own exceptions, so one failing probe still
 * leaves the others in the report. Any Throwable from init itself is logged instead of propagated.
 */
package com.galrifen.player.common.init

import android.content.Context
import android.os.Build
import android.os.Process
import com.euler.engine.TinyImage
import com.veltetor.videoplaymd.dynamicloader.abi.AbiChecker
import com.galrifen.feature.base.publish.PublishHostLocator

object NativeLibraryLoader {
    @JvmStatic
    fun loadLibraries(context: Context) {
        try {
            // The callback returns false whether initialization succeeded or not.
            TinyImage().init(ByteArray(0), object : TinyImage.InitCallback() {
                override fun onInitResult(ok: Boolean, msg: String?, exception: String?): Boolean {
                    if (!ok) {
                        // Report the device's ABI details when the native library fails to load
                        val builder = PublishHostLocator.getHostBuilder("tiny_image_error")
                            .put("VMRuntimeCompat", AbiChecker.checkVmRuntime().toString())
                            .put(
                                "cpu_abis", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // On Lollipop and later, every supported ABI is joined, for
                                    // example "arm64-v8a, armeabi-v7a". Older devices report only
                                    // CPU_ABI and CPU_ABI2.
                                    Build.SUPPORTED_ABIS.joinToString(", ")
                                } else {
                                    "${Build.CPU_ABI}, ${Build.CPU_ABI2}"
                                }
                            )

                        // ext0 is added only when a message is present.
                        msg?.let {
                            builder.put("ext0", it)
                        }

                        // Process.is64Bit exists only from API 23. The let ignores its argument
                        // and just wraps that call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder.put(
                                "ProcessIs64", Build.VERSION.SDK_INT.let { _ ->
                                    Process.is64Bit()
                                }.toString()
                            )
                        }

                        builder.put(
                            "arch_prop",
                            (try {
                                // True when os.arch contains "64", for example "aarch64". A null
                                // property or an exception gives false.
                                System.getProperty("os.arch")?.contains("64") ?: false
                            } catch (e: Exception) {
                                false
                            }).toString()
                        )

                        // findLibrary is protected on ClassLoader, so it is reached by reflection
                        // with isAccessible set. The returned path is tested for "lib64", and a
                        // null path counts as false.
                        builder.put(
                            "findLibrary",
                            (try {
                                (ClassLoader::class.java.getDeclaredMethod(
                                    "findLibrary",
                                    String::class.java
                                ).apply { isAccessible = true }.invoke(
                                    context.classLoader, "art"
                                ) as String?)?.contains("lib64") ?: false
                            } catch (e: Exception) {
                                false
                            }).toString()
                        )

                        // If findLibrary returns null, the String cast throws. The catch then
                        // leaves the "tiny-image" key out of the event.
                        try {
                            val loadLibraryMethod = ClassLoader::class.java.getDeclaredMethod(
                                "findLibrary",
                                String::class.java
                            )
                            loadLibraryMethod.isAccessible = true
                            val any = loadLibraryMethod.invoke(
                                context.classLoader,
                                "tiny-image"
                            )
                            builder.put("tiny-image", any as String)
                        } catch (e: Exception) {
                        }

                        builder.build()
                    }

                    return false
                }
            })
        } catch (e: Throwable) {
            // Catches Throwable rather than Exception, so Errors raised during init are logged
            // too.
            com.didiglobal.booster.instrument.c.logError("LoadLibraryTask", "load library err=${e.message}")
        }
    }
}
