package app.meeting2

/** Base of the stage facade that the app and the UI kit call for stage actions. */
abstract class BaseStage
