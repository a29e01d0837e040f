package viewmodel

import androidx.lifecycle.ViewModel
import com.galridex.reader.fragments.LeaderBoardTileData
import com.galridex.reader.models.UserSession
import com.galridex.reader.utility.TimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The leaderboard sheet of a live class: the ranked tiles of the last leaderboard event and the
 * page shown. The sheet shows six tiles a page.
 */
class LeaderBoardViewModel : ViewModel() {
    private var event: String = ""

    private val _items = MutableStateFlow<List<LeaderBoardTileData>>(emptyList())
    val items: StateFlow<List<LeaderBoardTileData>> = _items.asStateFlow()

    private val _page = MutableStateFlow(0)
    val page: StateFlow<Int> = _page.asStateFlow()

    fun setEvent(event: String) {
        this.event = event
    }

    /**
     * Users come ranked from the server. A class leaderboard shows each user's total answer time,
     * a poll leaderboard the time taken on that poll (both in seconds). A new list starts on page 0.
     */
    fun setItems(users: List<UserSession>?) {
        val classBoard = event == "LIVE_CLASS_LEADERBOARD"
        _items.value = users.orEmpty().mapIndexed { index, user ->
            val seconds = if (classBoard) user.totalTimeTaken else user.timeTaken
            LeaderBoardTileData(
                user.name,
                user.imageUrl,
                index + 1,
                TimeFormatter.formatDuration(seconds?.let { (it * 1000).toLong() })
            )
        }
        _page.value = 0
    }

    fun getPageCount(): Int = (_items.value.size + PAGE_SIZE - 1) / PAGE_SIZE

    fun setPage(page: Int) {
        if (page in 0 until getPageCount()) {
            _page.value = page
        }
    }

    companion object {
        private const val PAGE_SIZE = 6
    }
}
