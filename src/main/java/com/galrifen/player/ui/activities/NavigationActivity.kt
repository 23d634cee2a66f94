/*
 * Hosts one navigation graph whose start destination is picked by the caller. launch puts a
 * destination id and an optional argument bundle into the intent. initView reads them back and
 * finishes if no id is found. Otherwise it sets the start destination, turns each bundle entry
 * into a graph argument default and installs the graph. A back press closes the activity when the
 * controller's back stack holds two entries.
 */
package com.galrifen.player.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.navigation.NavArgument
import androidx.navigation.fragment.NavHostFragment
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.FragmentLifecycleCallbacksPLogAdapter
import com.galrifen.player.base.BaseActivity

class NavigationActivity : BaseActivity() {
    override fun onTitleRightViewClick(view: View, index: Int) {}

    companion object {
        fun launch(context: Context, @IdRes fragmentId: Int, bundle: Bundle?) {
            val intent = Intent(context, NavigationActivity::class.java)
            // NEW_TASK lets launch be called from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("extra_fragment_id", fragmentId)
            intent.putExtra("extra_bundle", bundle)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.a5

    override fun getToolbarContainer(): ViewGroup? = null

    private lateinit var navHostFragment: NavHostFragment

    override fun initView() {
        supportFragmentManager
            .registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacksPLogAdapter(), true)

        navHostFragment =
            supportFragmentManager.findFragmentById(R.id.ws) as NavHostFragment

        val navController = navHostFragment.navController
        val navInflater = navController.navInflater

        val navGraph = navInflater.inflate(R.navigation.c)

        val startFragmentId = getNavId(intent)

        if (startFragmentId == -1) {
            finish()
            return
        }

        navGraph.startDestination = startFragmentId
        // Every graph gets needHandleBackPressed, defaulting to false, and bundle keys are added
        // after it.
        navGraph.addArgument(
            "needHandleBackPressed",
            NavArgument.Builder().setDefaultValue(false).build()
        )
        getIntent()?.let {
            val bundle = it.getBundleExtra("extra_bundle")
            bundle?.run {
                for (key in keySet()) {
                    // Bundle values become argument defaults, so the start destination receives
                    // them without a separate navigation bundle.
                    navGraph.addArgument(
                        key,
                        NavArgument.Builder().setDefaultValue(get(key)).build()
                    )
                }
            }
        }
        navController.setGraph(navGraph)
    }

    @SuppressLint("RestrictedApi")
    override fun onBackPressed() {
        navHostFragment?.navController?.run {
            // With two back-stack entries the activity finishes instead of letting the superclass
            // handle the press.
            if (backStack.size == 2) {
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Returns -1 when the extra is absent or the intent is null; in the null case the !! throws
     * and the catch returns -1.
     */
    private fun getNavId(intent: Intent?): Int {
        return try {
            @IdRes
            val id = intent?.getIntExtra("extra_fragment_id", -1)
            id!!
        } catch (e: Exception) {
            -1
        }
    }
}
