/*
 * Holds the current filter choices as LiveData so several observers can share them: category and
 * tag lists, an applied FilterModel and a sort order. Each setter launches on viewModelScope and
 * assigns value inside that coroutine, so the assignment runs on the main dispatcher. Observers
 * see only the latest value. The filters field is public MutableLiveData and can be written by any
 * caller.
 */
package app.eltavia.android.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.eltavia.android.network.APIData
import app.eltavia.android.network.models.FilterModel
import app.eltavia.android.network.response.Categories
import kotlinx.coroutines.launch

class FilterViewModel : ViewModel() {
    val filters: MutableLiveData<Set<Categories>> = MutableLiveData()
    private val _categoriesList = MutableLiveData<ArrayList<String>>()
    val categoriesList: LiveData<ArrayList<String>> get() = _categoriesList
    fun categoriesList(filter: ArrayList<String>) = viewModelScope.launch {
        this@FilterViewModel._categoriesList.value = filter
    }

    private val _tagsList = MutableLiveData<ArrayList<String>>()
    val tagsList: LiveData<ArrayList<String>> get() = _tagsList
    fun tagsList(filter: ArrayList<String>) = viewModelScope.launch {
        this@FilterViewModel._tagsList.value = filter
    }

    private val _applyFilter = MutableLiveData<FilterModel>()
    val applyFilter: LiveData<FilterModel> get() = _applyFilter
    fun applyFilter(filter: FilterModel?) = viewModelScope.launch {
        // A null filter throws NullPointerException inside the launched coroutine instead of being
        // stored.
        this@FilterViewModel._applyFilter.value = filter!!
    }

    private val _latestSort = MutableLiveData<APIData.SORTING>()
    val latestSort: LiveData<APIData.SORTING> get() = _latestSort
    fun latestSort(sorting: APIData.SORTING) = viewModelScope.launch {
        this@FilterViewModel._latestSort.value = sorting
    }

}
