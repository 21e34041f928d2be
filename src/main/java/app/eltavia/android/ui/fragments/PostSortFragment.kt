/*
 * Reads the current order from the arguments, falling back to DESC, and checks the matching
 * option. Each option's click handler goes through choose, which hands the order over before
 * removing this fragment from HomeActivity.
 */
package app.eltavia.android.ui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.eltavia.android.R
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.databinding.FragmentPostSortBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.FilterViewModel
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener

/**
 * Sort picker of the post list: newest first (DESC), oldest first (ASC) or featured first
 * (FEATURE). Opened with the current order under API.SORTING, which shows checked. A choice is
 * handed back through the activity-scoped FilterViewModel.latestSort and the screen closes.
 */
class PostSortFragment : Fragment(), AMSTitleBarListener {

    private var _binding: FragmentPostSortBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Shared with every fragment of the activity that asks for FilterViewModel the same way.
     */
    private val filterViewModel: FilterViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPostSortBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBarSort.setTitleBarHeading(getString(R.string.post_sort_title))
        binding.titleBarSort.setLeftButton(AMSTitleBar.LeftButtonType.BACK)
        binding.titleBarSort.setTitleBarListener(this)

        // Used when there are no arguments, no SORTING key, a null value or a failed read.
        var current = APIData.SORTING.DESC
        try {
            arguments?.let {
                if (it.containsKey(API.SORTING)) {
                    // From API 33 the typed getSerializable is used; older versions cast the
                    // untyped result.
                    val value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        it.getSerializable(API.SORTING, APIData.SORTING::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        it.getSerializable(API.SORTING) as APIData.SORTING?
                    }
                    if (value != null) current = value
                }
            }
        } catch (e: Exception) {
            // A value of another type leaves the order at DESC, either through a null result or a
            // caught cast failure.
            AMSUtils.showException(e)
        }

        // Exactly one option starts checked.
        when (current) {
            APIData.SORTING.DESC -> binding.sortDesc.isChecked = true
            APIData.SORTING.ASC -> binding.sortAsc.isChecked = true
            APIData.SORTING.FEATURE -> binding.sortFeatured.isChecked = true
        }

        // Tapping the option already checked still reports it and closes the screen.
        binding.sortDesc.setOnClickListener { choose(APIData.SORTING.DESC) }
        binding.sortAsc.setOnClickListener { choose(APIData.SORTING.ASC) }
        binding.sortFeatured.setOnClickListener { choose(APIData.SORTING.FEATURE) }
    }

    private fun choose(sorting: APIData.SORTING) {
        // Set before removal so the choice is not lost with this fragment.
        filterViewModel.latestSort(sorting)
        (requireActivity() as HomeActivity).removeSubFragment(this)
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        (requireActivity() as HomeActivity).leftButtonHandle(leftButton, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is destroyed.
        _binding = null
    }
}
