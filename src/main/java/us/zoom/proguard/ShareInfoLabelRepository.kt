/*
 * Passes the share info label's data through from its data source: attachActivity stores the
 * activity on that source, and both flows are read from it on every access.
 */
package us.zoom.proguard

import androidx.fragment.app.FragmentActivity
import com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.datasource.ShareInfoLabelDataSource
import kotlinx.coroutines.flow.Flow

class ShareInfoLabelRepository(private val dataSource: ShareInfoLabelDataSource) {
    fun attachActivity(activity: FragmentActivity) { dataSource.activity = activity }
    val shareUserName: Flow<String?> get() = dataSource.shareUserName
    val waitingMessage: Flow<String?> get() = dataSource.waitingMessage
}
