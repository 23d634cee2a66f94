package com.valvatec.base.dialog

import androidx.fragment.app.DialogFragment

/**
 * Common base of the browser's dialogs; each subclass inflates its own layout in onCreateView.
 */
open class BaseDialog : DialogFragment()
