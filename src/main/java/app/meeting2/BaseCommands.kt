package app.meeting2

/** Base of the user-facing command facades whose results are delivered on the main thread. */
abstract class BaseCommands
