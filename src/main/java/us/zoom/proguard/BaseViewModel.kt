package us.zoom.proguard

import androidx.lifecycle.ViewModel

/** Base of the AI-companion relay ViewModels. */
open class BaseViewModel : ViewModel()
