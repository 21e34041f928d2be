/*
 * Holds the page fragments of an AMSNavigationView by position, together with the fragment manager
 * that adds them; calling addFragment again for the same position replaces the page.
 */
package com.obvomex.baselibrary.viewFragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The pages of an AMSNavigationView, one fragment per position, added with [fm].
 */
class AMSViewFragmentAdapter(val fm: FragmentManager) {
    private val pages = HashMap<Int, Fragment>()

    fun addFragment(position: Int, fragment: Fragment) {
        pages[position] = fragment
    }

    fun getFragment(position: Int): Fragment? = pages[position]

    /**
     * Compares by identity, so an equal but distinct fragment instance is not a page.
     */
    fun isPage(fragment: Fragment): Boolean = pages.values.any { it === fragment }
}
