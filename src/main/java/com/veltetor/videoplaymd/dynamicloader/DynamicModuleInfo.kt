/*
 * Mutable holder for a module's version, name and three zip URL and MD5 pairs.
 */
package com.veltetor.videoplaymd.dynamicloader

class DynamicModuleInfo {
    var moduleVersion: Int = 0
    var moduleName: String = ""
    var zipUrl: String = ""
    var zipMd5: String = ""
    var zipUrlV7: String = ""
    var zipMd5V7: String = ""
    var zipUrlV8: String = ""
    var zipMd5V8: String = ""
}
