/*
 * Implements ConfPipApi by handing out a PIP data source and a PIP action controller, each created
 * on the first call to its getter and returned as the same instance afterwards.
 */
package us.zoom.component.businessline.meeting.feature.pip

import us.zoom.proguard.ConfPipApi
import us.zoom.proguard.PipActionController
import us.zoom.proguard.PipActionControllerImpl
import us.zoom.proguard.PipDataSource
import us.zoom.proguard.PipDataSourceImpl

class ZmConfPipAPI : ConfPipApi {

    companion object {
        private const val TAG = "ZmConfPipAPI"
    }

    /**
     * LazyThreadSafetyMode.NONE takes no lock, so concurrent first calls from different threads
     * could each build an instance.
     */
    private val _pipDataSource: PipDataSource by lazy(mode = LazyThreadSafetyMode.NONE) {
        PipDataSourceImpl()
    }

    override fun getPipDataSource(): PipDataSource {
        return _pipDataSource
    }

    private val _pipActionController: PipActionController by lazy(mode = LazyThreadSafetyMode.NONE) {
        PipActionControllerImpl()
    }

    override fun getPipActionController(): PipActionController {
        return _pipActionController
    }


}
