/*
 * Binds OSubtitle items to rows showing the file name, the language and a size such as
 * "English/2kb". curSelectPosition picks which row gets the selected icon. getFileSize scales
 * bytes by decimal steps of 1000 and prints whole numbers only.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.subt.model.OSubtitle
import java.text.DecimalFormat

class SubtitleAdapter(var curSelectPosition: Int, data: List<OSubtitle>) :
    BaseQuickAdapter<OSubtitle, BaseViewHolder>(R.layout.b1,data) {

    override fun convert(holder: BaseViewHolder?, item: OSubtitle?) {
        holder?.let {
            it.setImageResource(R.id.qm,
                if (it.adapterPosition == curSelectPosition) R.drawable.a0d else R.drawable.tn
            )
            val subLanguage = item?.subFileName ?: ""
            val softName = item?.languageName
            // Stays "/0kb" if reading or converting subSize throws, because the catch leaves the
            // default unchanged.
            var fileSizeStr = "/0kb"
            try {
                fileSizeStr =
                    "/${getFileSize(item?.subSize?.toLong() ?: 0)}"
            } catch (e: Exception) {
            }
            it.getView<TextView>(R.id.abd).text = subLanguage
            it.getView<TextView>(R.id.a94).text = "$softName$fileSizeStr"
        }
    }

    /**
     * 单位b转换成kb
     */
    private val SIZE_KB = 1000L

    /**
     * MB
     */
    private val SIZE_MB = SIZE_KB * 1000

    /**
     * GB
     */
    private val SIZE_GB = SIZE_MB * 1000

    /**
     * single unit
     */
    private val UNIT_B = "b"

    private val UNIT_KB = "kb"

    private val UNIT_MB = "mb"

    private val UNIT_GB = "gb"

    /**
     * 格式化
     */
    private val FORMAT_PATTERN = "#"

    /**
     * divide
     * @param num1 numerator
     * @param num2 denominator
     * @return divide result
     */
    private fun executeDivide(num1: Long, num2: Long): String {
        // The "#" pattern prints no decimals and rounds half-even by default, e.g. 2500 / 1000 =
        // 2.5 gives "2".
        val formater = DecimalFormat(FORMAT_PATTERN)
        return formater.format(num1.toDouble() / num2.toDouble())
    }

    /**
     * Picks the largest unit the size reaches, e.g. 1500000 gives "2mb" and 999 gives "999b".
     * Bytes are printed unrounded, and zero or negative sizes also land in the byte branch.
     */
    fun getFileSize(fileSize: Long): String {
        var sizeStr = ""
        var unit = ""
        if (fileSize >= SIZE_GB) {
            sizeStr = executeDivide(fileSize, SIZE_GB)
            unit = UNIT_GB
        } else if (fileSize >= SIZE_MB) {
            sizeStr = executeDivide(fileSize, SIZE_MB)
            unit = UNIT_MB
        } else if (fileSize >= SIZE_KB) {
            sizeStr = executeDivide(fileSize, SIZE_KB)
            unit = UNIT_KB
        } else {
            return "" + fileSize + UNIT_B
        }
        return "$sizeStr$unit"
    }
}
