package app.meeting2

/** Base of the feature interactors that validate a public call before handing it to a controller. */
abstract class BaseInteractor
