package livedata

import androidx.lifecycle.MutableLiveData

/** A Boolean LiveData that holds false until it is set. */
class BooleanLiveData : MutableLiveData<Boolean>(false)
