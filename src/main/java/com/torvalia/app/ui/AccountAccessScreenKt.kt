package com.torvalia.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import java.util.Locale

private fun phoneInputChanged(setPhoneInput: (String) -> Unit, onDirty: () -> Unit, value: String) {
    // The 18-character limit leaves room for formatting, as in "+98 (912) 345-6789", which is
    // exactly 18 characters.
    setPhoneInput(value.take(18))
    onDirty()
}

@Composable
private fun PhoneNumberError(isPhoneValid: Boolean, submitAttempted: Boolean) {
    // The error stays hidden while typing and appears only after a submit attempt.
    if (submitAttempted && !isPhoneValid) {
        Text("شماره موبایل ایرانی معتبر وارد کنید.")
    }
}

private fun submitAccountForm(
    registerMode: Boolean,
    isPhoneValid: Boolean,
    name: String,
    phone: String,
    password: String,
    role: String,
    inviteCode: String,
    setSubmitAttempted: (Boolean) -> Unit,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String, String, String, String) -> Unit
) {
    // Registration additionally requires a name of at least two characters.
    if ((registerMode && name.trim().length < 2) || !isPhoneValid || password.length < 10) {
        // Here the flag is set only on failure, so a valid submit never shows the phone error.
        setSubmitAttempted(true)
    } else if (registerMode) {
        onRegister(name.trim(), phone.trim(), password, role, inviteCode.trim())
    } else {
        onLogin(phone.trim(), password)
    }
}

private fun nameInputChanged(setNameInput: (String) -> Unit, onDirty: () -> Unit, names: String) {
    setNameInput(names.take(60))
    onDirty()
}

private fun resetFormSecond(
    setCodeInput: (String) -> Unit,
    onReset: () -> Unit,
    onAfterReset: () -> Unit,
    setPasswordResetMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit
) {
    setPasswordResetMode(false)
    setPhoneInput("")
    setCodeInput("")
    onReset()
    onAfterReset()
}

private fun phoneNumberChanged(setPhoneInput: (String) -> Unit, onDirty: () -> Unit, values: String) {
    setPhoneInput(values.take(18))
    onDirty()
}

private fun onSwitchedToLogin(
    setRegisterMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit,
    setSubmitAttempted: (Boolean) -> Unit,
    onSwitched: () -> Unit
) {
    setRegisterMode(false)
    setPhoneInput("")
    // The flag is cleared so that errors from the previous mode do not show on the new, empty
    // form.
    setSubmitAttempted(false)
    onSwitched()
}

// Converts Persian and Arabic-Indic digits to ASCII and drops spaces, dashes and parentheses
// before matching an Iranian mobile number.
private fun isIranianMobileInput(value: String): Boolean {
    // Persian digits (1776..1785) and Arabic-Indic digits (1632..1641) are shifted down to 48..57,
    // the ASCII '0'..'9'. For example, 1785 - 1728 = 57, which is '9'.
    val english = value.map { character ->
        when (character.code) {
            in 1776..1785 -> (character.code - 1728).toChar()
            in 1632..1641 -> (character.code - 1584).toChar()
            else -> character
        }
    }.joinToString("")
    val digits = english.filterNot { character ->
        character == ' ' || character == '-' || character == '(' || character == ')'
    }
    // The prefix +98, 0098, 98 or 0 must be followed by 9 and then exactly nine digits, so "0912
    // 345-6789" is valid once it is cleaned.
    return digits.matches("^(?:\\+98|0098|98|0)9\\d{9}$".toRegex())
}

private fun resetFormFirst(
    setCodeInput: (String) -> Unit,
    onReset: () -> Unit,
    onAfterReset: () -> Unit,
    setPasswordResetMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit
) {
    // The mode is switched off and the inputs are cleared before onReset and then onAfterReset
    // run.
    setPasswordResetMode(false)
    setPhoneInput("")
    setCodeInput("")
    onReset()
    onAfterReset()
}

private fun selectCoachRole(
    onRoleSelected: () -> Unit,
    setRole: (String) -> Unit,
    setInviteCode: (String) -> Unit
) {
    setRole("coach")
    // Only the coach role clears the invite code, while selecting athlete leaves it unchanged.
    setInviteCode("")
    onRoleSelected()
}

private fun codeInputChanged(setCodeInput: (String) -> Unit, onDirty: () -> Unit, value: String) {
    // This limit matches the code.length == 6 check in submitPasswordReset.
    setCodeInput(value.take(6))
    onDirty()
}

private fun onSwitchedToRegister(
    setRegisterMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit,
    setSubmitAttempted: (Boolean) -> Unit,
    onSwitchGoal: () -> Unit
) {
    setRegisterMode(true)
    setPhoneInput("")
    setSubmitAttempted(false)
    onSwitchGoal()
}

private fun submitAccountDirect(
    registerMode: Boolean,
    isPhoneValid: Boolean,
    name: String,
    phone: String,
    password: String,
    role: String,
    inviteCode: String,
    setSubmitAttempted: (Boolean) -> Unit,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String, String, String, String) -> Unit
) {
    // This is set even when the input is valid, and the values are passed on untrimmed, unlike in
    // submitAccountForm.
    setSubmitAttempted(true)
    if ((!registerMode || name.trim().length >= 2) &&
        isPhoneValid &&
        password.length >= 10
    ) {
        if (registerMode) {
            onRegister(name, phone, password, role, inviteCode)
        } else {
            onLogin(phone, password)
        }
    }
}

private fun onSwitchedToPasswordReset(
    onSwitched: () -> Unit,
    onAfterSwitch: () -> Unit,
    setRegisterMode: (Boolean) -> Unit,
    setPasswordResetMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit,
    setSubmitAttempted: (Boolean) -> Unit
) {
    setPasswordResetMode(true)
    // Register mode is cleared so that reset and registration are never active together.
    setRegisterMode(false)
    setPhoneInput("")
    setSubmitAttempted(false)
    onSwitched()
    onAfterSwitch()
}

private fun newPasswordChanged(setNewPassword: (String) -> Unit, onDirty: () -> Unit, value: String) {
    setNewPassword(value.take(128))
    onDirty()
}

private fun selectAthleteRole(onRoleSelected: () -> Unit, setRole: (String) -> Unit) {
    setRole("athlete")
    onRoleSelected()
}

private fun inviteCodeChanged(onFieldChanged: () -> Unit, setInviteCode: (String) -> Unit, codes: String) {
    // Letters are uppercased before filtering so that lowercase input is kept, and the
    // 16-character limit counts only the kept characters. For example, "ab-12" becomes "AB12".
    setInviteCode(codes.uppercase(Locale.ROOT).filter { character -> character in 'A'..'Z' || character in '0'..'9' }.take(16))
    onFieldChanged()
}

private fun confirmPasswordChanged(setConfirmPassword: (String) -> Unit, onFieldChanged: () -> Unit, values: String) {
    setConfirmPassword(values.take(128))
    onFieldChanged()
}

private fun passwordInputChanged(setPassword: (String) -> Unit, onFieldChanged: () -> Unit, values: String) {
    // The password is never trimmed, and length checks count its spaces.
    setPassword(values.take(128))
    onFieldChanged()
}

private fun requestResetCode(phone: String, onRequestCode: (String) -> Unit) {
    onRequestCode(phone.trim())
}

// Exposes a choice as a radio button together with its selected state.
private fun Modifier.accountChoiceSemantics(selected: Boolean): Modifier = semantics {
    role = Role.RadioButton
    this.selected = selected
    stateDescription = if (selected) "انتخاب شده" else "انتخاب نشده"
}

private fun submitPhoneIfValid(
    phone: String,
    isPhoneValid: Boolean,
    setSubmitAttempted: (Boolean) -> Unit,
    onSubmitPhone: (String) -> Unit
) {
    // The flag is set before the check so that an invalid number shows its error.
    setSubmitAttempted(true)
    if (isPhoneValid) {
        onSubmitPhone(phone.trim())
    }
}

private fun submitPasswordReset(
    isPhoneValid: Boolean,
    phone: String,
    resetToken: String,
    code: String,
    newPassword: String,
    confirmPassword: String,
    setSubmitAttempted: (Boolean) -> Unit,
    onResetPassword: (String, String, String, String) -> Unit
) {
    setSubmitAttempted(true)
    // A six-digit code and a confirmed new password of at least ten characters are required.
    if (isPhoneValid && code.length == 6 && newPassword.length >= 10 && newPassword == confirmPassword) {
        onResetPassword(phone.trim(), resetToken, code, newPassword)
    }
}
