/*
 * Runs once the splash logo step ends. It returns without effect if the fragment has no content
 * view or activity. With no logo drawable, it launches the view model's open source at once.
 * Otherwise it stops the holder's pending runnable, hides the logo, shows the splash container and
 * adds a SplashActiveFragment. That fragment's skip callback rebuilds the open source with a
 * MainActivity intent when given a non-null value, then launches it.
 */
package com.galrifen.player.ui.activities

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.isVisible
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.fragment.SplashActiveFragment
import com.galrifen.player.ui.viewmodel.SplashViewModel

class SplashLogoRunnable(
    private val fragmentHolder: SplashFragment.GlideListener,
    private val logoDrawable: Drawable?
) : Runnable {
    override fun run() {
        val fragment = fragmentHolder.fragment
        if (fragment.contentView == null || fragment.activity == null) return
        if (logoDrawable == null) {
            (fragment.vm() as SplashViewModel).openSource?.launch(fragment.requireActivity())
        } else {
            // Removes the holder's other scheduled runnable from the logo view so it cannot run
            // after this fragment takes over.
            fragment.ivAppLogo?.removeCallbacks(fragmentHolder.runnable)
            fragment.ivAppLogo?.isVisible = false
            fragment.splashContainer?.visibility = View.VISIBLE

            val splashActiveFragment = SplashActiveFragment()
            // A null value keeps whatever open source was set before; a non-null value first
            // replaces it with the MainActivity.newIntent result, passing false to initOpenSource.
            splashActiveFragment.onSkipCallback = {
                if (it != null) {
                    (fragment.vm() as SplashViewModel).initOpenSource(
                        MainActivity.newIntent(
                            fragment.requireContext(), it
                        ), false
                    )
                }
                (fragment.vm() as SplashViewModel).openSource?.launch(fragment.requireActivity())
            }
            val ft = fragment.childFragmentManager.beginTransaction()
            ft.add(R.id.a3h, splashActiveFragment)
            // The commit proceeds even if the host state was already saved, at the risk of losing
            // the fragment on restore.
            ft.commitAllowingStateLoss()
            fragment.splashActiveFragment = splashActiveFragment

        }
    }
}
