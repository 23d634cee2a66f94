package com.galrifen.pl.base.dialog

import androidx.annotation.MainThread

class DialogManager {

    /**
     * Holds only dialogs whose needAddToDialogManager is true. dismissAll empties it.
     */
    val dialogs = mutableListOf<BaseDialog>()

    /**
     * add a Dialog to DialogManager
     */
    @MainThread
    fun addDialog(baseDialog: BaseDialog){
        // add to dialogs when need to add
        if(baseDialog.needAddToDialogManager){
            dialogs.add(baseDialog)
        }
    }

    /**
     * dismiss all the Dialogs of DialogManager
     */
    @MainThread
    fun dismissAll(){
        dialogs.forEach {
            // A failing customDismiss is swallowed so the remaining dialogs are still dismissed
            // and the list is cleared.
            try {
                it.customDismiss()
            }catch (e: Exception){
            }
        }
        dialogs.clear()
    }

    companion object {

        /**
         * Synchronized lazy: the first access from any thread creates the single instance.
         */
        private val instanceLazy:Lazy<DialogManager> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ){
            DialogManager()
        }
        /**
         * the instance of DialogManager
         */
        val instance:DialogManager get() = instanceLazy.value
        @JvmName("instanceOf") fun getInstance() = instance
    }

}
