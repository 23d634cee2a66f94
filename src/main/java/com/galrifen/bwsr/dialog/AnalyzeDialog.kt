/*
 * A bottom sheet showing one fixed layout; its lifecycle overrides only call the superclass.
 */
package com.galrifen.bwsr.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.veltetor.videoplaymd.R

class AnalyzeDialog : BottomSheetDialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached here, because the fragment framework adds the returned view to its
        // container itself.
        return inflater.inflate(R.layout.b_, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
