package com.galrifen.recg

typealias InitChecker = Preconditions
typealias ConfigChecks = Preconditions
typealias CheckUtils = Preconditions
typealias ConfigPreconditions = Preconditions
typealias RecgChecks = Preconditions
typealias ConfigChecker = Preconditions
typealias Checks = Preconditions
typealias Checker = Preconditions
typealias RecgConfig = RemoteConfig
typealias ConfigCenter = RemoteConfig
typealias RemoteConfigManager = RemoteConfig

/**
 * The init check that callers run before a remote config lookup, under each name they call it by.
 */
object Preconditions {
    fun check(input: Any?, message: String) = ensureValid(input, message)
    fun checkNotNull(input: Any?, message: String) = ensureValid(input, message)
    fun checkState(input: Any?, message: String) = ensureValid(input, message)
    fun checkInit(input: Any?, message: String) = ensureValid(input, message)
    fun checkInitialized(input: Any?, message: String) = ensureValid(input, message)
    fun requireInit(input: Any?, message: String) = ensureValid(input, message)
}
