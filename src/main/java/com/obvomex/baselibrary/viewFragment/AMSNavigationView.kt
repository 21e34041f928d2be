/*
 * Keeps a set of fragment pages in one view, gives each page its own child FrameLayout the first
 * time it is shown, and lets screens be stacked on the shown page. The adapter supplies the pages
 * and the fragment manager, so setViewAdapter must run first: every other method returns early
 * while no adapter is set. pageContainers and subScreens are the shared state, both keyed by page
 * position. showViewFragment fills pageContainers, and the add and remove methods keep subScreens.
 * Each public change commits one transaction and then sets the back callback from the shown page's
 * top screen.
 */
package com.obvomex.baselibrary.viewFragment

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/**
 * Shows one page of its AMSViewFragmentAdapter at a time. Each page lives in its own child
 * container, added the first time it is shown; the others are hidden. Screens opened from a page
 * are stacked on it (the one below is hidden) until they are removed.
 */
class AMSNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * One stacked screen; its flag only decides, through updateBackCallback, whether backCallback
     * is enabled while this screen is on top.
     */
    private class SubScreen(val fragment: Fragment, val addToBackStack: Boolean)

    private var adapter: AMSViewFragmentAdapter? = null
    /**
     * A position gets a container the first time its page is shown; containers are never taken out
     * again.
     */
    private val pageContainers = HashMap<Int, FrameLayout>()
    /**
     * Stacks are kept bottom first, so the last entry is the screen that is visible on that page.
     */
    private val subScreens = HashMap<Int, MutableList<SubScreen>>()
    /**
     * Stays -1 until the first showViewFragment; until then addSubFragment finds no container and
     * does nothing.
     */
    private var currentPosition = -1
    /**
     * Makes sure a second setViewAdapter does not register backCallback twice.
     */
    private var backRegistered = false

    /** The system back key removes the shown page's top screen when it was added to the back stack. */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // This runs only while updateBackCallback has enabled the callback, so the last screen
            // here is one added with addToBackStack.
            subScreens[currentPosition]?.lastOrNull()?.let { removeSubFragment(it.fragment) }
        }
    }

    fun setViewAdapter(adapter: AMSViewFragmentAdapter) {
        this.adapter = adapter
        if (!backRegistered) {
            // Added once, without a lifecycle owner, so it stays below the callbacks that the
            // screens register later (a web screen walks its history first).
            findActivity()?.onBackPressedDispatcher?.addCallback(backCallback)
            // Set even when no ComponentActivity is found in the context chain, so registration is
            // tried only once.
            backRegistered = true
        }
    }

    /** Shows the page at [position] (with the screens stacked on it) and hides the other pages. */
    fun showViewFragment(position: Int) {
        // Nothing happens without an adapter or for a position with no page, so containers exist
        // only for real pages.
        val adapter = adapter ?: return
        val page = adapter.getFragment(position) ?: return
        val transaction = adapter.fm.beginTransaction()
        // Every other page's container is hidden, along with its top fragment (the highest stacked
        // screen, else the page), in the same transaction that shows this one.
        for ((pagePosition, container) in pageContainers) {
            if (pagePosition != position) {
                container.visibility = View.GONE
                topFragment(pagePosition)?.let { transaction.hide(it) }
            }
        }
        var container = pageContainers[position]
        // First visit: a container is created and the page is added to it. Later visits only show
        // the top fragment again, so the page's stack is kept: show 0, then 1, then 0 brings back
        // page 0 with its top screen.
        if (container == null) {
            container = FrameLayout(context)
            container.id = newContainerId()
            addView(container, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            pageContainers[position] = container
            transaction.add(container.id, page)
        } else {
            topFragment(position)?.let { transaction.show(it) }
        }
        container.visibility = View.VISIBLE
        currentPosition = position
        commit(transaction)
        updateBackCallback()
    }

    /** The top screen stacked on the page at [position], else the page itself. */
    fun getCurrentFragment(position: Int): Fragment? = topFragment(position)

    /**
     * Stacks [fragment] on the page that is shown. HomeActivity passes 1 as [position] for every
     * screen, so the page is the shown one, not that position. With [addToBackStack] the system
     * back key removes it.
     */
    fun addSubFragment(fragment: Fragment, position: Int, addToBackStack: Boolean) {
        val adapter = adapter ?: return
        // This uses currentPosition, not position, so the screen always goes on the shown page.
        val container = pageContainers[currentPosition] ?: return
        val transaction = adapter.fm.beginTransaction()
        // The screen below, or the page itself, is hidden so that only the new screen is visible
        // in the shared container.
        topFragment(currentPosition)?.let { transaction.hide(it) }
        transaction.add(container.id, fragment)
        // Recorded before the commit: the screen may remove itself while it is being added.
        val stack = subScreens.getOrPut(currentPosition) { arrayListOf() }
        val screen = SubScreen(fragment, addToBackStack)
        stack.add(screen)
        try {
            commit(transaction)
        } catch (e: Exception) {
            // After a failed commit the record is taken out again, so the stack only lists
            // fragments that were added.
            stack.remove(screen)
            throw e
        } finally {
            updateBackCallback()
        }
    }

    /**
     * Removes a stacked screen; the one below it shows again if its page is shown. A page itself
     * is never removed. A fragment that another screen added into this view directly is removed too.
     */
    fun removeSubFragment(fragment: Fragment) {
        val adapter = adapter ?: return
        // Looks up, by identity, which page's stack holds the fragment; a fragment in no stack
        // takes the branch below.
        val entry = subScreens.entries.firstOrNull { (_, stack) -> stack.any { it.fragment === fragment } }
        if (entry == null) {
            // Outside any stack, the fragment is removed through its own parent fragment manager,
            // but only while it is added and is not one of the adapter's pages.
            if (fragment.isAdded && !adapter.isPage(fragment)) {
                commit(fragment.parentFragmentManager.beginTransaction().remove(fragment))
            }
            return
        }
        val (position, stack) = entry
        // Checked before removal. For a stack [A, B, C] on the shown page, removing C shows B
        // again. Removing B instead leaves [A, C], and C stays visible.
        val wasTop = stack.last().fragment === fragment
        stack.removeAll { it.fragment === fragment }
        val transaction = adapter.fm.beginTransaction().remove(fragment)
        if (wasTop && position == currentPosition) {
            topFragment(position)?.let { transaction.show(it) }
        }
        commit(transaction)
        updateBackCallback()
    }

    /** Removes every screen stacked on the page at [position]. */
    fun removeAllSubViewFragment(position: Int) {
        val adapter = adapter ?: return
        val stack = subScreens[position]
        if (stack.isNullOrEmpty()) return
        val transaction = adapter.fm.beginTransaction()
        // Removes all of the page's stacked screens in one transaction. The page fragment is shown
        // again only if its page is the shown one; otherwise it stays hidden until
        // showViewFragment.
        stack.forEach { transaction.remove(it.fragment) }
        stack.clear()
        if (position == currentPosition) {
            adapter.getFragment(position)?.let { transaction.show(it) }
        }
        commit(transaction)
        updateBackCallback()
    }

    /**
     * Null only when the position has neither a stacked screen nor a page.
     */
    private fun topFragment(position: Int): Fragment? =
        subScreens[position]?.lastOrNull()?.fragment ?: adapter?.getFragment(position)

    private fun updateBackCallback() {
        // With an empty stack, or with a top screen added without addToBackStack, the callback is
        // off and the back key goes to the other callbacks.
        backCallback.isEnabled = subScreens[currentPosition]?.lastOrNull()?.addToBackStack == true
    }

    /**
     * Runs the transaction at once so the pages are ready for the caller; when the fragment
     * manager is busy (a call from inside a fragment's lifecycle) it runs as soon as it is free.
     */
    private fun commit(transaction: FragmentTransaction) {
        try {
            transaction.commitNowAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // Any other IllegalStateException is thrown again. The asynchronous commit runs later,
            // after the stack records have already been updated.
            if (e.message?.contains("already executing transactions") != true) throw e
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * A fresh id that no view in the window has: the fragment manager finds a page's container by
     * id in the whole window, where the bottom bar's tabs carry small ids (their positions).
     */
    private fun newContainerId(): Int {
        var id: Int
        do {
            // Keeps generating ids until one is not found anywhere under the root view.
            id = View.generateViewId()
        } while (rootView.findViewById<View>(id) != null)
        return id
    }

    private fun findActivity(): ComponentActivity? {
        var c: Context? = context
        // Walks the base contexts of ContextWrapper layers and returns null when no
        // ComponentActivity is reached.
        while (c is ContextWrapper) {
            if (c is ComponentActivity) return c
            c = c.baseContext
        }
        return null
    }
}
