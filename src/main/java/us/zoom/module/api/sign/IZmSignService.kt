package us.zoom.module.api.sign

/** The sign-in module's service: its login app, which knows whether the user is signed in. */
interface IZmSignService {
    interface LoginApp {
        fun isWebSignedOn(): Boolean
    }

    val loginApp: LoginApp?
}
