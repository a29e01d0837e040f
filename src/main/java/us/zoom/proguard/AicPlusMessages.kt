package us.zoom.proguard

// Messages that the AI-companion relays hand on from the meeting to the panel. The relays only
// pass them through, so they carry no fields of their own here.

class MutualExclusionIconInfo

class RequestToStartSummaryMsg

class RequestToStartQueryMsg

class RequestToEnableSummaryMsg

class RequestToEnableQueryMsg

class RequestToEnableAicMsg

class SwitchAicRequestMsg

class ChangeQueryPrivilegeSettingMsg
