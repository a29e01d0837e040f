package us.zoom.proguard

import androidx.fragment.app.Fragment
import us.zoom.module.api.PageAction

/** A request to the host's navigation: add, replace or remove a fragment page under a tag. */
class NavigationRequest(
    val action: PageAction,
    val fragmentClass: Class<out Fragment>,
    val tag: String,
) {
    var addToBackStack: Boolean = true
}
