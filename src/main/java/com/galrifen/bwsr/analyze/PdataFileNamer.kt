package com.galrifen.bwsr.analyze

import android.content.Context
import java.io.File

/**
 * Names the files of the unpacked script data ("pdata" under filesDir, where ExtractResCoroutine unpacks r_res).
 */
object PdataFileNamer {
    /** Decoded script_base, injected before each site script; empty until first loaded. */
    @JvmStatic
    var dataPrefix: String = ""

    @JvmStatic
    fun getDataFile(context: Context, name: String?): File = File(File(context.filesDir, "pdata"), name ?: "")
}
