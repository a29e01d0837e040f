package us.zoom.annotation

/** The route path (and group and name) under which the router opens the annotated page or service. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ZmRoute(val path: String, val group: String = "", val name: String = "")
