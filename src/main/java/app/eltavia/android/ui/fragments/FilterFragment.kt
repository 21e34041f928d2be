/*
 * Shows a filter screen with a category section and a tag section, fills both from the fragment
 * arguments, and sends the chosen filter to an activity-shared FilterViewModel when Apply is
 * pressed. The arguments give the starting ID lists and a ValueListFilter that can hide either
 * section. The lists are copied into filterModel and shown as counts in the two labels. Tapping a
 * section opens a sub-screen with the current IDs, and its result comes back through the view
 * model's categoriesList or tagsList observer, which takes it only while the matching click flag
 * is set. Clear on the title bar empties the model, the lists and the labels.
 */
package app.eltavia.android.ui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.databinding.FragmentFilterBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.models.FilterModel
import app.eltavia.android.network.models.ValueListFilter
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.FilterViewModel
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener

class FilterFragment : BaseFragment<SplashViewModel, FragmentFilterBinding, SplashRepository>(),
    AMSTitleBarListener {

    /**
     * Current category IDs. They start from the arguments, are forwarded to the category
     * sub-screen, and are replaced by each accepted categoriesList emission, including an empty
     * one.
     */
    private var categoryArrayList: ArrayList<String>? = null
    /**
     * Set when the category sub-screen is opened. The observer applies an emission only while this
     * is true and then resets it, so an emission that arrives without a tap is ignored.
     */
    private var isFilterCatClicked: Boolean = false
    private var isFilterTagClicked: Boolean = false
    private var tagsArrayList: ArrayList<String>? = null
    private val filterViewModel: FilterViewModel by activityViewModels()
    /**
     * Both flags start true, so the arguments' filter counts as set. Clear makes both false, and
     * an accepted non-empty emission makes the matching one true again.
     */
    private var containFilterCat = true
    private var containFilterTag = true
    private var filterModel = FilterModel()
    /**
     * Defaults to an empty ValueListFilter and is replaced by the FILTER_DETAILS argument. The
     * same object is forwarded to both sub-screens.
     */
    private var valueModelFilter: ValueListFilter? = ValueListFilter()

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentFilterBinding.inflate(inflater, container, false)

    override fun getFragmentRepository() = SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBarFilter.setTitleBarListener(this)
        binding.titleBarFilter.setTitleBarHeading("Filter")
        binding.titleBarFilter.setRightButton(AMSTitleBar.RightButtonType.CLEAR)
        // A CATEGORY_ID argument both fills the local list and seeds filterModel, so Apply without
        // changes still sends these categories.
        arguments?.apply {

            try {
                if (containsKey(API.CATEGORY_ID)) {
                    categoryArrayList = getStringArrayList(API.CATEGORY_ID)
                    filterModel.setFilterCategoryPostHashList(categoryArrayList)
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }

        }

        try {
            // requireArguments() throws when there are no arguments, so the null check comes
            // first. Any other failure is caught and shown, and the tag list stays null.
            if (arguments != null && requireArguments().containsKey(API.TAG_ID)) {
                tagsArrayList = requireArguments().getStringArrayList(API.TAG_ID)
                filterModel.setFilterTagPostHashList(tagsArrayList)
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        try {
            if (arguments != null && requireArguments().containsKey(API.FILTER_DETAILS)) {
                // From API 33 the typed getSerializable is used. A null result fails the !! and is
                // caught below, and a wrong type in the older branch fails the cast the same way.
                // In both cases valueModelFilter keeps its default.
                if (Build.VERSION.SDK_INT >= 33) {
                    valueModelFilter =
                        requireArguments().getSerializable(API.FILTER_DETAILS, ValueListFilter::class.java)!!
                } else {
                    @Suppress("DEPRECATION")
                    valueModelFilter = requireArguments().getSerializable(API.FILTER_DETAILS) as ValueListFilter
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        // Hide the section the filter screen was opened from
        if (valueModelFilter != null) {
            if (valueModelFilter?.isFromCategory!!) binding.layoutCategories.visibility = View.GONE
            if (valueModelFilter?.isFromTags!!) binding.layoutTags.visibility = View.GONE
        }
        // This must run after the arguments are read so that the labels show their counts. For
        // example, three category IDs give the semibold label with "(3)".
        getStoredFilter()
        binding.layoutCategories.setOnClickListener {
            isFilterCatClicked = true
            val fragment = PostFilterCategoryFragment()
            val bundle = Bundle()
            if (categoryArrayList != null) {
                // An empty or null list is not put in the bundle, so the sub-screen then gets no
                // CATEGORY_ID key at all.
                if (categoryArrayList!!.size > 0) bundle.putStringArrayList(
                    API.CATEGORY_ID,
                    categoryArrayList
                )
            }
            if (valueModelFilter != null) {
                bundle.putSerializable(API.FILTER_DETAILS, valueModelFilter)
            }
            fragment.arguments = bundle
            addFragment(fragment)
        }

        binding.layoutTags.setOnClickListener {
            isFilterTagClicked = true
            val fragment = PostFilterTagFragment()
            val bundle = Bundle()
            if (tagsArrayList != null) {
                // As with categories, only a non-empty tag list is forwarded.
                if (tagsArrayList!!.size > 0) bundle.putStringArrayList(API.TAG_ID, tagsArrayList)
            }
            if (valueModelFilter != null) {
                bundle.putSerializable(API.FILTER_DETAILS, valueModelFilter)
            }
            fragment.arguments = bundle
            addFragment(fragment)
        }

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed while
        // the view model lives on with the activity.
        filterViewModel.categoriesList.observe(viewLifecycleOwner, Observer {
            if (isFilterCatClicked) {
                categoryArrayList = it
                AMSUtils.showLogs("Inside the Filter " + it.size)
                if (it.isNotEmpty()) {
                    filterModel.setFilterCategoryPostHashList(it)
                    updateCatUI(it.size)
                    containFilterCat = true
                } else {
                    // An empty selection stores a fresh empty list and marks the category section
                    // empty. If both sections are empty, Apply sends a new FilterModel.
                    filterModel.setFilterCategoryPostHashList(arrayListOf())
                    updateCatUI(0)
                    containFilterCat = false
                }
            }
            // This resets on every emission, accepted or not, so a later emission without a new
            // tap is ignored.
            isFilterCatClicked = false
        })

        filterViewModel.tagsList.observe(viewLifecycleOwner, Observer {
            if (isFilterTagClicked) {
                AMSUtils.showLogs("Inside the Filter " + it.size)
                tagsArrayList = it
                filterModel.setFilterTagPostHashList(it)
                if (it.isNotEmpty()) {
                    updateTagUI(it.size)
                    containFilterTag = true
                } else {
                    // This replaces the list assigned just above with a fresh empty list, matching
                    // the category branch.
                    filterModel.setFilterTagPostHashList(arrayListOf())
                    updateTagUI(0)
                    containFilterTag = false
                }
            }
            isFilterTagClicked = false
        })

        binding.btnApply.setOnClickListener {
            // containFilterCat and containFilterTag start true, so Apply with no changes sends
            // filterModel as built from the arguments. After Clear both are false, and a new empty
            // FilterModel is sent, as filterModel itself is after Clear.
            if (containFilterCat || containFilterTag) {
                filterViewModel.applyFilter(filterModel)
            } else {
                filterViewModel.applyFilter(FilterModel())
            }
            // The cast needs a HomeActivity host. Under any other host the exception is caught and
            // shown, and this screen stays open after the filter is sent.
            try {
                (requireActivity() as HomeActivity).removeSubFragment(this)
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }


        }
        // Sets up the button's view with the label "APPLY".
        binding.btnApply.createButtonView("APPLY")
    }

    /**
     * Clears the filter model and the local lists, resets both labels to their plain text and
     * marks both sections empty. The next Apply then sends an empty FilterModel until a sub-screen
     * returns new selections.
     */
    private fun getClearStoredFilter() {
        filterModel = FilterModel()
        categoryArrayList = arrayListOf()
        tagsArrayList = arrayListOf()
        getStoredFilter()
        containFilterCat = false
        // The same empty list is passed to both calls.
        val emptyList = arrayListOf<String>()
        filterViewModel.categoriesList(emptyList)
        filterViewModel.tagsList(emptyList)
        containFilterTag = false
    }

    /**
     * Always hides the sub-label. A size of 0 shows the plain Category text in the regular font.
     * For example, a size of 4 shows the Category text followed by " (4)" in the semibold font.
     */
    private fun updateCatUI(size: Int) {
        binding.txtSubCat.visibility = View.GONE
        if (size == 0) {
            binding.txtCat.visibility = View.VISIBLE
            // Resources.getFont exists only from API 26, so older devices load the font through
            // ResourcesCompat.
            binding.txtCat.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resources.getFont(R.font.poppinsregular)
            } else {
                ResourcesCompat.getFont(requireContext(), R.font.poppinsregular)
            }
            binding.txtCat.text = getString(R.string.Category)
        } else {
            binding.txtCat.visibility = View.VISIBLE
            binding.txtCat.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resources.getFont(R.font.poppinssemibold)
            } else {
                ResourcesCompat.getFont(requireContext(), R.font.poppinssemibold)
            }
            binding.txtCat.text = getString(R.string.Category) + " (" + size + ")"
        }
    }

    /**
     * Mirrors updateCatUI for tags, except that the count follows the Tags text with no space. For
     * example, a size of 2 gives the Tags text directly followed by "(2)".
     */
    private fun updateTagUI(size: Int) {
        binding.txtSubTags.visibility = View.GONE
        if (size == 0) {
            binding.txtTags.visibility = View.VISIBLE
            binding.txtTags.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resources.getFont(R.font.poppinsregular)
            } else {
                ResourcesCompat.getFont(requireContext(), R.font.poppinsregular)
            }
            binding.txtTags.text = getString(R.string.Tags)
        } else {
            binding.txtTags.visibility = View.VISIBLE
            binding.txtTags.typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resources.getFont(R.font.poppinssemibold)
            } else {
                ResourcesCompat.getFont(requireContext(), R.font.poppinssemibold)
            }
            binding.txtTags.text = getString(R.string.Tags) + "(" + size + ")"
        }
    }

    /**
     * A null list and an empty list are both treated as size 0, so this works before any argument
     * has set the fields.
     */
    private fun getStoredFilter() {
        if (!categoryArrayList.isNullOrEmpty()) {
            updateCatUI(categoryArrayList!!.size)
        } else {
            updateCatUI(0)
        }
        if (!tagsArrayList.isNullOrEmpty()) {
            updateTagUI(tagsArrayList!!.size)
        } else {
            updateTagUI(0)
        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    /**
     * Only the CLEAR button is set as the right button, and any right-button click clears the
     * filter after the base handling.
     */
    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        super.onRightButtonClick(rightButton)
        getClearStoredFilter()
    }

    /**
     * This class is the base fragment's view model type. The selections go through the separate
     * FilterViewModel shared with the activity.
     */
    override fun getViewModel() = SplashViewModel::class.java
}
