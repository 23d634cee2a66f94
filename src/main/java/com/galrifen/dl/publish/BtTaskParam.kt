package com.galrifen.dl.publish

/**
 * The constructor is private, so instances can only be created from code inside this class.
 */
class BtTaskParam private constructor(
        val taskKey: String,
        downloadUrl: DownloadUrl,
        fileDir: String,
        fileName: String,
        source: Any,
        extInfo: String,
        referrer: String,
        val checkBtFiles: List<BtFile>) :
        TaskParam(downloadUrl, fileDir, fileName, source, extInfo, referrer) {

    /**
     * Appends the base TaskParam string so one log line shows every field.
     */
    override fun toString(): String {
        return "BtTaskParam(taskKey='$taskKey', checkBtFiles=$checkBtFiles, baseTaskParam=${super.toString()})"
    }

    class BtTaskParamBuilder(
            private val taskKey: String,
            downloadUrl: DownloadUrl) : TaskParamBuilder(downloadUrl) {
        var btFiles: List<BtFile>? = null

        /** Positional: params fills TaskParam.extInfo and source TaskParam.source, as the constructor passes them on. */
        fun build(): BtTaskParam {
            ensureDir()
            return BtTaskParam(taskKey, downloadUrl, fileDir!!, fileName ?: "", params ?: HashMap<String, String>(), source ?: "", referrer ?: "", btFiles ?: emptyList())
        }
    }
}
