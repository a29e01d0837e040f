/*
 * Exposes a read-only subset of MetaController plus syncTab, and reads it on each access, so
 * values stay current; meetingType still needs participant info to have been set.
 */
package app.meeting5

import app.meeting.config.MeetingType
import media.spotlight.ActiveTab
import media.spotlight.TagType

class MetaControllerFacade(private val metaController : MetaController)  {
    val timestamp: String get() {return metaController.timestamp }
    val meetingTitle: String get() {return metaController.meetingTitle }
    val meetingType: MeetingType get() { return metaController.meetingType}
    val spotlight: ActiveTab? get() { return metaController.spotlight }

    fun syncTab(id : String, tabType : TagType){
        return metaController.syncTab(id, tabType)
    }
}
