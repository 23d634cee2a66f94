/*
 * Hosts a single launch of an activity for its result. onCreate registers a StartActivityForResult
 * launcher wired to the given callback, and onCreateView launches the stored intent once that
 * launcher exists. A fragment built without both an intent and a callback never registers a
 * launcher, so nothing is launched.
 */
package com.galrifen.extfile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

class PermissionRequestFragment(
    private val intent: Intent? = null,
    private val callback: ActivityResultCallback<ActivityResult>? = null
) : Fragment() {
    /**
     * Set only in onCreate when both constructor arguments are present, which is why onCreateView
     * checks isInitialized before use.
     */
    lateinit var launcher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an intent or callback there is nothing to request, so the fragment removes itself
        if (intent == null || callback == null) {
            requireActivity().supportFragmentManager.apply {
                beginTransaction().remove(this@PermissionRequestFragment).commitAllowingStateLoss()
            }
            return
        }
        // Registration happens in onCreate, before the fragment is started, as the activity result
        // API requires.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (::launcher.isInitialized) {
            launcher.launch(intent)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
