package us.zoom.proguard

import android.net.Uri
import us.zoom.unite.jsapi.UniteJsApiRegister

/** Grants the registered JS functions to pages served over https, and nothing else. */
class DefaultPermissionProvider private constructor() : PermissionProvider {
    override fun isGranted(funcName: String, pageUrl: String?): Boolean =
        UniteJsApiRegister.getRegister(funcName) != null && pageUrl?.let { Uri.parse(it).scheme } == "https"

    companion object {
        private val instance = DefaultPermissionProvider()

        @JvmStatic fun getInstance(): DefaultPermissionProvider = instance
    }
}
