/*
 * Loads the stored recent terms into recentList, which the adapter shows, and keeps the "Recent"
 * heading visible only while that list has entries. The keyboard action and the search button both
 * lead to search. search checks the term, updates and saves the list, hides the keyboard, then
 * adds PostBlogListFragment through HomeActivity.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.eltavia.android.R
import app.eltavia.android.base.utils.ViewUtils
import app.eltavia.android.databinding.FragmentPostSearchBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.adapters.PostSearchListAdapter
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener

/**
 * Post search: a search field and the recent terms. A search stores the term at the top of the
 * recent list (APIData.storePostSearchData) and opens PostBlogListFragment with FROM_SEARCH and
 * SEARCH_VALUE. A recent term searches again; its end icon removes it (PostSearchListAdapter).
 */
class PostSearchFragment : Fragment(), AMSTitleBarListener {

    private var _binding: FragmentPostSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; read at any other time it throws.
     */
    private val binding get() = _binding!!

    /** The list the adapter shows and edits; kept in the order stored, newest first. */
    private var recentList: ArrayList<String> = arrayListOf()
    private var searchAdapter: PostSearchListAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPostSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBarSearch.setTitleBarHeading(getString(R.string.post_search_button))
        binding.titleBarSearch.setLeftButton(AMSTitleBar.LeftButtonType.BACK)
        binding.titleBarSearch.setTitleBarListener(this)

        // A copy of the stored terms; null stored data gives an empty list.
        recentList = ArrayList(APIData.getInstance().getPostSearchData(requireContext()) ?: arrayListOf())
        val adapter = PostSearchListAdapter(recentList, requireContext()) { term -> search(term) }
        // Keeps the heading in step when the adapter reports removals or a full refresh.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = updateRecentTitle()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateRecentTitle()
        })
        searchAdapter = adapter
        binding.recentSearchList.layoutManager = LinearLayoutManager(requireContext())
        binding.recentSearchList.adapter = adapter
        updateRecentTitle()

        binding.edtSearch.setOnEditorActionListener { textView, actionId, event ->
            val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER &&
                event.action == KeyEvent.ACTION_DOWN
            // Handles the keyboard's search action and a hardware Enter press, reacting only on
            // key down so one press searches once; true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                search(textView.text.toString())
                true
            } else {
                false
            }
        }
        binding.btnSearch.setOnClickListener { search(binding.edtSearch.text.toString()) }
    }

    /**
     * An empty term only marks the field. Otherwise the term moves to the top of the stored recent
     * list and the post list opens with it.
     */
    private fun search(text: String) {
        // For example "  cats " becomes "cats"; a term of only spaces counts as empty.
        val term = text.trim()
        if (term.isEmpty()) {
            binding.edtSearch.error = getString(R.string.post_search_empty)
            return
        }
        // Removing first keeps terms unique: [dogs, cats] and a search for cats give [cats, dogs].
        recentList.remove(term)
        recentList.add(0, term)
        // The whole list is saved each time, so it survives leaving the screen.
        APIData.getInstance().storePostSearchData(requireContext(), recentList)
        // A full refresh, which also fires the observer's onChanged and updates the heading.
        searchAdapter?.notifyDataSetChanged()

        // Hidden before the next screen covers the field.
        ViewUtils.hideKeyboard(this)

        val fragment = PostBlogListFragment()
        val bundle = Bundle()
        bundle.putBoolean(API.FROM_SEARCH, true)
        bundle.putString(API.SEARCH_VALUE, term)
        fragment.arguments = bundle
        (requireActivity() as HomeActivity).addFragment(fragment)
    }

    private fun updateRecentTitle() {
        // _binding is read with ?. because an adapter update may come after onDestroyView.
        _binding?.txtRecent?.visibility = if (recentList.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        // The keyboard is hidden first so it does not stay over the previous screen.
        ViewUtils.hideKeyboard(this)
        (requireActivity() as HomeActivity).leftButtonHandle(leftButton, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so they are not held after the view is gone.
        _binding = null
    }
}
