package app.catalog

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ItemViewModelFactory(
    private val mItemId: String,
    private val userName: String,
    private val token: String,
    private val adminId: String,
    private val userId: String,
    private val exitScope: Boolean,
    private val application: Application
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored and a ChatViewModel is always built; the unchecked cast leaves any
     * type mismatch to surface where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChatViewModel(
            mItemId, userName, token, adminId, userId, exitScope, application
        ) as T
    }
}
