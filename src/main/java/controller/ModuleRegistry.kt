package controller

/**
 * The meeting's controllers that reach the rest of the meeting through the container; register
 * runs their init once the container has built them all.
 */
class ModuleRegistry {
    private val modules = mutableListOf<ControllerBase>()

    fun add(module: ControllerBase) {
        modules.add(module)
    }

    fun register(container: RoomClient) {
        modules.forEach { it.init() }
    }
}
