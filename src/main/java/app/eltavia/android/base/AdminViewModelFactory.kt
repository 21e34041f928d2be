/*
 * Lets ViewModelProvider construct an AdminViewModel bound to the admin API that was handed to the
 * factory.
 */
package app.eltavia.android.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.eltavia.android.network.AdminInterface
import app.eltavia.android.ui.viewmodel.AdminViewModel

/**
 * Builds AdminViewModel over the given admin API.
 */
class AdminViewModelFactory(private val apiService: AdminInterface) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The test also passes for a supertype such as ViewModel itself, and any unrelated class
        // goes on to the IllegalArgumentException.
        if (modelClass.isAssignableFrom(AdminViewModel::class.java)) {
            return AdminViewModel(apiService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }
}
