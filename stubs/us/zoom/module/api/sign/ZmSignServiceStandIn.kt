// Stand-in for the sign-in service (a sign-in service is not rebuilt): its login app tells
// whether the user is signed in on the web, which it keeps as it is told.
package us.zoom.module.api.sign

class ZmSignServiceStandIn(signedIn: Boolean) : IZmSignService {
    class LoginApp(var signedIn: Boolean) : IZmSignService.LoginApp {
        override fun isWebSignedOn(): Boolean = signedIn
    }

    override val loginApp = LoginApp(signedIn)
}
