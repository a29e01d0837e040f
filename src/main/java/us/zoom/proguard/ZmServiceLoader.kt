package us.zoom.proguard

/** The modules' services, registered by the program that loads each module and found by their interface. */
object ZmServiceLoader {
    private val services = mutableMapOf<Class<*>, Any>()

    @JvmStatic fun <T : Any> register(type: Class<T>, service: T?) {
        if (service == null) services.remove(type) else services[type] = service
    }

    @JvmStatic fun getService(type: Class<*>): Any? = services[type]
}
