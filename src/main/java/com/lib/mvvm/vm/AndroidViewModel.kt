/*
 * View model base that keeps a Context given at construction.
 */
package com.lib.mvvm.vm

import android.content.Context

open class AndroidViewModel(val context: Context) : BaseViewModel() {
}
