package us.zoom.module.api.navigation

/** The pages that other modules may open, by the path they ask for. */
enum class ExportablePageEnum(val uiVal: String) {
    TRANSCRIPTS("/exported/transcripts"),
}
