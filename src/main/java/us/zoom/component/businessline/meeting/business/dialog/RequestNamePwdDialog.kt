/*
 * Shows a meeting alert dialog that asks for a passcode, a display name, or both, as chosen by the
 * flags in RequestNamePwdParam, and sends the entered values to the meeting service. Three mutable
 * states hold the two field values and the OK button's enabled flag. The text fields write through
 * the setters, and MainPage recomputes the flag from the current values on each recomposition. OK
 * removes the page from the controller and then submits both values. Cancel removes the page and
 * then reports the cancellation to the controller.
 */
package us.zoom.component.businessline.meeting.business.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import us.zoom.component.businessline.meeting.layout.common.controller.ZmMeetingAlertPageController
import us.zoom.prism.compose.widgets.dialog.ZMAlertDialog
import us.zoom.prism.compose.widgets.dialog.ZMAlertDialogVariations
import us.zoom.prism.compose.widgets.textfield.TextFieldSize
import us.zoom.prism.compose.widgets.textfield.TextFieldState
import us.zoom.prism.compose.widgets.textfield.TextFieldVariation
import us.zoom.prism.compose.widgets.textfield.ZMTextField
import us.zoom.proguard.DebugLog
import us.zoom.proguard.MeetingContext
import us.zoom.proguard.MeetingDialogPage
import us.zoom.proguard.MeetingScopeProvider
import us.zoom.proguard.MeetingServiceProvider
import us.zoom.proguard.RequestNamePwdParam
import us.zoom.proguard.PrismVerticalSpacer
import us.zoom.videomeetings.R

/**
 * Input state lives in plain instance fields, not in remember, so it lasts as long as this object
 * rather than as long as the composition.
 */
class RequestNamePwdDialog(
    private val controller: ZmMeetingAlertPageController,
    private val param: RequestNamePwdParam
) : MeetingDialogPage {

    /**
     * Prefilled with the param's default name, so when a name is required and that default is
     * non-empty, the name half of the OK check already passes on first display.
     */
    private val nameState = mutableStateOf(param.getDefaultName())
    private val passcodeState = mutableStateOf("")
    /**
     * Starts false and is written only by MainPage; if neither a passcode nor a name is required,
     * no branch runs and OK stays disabled.
     */
    private val confirmEnabled = mutableStateOf(false)

    @Composable
    override fun MainPage() {
        // 在每次重组时检查是否可以启用确认按钮
        if (param.isPasscodeRequired() && param.isNameRequired()) {
            // Written during composition from the current values; for example, passcode "abc" with
            // name "" yields false until a name is typed.
            setConfirmEnabled(passcodeState.value.isNotEmpty() && nameState.value.isNotEmpty())
        } else if (param.isPasscodeRequired()) {
            setConfirmEnabled(passcodeState.value.isNotEmpty())
        } else if (param.isNameRequired()) {
            setConfirmEnabled(nameState.value.isNotEmpty())
        }

        // 计算提示
        val hint = if (param.isPasscodeRequired() && param.isNameRequired()) {
            R.string.zm_lbl_name_passcode_instructions_171920
        } else if (param.isPasscodeRequired()) {
            R.string.zm_lbl_passcode_instructions_171920
        } else if (param.isNameRequired()) {
            R.string.zm_lbl_name_instructions
        } else {
            // Fallback when neither flag is set reuses the passcode instruction text.
            R.string.zm_lbl_passcode_instructions_171920
        }

        ZMAlertDialog(
            variation = ZMAlertDialogVariations.Default,
            confirmText = stringResource(R.string.zm_btn_ok),
            dismissText = stringResource(R.string.zm_btn_cancel),
            confirmBtnEnabled = isConfirmEnabled(),
            onConfirmBtnClicked = { onConfirm() },
            onDismissBtnClicked = {
                onDismiss()
            },
            text = stringResource(hint)
        ) {
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top) {
                if (param.isPasscodeRequired()) {
                    // The passcode field is placed above the name field.
                    passcodeTextField()
                }
                if (param.isPasscodeRequired() && param.isNameRequired()) {
                    // The spacer appears only when both fields are shown, to separate them.
                    PrismVerticalSpacer(10f, Modifier)
                }
                if (param.isNameRequired()) {
                    nameTextField()
                }
            }
        }
    }

    @Composable
    private fun passcodeTextField() {
        val keyboardController = LocalSoftwareKeyboardController.current
        // Error only while the field is empty and the param reports a wrong passcode; typing any
        // character switches to Focused and hides the message, and clearing the field brings it
        // back.
        val status = if (passcodeState.value.isEmpty()) {
            if (param.isPasscodeWrong())
                TextFieldState.Error
            else
                TextFieldState.Focused
        } else {
            TextFieldState.Focused
        }

        // The supporting message is set only in the Error state, so a non-empty field never shows
        // it.
        val message = if (status == TextFieldState.Error) {
            stringResource(R.string.zm_lbl_incorrect_meeting_passcode_171920)
        } else {
            null
        }

        // The Done action only hides the keyboard; it does not confirm, so submitting still
        // requires the OK button.
        ZMTextField(
            value = passcodeState.value,
            onValueChange = {
                setPasscodeValue(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            hintStr = stringResource(R.string.zm_hint_meeting_passcode_171920),
            supportingStr = message,
            keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
            state = status,
            onClickClear = {
                setPasscodeValue("")
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
            visualTransformation = PasswordVisualTransformation(),
            variation = TextFieldVariation.Underlined,
            size = TextFieldSize.Large,
            maxLines = 1,
            minLines = 1
        )
    }

    @Composable
    private fun nameTextField() {
        val keyboardController = LocalSoftwareKeyboardController.current
        val status = if (nameState.value.isEmpty()) {
            TextFieldState.Focused
        } else {
            TextFieldState.Focused
        }

        ZMTextField(
            value = nameState.value,
            onValueChange = {
                setNameValue(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            hintStr = stringResource(R.string.zm_hint_screen_name),
            keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
            state = status,
            onClickClear = {
                setNameValue("")
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
            variation = TextFieldVariation.Underlined,
            size = TextFieldSize.Large,
            maxLines = 1,
            minLines = 1
        )
    }

    /**
     * Replacing the state value makes Compose recompose its readers, which reruns the OK check in
     * MainPage.
     */
    private fun setNameValue(name: String) {
        nameState.value = name
    }

    private fun setPasscodeValue(passcode: String) {
        passcodeState.value = passcode
    }

    private fun setConfirmEnabled(enabled: Boolean) {
        confirmEnabled.value = enabled
    }

    private fun notifyController() {
        controller.removePage(this)
    }

    private fun isConfirmEnabled() = confirmEnabled.value

    private fun getName() = nameState.value

    private fun getPasscode() = passcodeState.value

    /**
     * The page is removed first, then the scope and service for MeetingContext are fetched and the
     * current passcode and name are submitted. Both values are sent even when only one is
     * required, for example an empty passcode alongside the default name.
     */
    private fun onConfirm() {
        DebugLog.e(TAG, "onConfirm called")
        controller.removePage(this)
        // 提交输入的密码和名字
        (MeetingScopeProvider.getScope(MeetingContext)).let { scope ->
            MeetingServiceProvider.getService(MeetingContext).submitNamePasscode(scope, getPasscode(), getName(), false)
        }
    }

    /**
     * Removes the page before calling onAlertCanceled, so the controller no longer holds this page
     * when it handles the cancellation.
     */
    private fun onDismiss() {
        DebugLog.e(TAG, "onDismiss called")
        controller.removePage(this)
        controller.onAlertCanceled()
    }

    companion object {
        /**
         * Tag used by the onConfirm and onDismiss log calls.
         */
        private const val TAG = "RequestNamePwdDialog"
    }
}
