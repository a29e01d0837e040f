package us.zoom.proguard

/** Rewrites a route path that it watches into another route's path. */
abstract class PathReplaceInterceptor {
    abstract fun watch(path: String): Boolean

    abstract fun replace(path: String): String
}
