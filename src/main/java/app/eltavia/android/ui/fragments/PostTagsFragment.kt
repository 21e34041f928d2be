/*
 * BaseFragment supplies the view model, binding and navigation; this fragment connects them to the
 * library's list view. onViewCreated first observes viewModel.getAllTags, then reads the stored
 * "masterToken" and requests the tags. A success becomes AMSPageListValue rows for the list. Any
 * other result, or no connection, shows the time-out view, and its refresh button requests again
 * with the same token.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.databinding.FragmentPostTagsBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.Resource
import app.eltavia.android.network.response.Tags
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvomex.baselibrary.custompages.AMSCustomCategotyListener
import com.obvomex.baselibrary.custompages.AMSPageListValue
import com.obvomex.baselibrary.titlebar.AMSTitleBar

/**
 * All tags (GET tags), one row each in the order received. A tag opens PostBlogListFragment
 * filtered by it, the same way a cms_tag item with an id does.
 */
class PostTagsFragment : BaseFragment<SplashViewModel, FragmentPostTagsBinding, SplashRepository>(),
    AMSCustomCategotyListener {

    /**
     * Kept from onViewCreated for onRefreshButtonClick.
     */
    private var token: String? = null

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentPostTagsBinding.inflate(inflater, container, false)

    /**
     * A repository over ApiInterface built by remoteDataSource.
     */
    override fun getFragmentRepository() =
        SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arg = arguments
        // Routes the list's item and arrow clicks to this fragment.
        binding.custAllPagesView.setPageListener(this)
        // A title passed under POST_TITLE takes precedence over the default heading.
        binding.custAllPagesView.setTitleHeading(
            arg?.getString(API.POST_TITLE) ?: getString(R.string.post_tags_title)
        )

        try {
            // Opened from the bottom bar, the left button is the menu (or nothing); otherwise back.
            if (arg != null && arg.getBoolean(API.FROM_BOTTOM)) {
                if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                    binding.custAllPagesView.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                } else {
                    binding.custAllPagesView.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        // Bound to viewLifecycleOwner, so results stop arriving after the view is destroyed; the
        // spinner hides on every result.
        viewModel.getAllTags.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Success -> showTags(Gson().toJson(it.value))
                else -> binding.custAllPagesView.showTimeOut()
            }
            binding.progressBar.visibility = View.GONE
        }

        // With no stored token ("0" or empty) nothing is requested.
        token = CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())
        // With no usable token no request is made, now or on refresh, and the list stays empty.
        if (!token.isNullOrEmpty() && token != "0") {
            callAllTags(token!!)
        }
    }

    private fun callAllTags(token: String) {
        // With no connection no request is sent: the time-out view shows with true and the spinner
        // hides.
        if (AMSUtils.checkForInternet(requireContext())) {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.getAllTags(auth = token)
        } else {
            binding.custAllPagesView.showTimeOut(true)
            binding.progressBar.visibility = View.GONE
        }
    }

    private fun showTags(json: String) {
        try {
            val tags: List<Tags> =
                Gson().fromJson(json, object : TypeToken<List<Tags>>() {}.type) ?: listOf()
            val rows = tags.map { tag ->
                val row = AMSPageListValue()
                // The id is kept on the row so onItemClick can filter by it.
                row.itemId = tag.id
                row.itemTitle = tag.name
                row
            }.toMutableList()
            binding.custAllPagesView.createPageList(rows)
        } catch (e: Exception) {
            AMSUtils.showException(e)
            binding.custAllPagesView.showTimeOut()
        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    /** Tags have no sub-lists. */
    override fun onArrowClick(positionItem: AMSPageListValue) {}

    override fun onItemClick(positionItem: AMSPageListValue) {
        // Rows without an id do nothing.
        val tagId = positionItem.itemId ?: return
        val fragment = PostBlogListFragment()
        val bundle = Bundle()
        // A one-element list, for example ["12"], under TAG_ID; the tag's name travels as
        // POST_TITLE.
        bundle.putStringArrayList(API.TAG_ID, arrayListOf(tagId))
        bundle.putString(API.POST_TITLE, positionItem.itemTitle)
        fragment.arguments = bundle
        addFragment(fragment)
    }

    override fun onGalleyItemClick(imageList: List<String?>, position: Int, imageView: ImageView) {}

    override fun onRefreshButtonClick() {
        super.onRefreshButtonClick()
        // Copied to a local so the null and "0" checks hold for the call.
        val current = token
        if (!current.isNullOrEmpty() && current != "0") callAllTags(current)
    }
}
