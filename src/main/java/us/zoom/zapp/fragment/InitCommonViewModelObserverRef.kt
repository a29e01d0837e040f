package us.zoom.zapp.fragment

import us.zoom.proguard.ZappVerifyUrlResult

/**
 * Function reference to [ZappAppComponent.onOpenVerifiedZappPage]
 *
 * @property component [ZappAppComponent] parent component
 *
 */
internal class InitCommonViewModelObserverRef(
    private val component: ZappAppComponent
) : (ZappVerifyUrlResult) -> Unit {

    /**
     * Forwards the verification result to the parent component
     *
     * @param p0 [ZappVerifyUrlResult] the verification result
     */
    override fun invoke(p0: ZappVerifyUrlResult) {
        // The result is passed on unchanged, so this object can stand wherever a plain function is
        // expected.
        component.onOpenVerifiedZappPage(p0)
    }

}
