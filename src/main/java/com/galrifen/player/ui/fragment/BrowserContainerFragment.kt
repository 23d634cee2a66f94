/*
 * Hosts a nested NavHostFragment for browser pages and routes back navigation between it and the
 * parent. The companion builds argument bundles in two shapes: a start destination plus refer, or
 * a url plus refer and a no-nav-bar flag. initView inflates the navigation graph, replaces its
 * start destination from the arguments, and sets the graph with those arguments. On a first
 * creation with a url it then navigates to the page destination and pops the start destination. A
 * destination listener switches the status bar and theme between a fixed set of destinations and
 * all others, and fragment results carry back events in both directions.
 */
package com.galrifen.player.ui.fragment

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.page.BrowserFragmentArgs
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.player.base.BaseActivity
import com.galrifen.player.base.BaseFragment
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.skin.content.res.SkinResources

class BrowserContainerFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun getNavigationArgs(startDestination: Int, refer: String): Bundle {
            return Bundle().apply {
                putInt("startDestination", startDestination)
                putString("refer", refer)
            }
        }

        @JvmStatic
        fun getNavigationArgs(
            url: String?,
            refer: String = "",
            noToolbar: Boolean = false
        ): Bundle {
            return Bundle().apply {
                putString("url", url ?: "")
                putString("refer", refer)
                putBoolean("no_nav_bar", noToolbar)
            }
        }

        @JvmStatic
        fun createArgs(url: String?, refer: String? = "", noToolbar: Boolean = false) = getNavigationArgs(url, refer ?: "", noToolbar)

        @JvmStatic
        fun isNoNavBar(url: String): Boolean {
            try {
                val uri = Uri.parse(url)
                return uri?.host?.contains("pages.video-hub.example") == true
            } catch (e: Exception) {
            }
            return false
        }
    }

    override fun getLayoutId() = R.layout.mu

    override fun initView(savedInstanceState: Bundle?) {
        (childFragmentManager.findFragmentById(R.id.wr) as NavHostFragment?)?.let { host ->
            val url = requireArguments().getString("url")
            val navController = host.navController
            val startDestination =
                requireArguments().getInt("startDestination", R.id.d3)
            val navInflater = navController.navInflater
            val navGraph = navInflater.inflate(R.navigation.b)
            navGraph.startDestination = startDestination
            // An IllegalArgumentException here is ignored, and the listener and navigation below
            // are still attempted.
            try {
                navController.setGraph(navGraph, requireArguments())
            } catch (e: IllegalArgumentException) {
            }

            // For the five listed destinations it clears the light status bar and applies a fixed
            // theme; for others it restores the activity's status bar mode and theme.
            navController.addOnDestinationChangedListener { controller, destination, arguments ->
                if (arrayOf(
                            R.id.d3,
                            R.id.d7,
                            R.id.d5,
                            R.id.a57,
                            R.id.d1
                        ).contains(
                        destination.id
                    )
                ) {
                    StatusBarUtils.clearLightStatusBar(requireActivity())
                    requireActivity().setTheme(R.style.f6)
                    // On KitKat only, the frame is pushed down by the status bar height and given
                    // a solid colour; the else branch undoes both.
                    if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)) {
                        view!!.findViewById<FrameLayout>(R.id.a0t).apply {
                            setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)
                        }
                        view!!.findViewById<FrameLayout>(R.id.a0t).apply {
                            setBackgroundColor(this@BrowserContainerFragment.resources.getColor(R.color.ay))
                        }
                    }
                } else {
                    if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)) {
                        view!!.findViewById<FrameLayout>(R.id.a0t).apply {
                            setPadding(0, 0, 0, 0)
                        }
                        view!!.findViewById<FrameLayout>(R.id.a0t).apply {
                            background = SkinResources.getDrawable(
                                requireContext(),
                                R.drawable.img_page_background
                            )
                        }
                    }
                    (activity as? BaseActivity)?.initStatusBarMode()
                    (activity as? MainActivity)?.initTheme()
                }
            }

            // Only on first creation; after recreation the NavController restores its own back
            // stack, so the page is not pushed again.
            if (savedInstanceState == null && requireArguments().containsKey("url")) {
                try {
                    // The third argument is 2 when no_nav_bar was set and 0 otherwise.
                    val args = BrowserFragmentArgs(url,
                        requireArguments().getString("refer", "") ?: "",
                        if (requireArguments().getBoolean(
                                "no_nav_bar",
                                false
                            )
                        ) 2 else 0).toBundle()
                    // the page replaces the start destination, which setGraph gave the same arguments
                    navController.navigate(
                        R.id.d8,
                        args,
                        NavOptions.Builder().setPopUpTo(startDestination, true).build()
                    )
                } catch (e: IllegalStateException) {
                }
            }
            // Tied to this fragment's lifecycle; findNavController here resolves the controller
            // enclosing this fragment, not the nested host's, so the whole container is popped.
            parentFragmentManager.setFragmentResultListener(
                "navigate_back",
                this@BrowserContainerFragment
            ) { _, _ ->
                findNavController().popBackStack()
            }
        }
    }

    override fun onBackPressed() {
        // The parent is notified before the default back handling runs.
        parentFragmentManager.setFragmentResult(
            "BROWSER_BACK",
            Bundle()
        )
        super.onBackPressed()
    }

    override fun needHandleBackPressed() = true

    override fun onTitleRightViewClick(view: View, position: Int) {
    }

    /**
     * Restores the activity's status bar mode, which the destination listener may have changed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? BaseActivity)?.initStatusBarMode()
    }
}
