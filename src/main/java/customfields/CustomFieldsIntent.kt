package customfields

/** Every action of the profile custom-fields screen (CustomFieldsActivity) that goes to CustomFieldsViewModel. */
sealed class CustomFieldsIntent {
    /** Makes the account with the filled-in fields, then logs in (registerState). */
    data class Register(val json: String) : CustomFieldsIntent()

    /** Makes the account of a sign-up that still has to log in by its own provider (signUpState). */
    data class SignUp(val json: String) : CustomFieldsIntent()

    data class UpdateProfile(val userId: String?, val json: String) : CustomFieldsIntent()
    data class Login(val email: String, val password: String) : CustomFieldsIntent()
    data class PasswordLogin(val email: String, val password: String) : CustomFieldsIntent()
    data class OtpLogin(val type: String, val phone: String?, val email: String?) : CustomFieldsIntent()

    data class SocialLogin(
        val group: String?, val userId: String?, val accessToken: String?, val idToken: String?, val authCode: String?
    ) : CustomFieldsIntent()

    data class ProviderLogin(
        val group: String, val userId: String?, val accessToken: String?, val idToken: String?, val authCode: String?
    ) : CustomFieldsIntent()

    object FetchUser : CustomFieldsIntent()
    object FetchLoggedInUser : CustomFieldsIntent()
}
