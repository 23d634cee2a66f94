package com.galrifen.pl.ui

/** Once storage permission is granted, takes the screenshot and then runs [then]; a refusal does nothing. */
class PermissionGrantedAction(private val wrapper: LocalMediaPlayerWrapper, private val then: Function0<*>) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            wrapper.takeScreenshot()
            then.invoke()
        }
    }
}
