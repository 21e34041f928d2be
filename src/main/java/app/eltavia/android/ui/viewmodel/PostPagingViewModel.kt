/*
 * Builds a cached paged flow of post list values from SplashRepository. Each new PostPagingSource
 * receives an empty parameter map and the listener supplied at construction.
 */
package app.eltavia.android.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.adapters.PostPagingSource
import app.eltavia.android.ui.listener.PostPagingListener
import com.obvomex.baselibrary.custompost.AMSPostListValue
import kotlinx.coroutines.flow.Flow

class PostPagingViewModel(private val apiService: SplashRepository, private val pageListener: PostPagingListener) : ViewModel() {

    /**
     * PagingConfig's default initial load is three pages, so the first request asks for six items
     * and later ones for two; cachedIn keeps the pages until viewModelScope is cleared.
     */
    val listData :Flow<PagingData<AMSPostListValue>> = Pager(
        config = PagingConfig(pageSize = 2),
        pagingSourceFactory = { PostPagingSource(apiService, HashMap(), pageListener) }
    ).flow.cachedIn(viewModelScope)

}
