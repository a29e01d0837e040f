/*
 * Supplies the five stored values to each PrivateChatViewModel it creates, since that view model
 * needs constructor arguments.
 */
package app.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChatViewModelFactory(
    private val mItemId: String,
    private val userId: String,
    private val userName: String,
    private val token: String,
    private val adminId: String
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never consulted; every request yields a PrivateChatViewModel cast to T.
        return PrivateChatViewModel(
            mItemId, userId, userName, token, adminId
        ) as T
    }
}
