/*
 * Relays received request, response and status messages to observers. Each public method launches
 * a coroutine in viewModelScope that emits either its argument or a fixed true into one private
 * MutableSharedFlow. Each of those flows is exposed both as a read-only SharedFlow and as
 * LiveData. The flows are built with no replay and no extra buffer, so a value reaches only
 * collectors active when it is emitted, and it is dropped if there are none. The methods need no
 * call order, and each returns before its value is delivered.
 */
package us.zoom.aicplus.conf.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import us.zoom.proguard.BaseViewModel
import us.zoom.proguard.ChangeQueryPrivilegeSettingMsg
import us.zoom.proguard.RequestToEnableAicMsg
import us.zoom.proguard.RequestToEnableQueryMsg
import us.zoom.proguard.RequestToEnableSummaryMsg
import us.zoom.proguard.RequestToStartQueryMsg
import us.zoom.proguard.RequestToStartSummaryMsg
import us.zoom.proguard.SwitchAicRequestMsg

class AicPlusReceiveAic2ViewModel : BaseViewModel() {

    /**
     * Each event type follows the same three-field pattern: a private MutableSharedFlow written
     * only by this class, a read-only Flow view, and a LiveData built from the same source. Flow
     * collectors and LiveData observers each get every value emitted while they are collecting.
     */
    private val startSummaryRequestMutable =
        MutableSharedFlow<RequestToStartSummaryMsg>()
    val startSummaryRequestFlow = startSummaryRequestMutable.asSharedFlow()
    /**
     * asLiveData collects the flow only while the LiveData has active observers, plus its default
     * stop timeout. Since there is no replay, a message that arrives while no observer is active
     * is lost rather than queued.
     */
    val startSummaryRequestLiveData = startSummaryRequestMutable.asLiveData()

    private val summaryFeatureStatusMutable =
        MutableSharedFlow<Boolean>()
    val summaryFeatureStatusFlow = summaryFeatureStatusMutable.asSharedFlow()
    val summaryFeatureStatusLiveData = summaryFeatureStatusMutable.asLiveData()

    private val startSummaryResponseMutable =
        MutableSharedFlow<Boolean>()
    val startSummaryResponseFlow = startSummaryResponseMutable.asSharedFlow()
    val startSummaryResponseLiveData = startSummaryResponseMutable.asLiveData()

    /**
     * Carries the switch action code exactly as received; this class gives the Int no meaning and
     * no range check.
     */
    private val switchAicResponseMutable =
        MutableSharedFlow<Int>()
    val switchAicResponseFlow = switchAicResponseMutable.asSharedFlow()
    val switchAicResponseLiveData = switchAicResponseMutable.asLiveData()

    private val switchAicRequestMutable =
        MutableSharedFlow<SwitchAicRequestMsg>()
    val switchAicRequestFlow = switchAicRequestMutable.asSharedFlow()
    val switchAicRequestLiveData = switchAicRequestMutable.asLiveData()

    private val enableSummaryRequestMutable =
        MutableSharedFlow<RequestToEnableSummaryMsg>()
    val enableSummaryRequestFlow = enableSummaryRequestMutable.asSharedFlow()
    val enableSummaryRequestLiveData = enableSummaryRequestMutable.asLiveData()

    private val enableQueryRequestMutable =
        MutableSharedFlow<RequestToEnableQueryMsg>()
    val enableQueryRequestFlow = enableQueryRequestMutable.asSharedFlow()
    val enableQueryRequestLiveData = enableQueryRequestMutable.asLiveData()

    private val enableAicRequestMutable =
        MutableSharedFlow<RequestToEnableAicMsg>()
    val enableAicRequestFlow = enableAicRequestMutable.asSharedFlow()
    val enableAicRequestLiveData = enableAicRequestMutable.asLiveData()

    private val querySwitchStatusMutable =
        MutableSharedFlow<Boolean>()
    val querySwitchStatusFlow = querySwitchStatusMutable.asSharedFlow()
    val querySwitchStatusLiveData = querySwitchStatusMutable.asLiveData()

    private val startQueryRequestMutable =
        MutableSharedFlow<RequestToStartQueryMsg>()
    val startQueryRequestFlow = startQueryRequestMutable.asSharedFlow()
    val startQueryRequestLiveData = startQueryRequestMutable.asLiveData()

    private val startQueryResponseMutable =
        MutableSharedFlow<Boolean>()
    val startQueryResponseFlow = startQueryResponseMutable.asSharedFlow()
    val startQueryResponseLiveData = startQueryResponseMutable.asLiveData()

    private val changeQueryPrivilegeRequestMutable =
        MutableSharedFlow<ChangeQueryPrivilegeSettingMsg>()
    val changeQueryPrivilegeRequestFlow = changeQueryPrivilegeRequestMutable.asSharedFlow()
    val changeQueryPrivilegeRequestLiveData = changeQueryPrivilegeRequestMutable.asLiveData()

    private val changeQueryPrivilegeResponseMutable =
        MutableSharedFlow<Boolean>()
    val changeQueryPrivilegeResponseFlow = changeQueryPrivilegeResponseMutable.asSharedFlow()
    val changeQueryPrivilegeResponseLiveData = changeQueryPrivilegeResponseMutable.asLiveData()

    fun onReceiveRequestToStartSummaryMsg(msg: RequestToStartSummaryMsg) {
        // Launching instead of emitting directly lets a non-suspending caller hand off the
        // message. On this unbuffered flow, emit suspends until every current subscriber has taken
        // the value, so a slow collector delays only this coroutine, not the caller. Once the
        // ViewModel is cleared, viewModelScope is cancelled and later emits never run.
        viewModelScope.launch {
            startSummaryRequestMutable.emit(msg)
        }
    }

    fun onReceiveSwitchAICResponseMsg(switchAction: Int) {
        viewModelScope.launch {
            switchAicResponseMutable.emit(switchAction)
        }
    }

    fun onReceiveSwitchAICRequestMsg(data: SwitchAicRequestMsg) {
        viewModelScope.launch {
            switchAicRequestMutable.emit(data)
        }
    }

    fun onReceiveRequestToEnableSummaryMsg(data: RequestToEnableSummaryMsg) {
        viewModelScope.launch {
            enableSummaryRequestMutable.emit(data)
        }
    }

    fun onReceiveRequestToEnableQueryMsg(data: RequestToEnableQueryMsg) {
        viewModelScope.launch {
            enableQueryRequestMutable.emit(data)
        }
    }

    fun onReceiveRequestToEnableAICMsg(data: RequestToEnableAicMsg) {
        viewModelScope.launch {
            enableAicRequestMutable.emit(data)
        }
    }

    fun onReceiveRequestToStartQueryMsg(data: RequestToStartQueryMsg) {
        viewModelScope.launch {
            startQueryRequestMutable.emit(data)
        }
    }

    fun onReceiveChangeQueryPrivilegeSettingReqMsg(data: ChangeQueryPrivilegeSettingMsg) {
        viewModelScope.launch {
            changeQueryPrivilegeRequestMutable.emit(data)
        }
    }

    /**
     * decline is passed through unchanged, so unlike the status signals below this response flow
     * can carry false as well as true.
     */
    fun onReceiveChangeQueryPrivilegeSettingRspMsg(decline: Boolean) {
        viewModelScope.launch {
            changeQueryPrivilegeResponseMutable.emit(decline)
        }
    }

    /**
     * This method and the three below carry no data. They always emit true, so the value tells
     * observers only that the event happened.
     */
    fun onQuerySwitchStatusChangedData() {
        viewModelScope.launch {
            querySwitchStatusMutable.emit(true)
        }
    }

    fun onReceiveStartQueryResponseMsg() {
        viewModelScope.launch {
            startQueryResponseMutable.emit(true)
        }
    }

    fun onReceiveStartSummaryRspMsg() {
        viewModelScope.launch {
            startSummaryResponseMutable.emit(true)
        }
    }

    /**
     * As with the other signal methods, two calls in a row give two separate emissions, because a
     * SharedFlow does not merge equal consecutive values the way a StateFlow would.
     */
    fun onSummaryFeatureOnStatusChanged() {
        viewModelScope.launch {
            summaryFeatureStatusMutable.emit(true)
        }
    }
}
