/*
 * BaseFragment hands this factory the repository its subclass returns. The factory knows only one
 * view model, SplashViewModel, and rejects every other class.
 */
package app.eltavia.android.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.viewmodel.SplashViewModel

/**
 * Builds the fragments' view model from their repository.
 */
class ViewModelFactory(private val repository: Any) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SplashViewModel::class.java)) {
            // The repository must be a SplashRepository here, or the cast throws
            // ClassCastException.
            return SplashViewModel(repository as SplashRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }
}
