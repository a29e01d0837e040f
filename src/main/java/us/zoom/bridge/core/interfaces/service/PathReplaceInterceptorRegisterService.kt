package us.zoom.bridge.core.interfaces.service

import us.zoom.proguard.PathReplaceInterceptor

/** A service that adds its path rewrites to the router's map, keyed by the path each watches. */
interface PathReplaceInterceptorRegisterService {
    fun registerPathReplaceInterceptor(pathReplaceInterceptorMap: MutableMap<String, PathReplaceInterceptor>)
}
