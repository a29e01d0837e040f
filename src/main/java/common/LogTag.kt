package common

/** Log tag of an object: its class's simple name. */
object LogTag {
    @JvmStatic
    fun tagOf(obj: Any): String = obj.javaClass.simpleName.ifEmpty { obj.javaClass.name }
}
