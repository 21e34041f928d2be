/*
 * Empty ViewModel that adds no state or behavior beyond the base class.
 */
package app.eltavia.android.ui.viewmodel

import androidx.lifecycle.ViewModel

class DemoModel : ViewModel()
