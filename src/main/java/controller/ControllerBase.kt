package controller

/**
 * Base of the meeting's feature controllers that reach the rest of the meeting through the
 * controller container. init runs once the container has built every controller.
 */
abstract class ControllerBase(private val controllerContainer: RoomClient) {
    protected fun roomClient(): RoomClient = controllerContainer

    protected val scope get() = controllerContainer.scope

    open fun init() {}
}
