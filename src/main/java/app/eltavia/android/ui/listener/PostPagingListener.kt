/*
 * Declares three abstract callbacks that PostPagingViewModel hands, unchanged, to every
 * PostPagingSource it builds; implementers receive page responses, timeouts and filter values.
 */
package app.eltavia.android.ui.listener

import app.eltavia.android.network.models.ValueListFilter
import app.eltavia.android.network.response.GetAllPagesResponseList

interface PostPagingListener {
    fun loadPostList(item: GetAllPagesResponseList)
    fun showTimeOut()
    fun loadCategoryandTags(
        valueList: ValueListFilter
    )
}
