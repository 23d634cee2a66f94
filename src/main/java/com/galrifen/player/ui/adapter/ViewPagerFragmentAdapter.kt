/*
 * Backs a ViewPager with a list of fragments and a parallel list of titles. addFragment and clear
 * keep both lists the same length, so one position indexes both.
 */
package com.galrifen.player.ui.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

@Suppress("PrivatePropertyName")
open class ViewPagerFragmentAdapter(
    fm: FragmentManager,
    behavior: Int = 0
) : FragmentPagerAdapter(fm, behavior) {

    val mFragments = ArrayList<Fragment>()
    private val mFragmentTitles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        mFragments.add(fragment)
        mFragmentTitles.add(title)
    }

    fun clear() {
        mFragmentTitles.clear()
        mFragments.clear()
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getItem(position: Int): Fragment {
        // Returns the stored instance, so the pager reuses the fragments passed to addFragment.
        return mFragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mFragmentTitles[position]
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // Skips the primary-item update for a fragment that has no fragment manager yet.
        if (mFragments[position].fragmentManager != null) {
            super.setPrimaryItem(container, position, `object`)
        }
    }
}
