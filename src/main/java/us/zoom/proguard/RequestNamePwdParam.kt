package us.zoom.proguard

/** What a join still needs from the user: a passcode, a display name or both, and whether the last passcode was wrong. */
class RequestNamePwdParam(
    private val passcodeRequired: Boolean,
    private val nameRequired: Boolean,
    private val passcodeWrong: Boolean,
    private val defaultName: String,
) {
    fun isPasscodeRequired(): Boolean = passcodeRequired
    fun isNameRequired(): Boolean = nameRequired
    fun isPasscodeWrong(): Boolean = passcodeWrong
    fun getDefaultName(): String = defaultName
}
