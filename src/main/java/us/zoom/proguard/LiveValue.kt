package us.zoom.proguard

import androidx.lifecycle.MutableLiveData

/** A settable observable value. */
class LiveValue<T> : MutableLiveData<T>()
