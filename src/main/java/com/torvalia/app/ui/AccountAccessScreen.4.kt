package com.torvalia.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Deletion card: keeps the first entry within 128 characters, then notifies the caller.
private fun onDeletionPasswordChange(onEdit: () -> Unit, password: MutableState<String>, value: String) {
    password.value = value.take(128)
    onEdit()
}

// Deletion card: keeps the code within 12 characters in upper case, then notifies the caller.
private fun onDeletionCodeChange(onEdit: () -> Unit, code: MutableState<String>, value: String) {
    // Cutting before uppercasing means a character such as 'ß' becoming "SS" can leave the result
    // longer than 12.
    code.value = value.take(12).uppercase()
    onEdit()
}

/**
 * Keyboard done and the button both hand over only the current password.
 */
private fun onDeletionDone(onDelete: (String) -> Unit, password: MutableState<String>) {
    onDelete(password.value)
}

private fun onDeletionClick(onDelete: (String) -> Unit, password: MutableState<String>) {
    onDelete(password.value)
}

@Composable
private fun AccountForm(isEnabled: Boolean, name: String, onCredentials: (String, String) -> Unit, onRegister: (String, String, String, String, String) -> Unit, phone: String, initialEmail: String, showPhone: Boolean, error: String?, onPhoneChanged: (String) -> Unit, onSignIn: (String, String, String, String?) -> Unit, onForgot: () -> Unit, onBack: () -> Unit) {
    var nameTouched by remember { mutableStateOf(false) }
    var phoneTouched by remember { mutableStateOf(false) }
    var localName by remember { mutableStateOf("") }
    var localPhone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var level by remember { mutableStateOf("") }
    var role by remember { mutableStateOf("athlete") }
    var inviteCode by remember { mutableStateOf("") }
    var submitted by remember { mutableStateOf(false) }
    var acceptTerms by remember { mutableStateOf(false) }
    // The name error needs both a touch and a submit, and treats a trimmed name under 2 characters
    // as missing.
    val nameError = if (nameTouched && submitted) {
        if (localName.trim().length < 2) "نام نمایشی را وارد کنید." else null
    } else {
        null
    }
    // Phone errors appear only after submit. Blank and badly formatted numbers get separate
    // messages.
    val phoneError = when {
        !submitted -> null
        localPhone.isBlank() -> "شماره موبایل را وارد کنید."
        !isIranianMobileInput(localPhone) -> "شماره موبایل ایرانی معتبر وارد کنید."
        else -> null
    }
    val hasIranianPrefix = isIranianMobileInput(localPhone)
    // After submit the password must be at least 10 characters. With the 128 cap on input,
    // accepted lengths are 10 to 128.
    val passwordError = when {
        !submitted -> null
        password.isBlank() -> "رمز عبور را وارد کنید."
        password.length < 10 -> "رمز عبور باید حداقل ۱۰ نویسه باشد."
        else -> null
    }
    TorvaLiaCard {
        Text(
            text = if (showPhone) "ایمیل" else "ساخت حساب pose_gym",
            color = TorvaLiaColors.Ink,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = "برای ساخت حساب، اطلاعات زیر را کامل کنید. ایمیل برای ورود استفاده می‌شود و شماره تماس اختیاری است.",
            color = TorvaLiaColors.Muted,
            style = MaterialTheme.typography.bodySmall
        )
        // showPhone also switches the card title and decides whether the number gates the rest of
        // the form.
        if (showPhone) {
            OutlinedTextField(
                value = localPhone,
                onValueChange = { value ->
                    localPhone = value.filter { character ->
                        character.isDigit() || character == '+'
                    }.take(16)
                    onPhoneChanged(localPhone)
                },
                enabled = isEnabled,
                label = { Text("شماره موبایل ایران *") },
                placeholder = { Text("مثلاً 09123456789 یا 989123456789") },
                isError = phoneError != null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next
                ),
                modifier = Modifier.fillMaxWidth()
            )
            if (phoneError != null) {
                Text(text = phoneError, color = TorvaLiaColors.Risk)
            } else {
                Text(text = "شرط ساخت حساب: شماره همراه با فرمت معتبر ایران.", color = TorvaLiaColors.Muted, fontSize = 12.sp)
            }
            // With the phone field shown, the rest of the card is not composed until the number
            // passes isIranianMobileInput. This check runs on every edit, not only after submit,
            // so password, city and the button stay hidden while the number is incomplete.
            if (!hasIranianPrefix) {
                return@TorvaLiaCard
            }
        }
        OutlinedTextField(
            value = password,
            onValueChange = { value ->
                password = value.take(128)
                nameTouched = true
                phoneTouched = true
            },
            enabled = isEnabled,
            label = { Text("رمز عبور *") },
            placeholder = { Text("حداقل ۱۰ نویسه") },
            isError = passwordError != null,
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        if (passwordError != null) {
            Text(text = passwordError, color = TorvaLiaColors.Risk)
        }
        OutlinedTextField(
            value = email,
            onValueChange = { value -> email = value.take(255) },
            enabled = isEnabled,
            placeholder = { Text("اختیاری: برای بازیابی رمز و ورود با ایمیل") },
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        OutlinedTextField(
            value = city,
            onValueChange = { value ->
                city = value.take(80)
                nameTouched = true
                phoneTouched = true
            },
            enabled = isEnabled,
            label = { Text("شهر *") },
            placeholder = { Text("مثلاً تهران") },
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(autoCorrect = true, capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next)
        )
        OutlinedTextField(
            value = level,
            onValueChange = { value -> level = value.take(80) },
            enabled = isEnabled,
            label = { Text("سطح ورزشی / سابقه *") },
            placeholder = { Text("مثلاً تمرین‌کننده مبتدی") },
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(autoCorrect = true, capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next)
        )
        OutlinedTextField(
            value = inviteCode,
            onValueChange = { value ->
                inviteCode = value.take(12).uppercase()
                nameTouched = true
                phoneTouched = true
            },
            enabled = isEnabled,
            label = { Text("کد معلم *") },
            placeholder = { Text("کد دعوت معلم خود را وارد کنید") },
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(autoCorrect = false, capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Next)
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.padding(start = 4.dp)) {
                Text(text = "حساب شاگرد", color = TorvaLiaColors.Ink, fontWeight = FontWeight.Bold)
                Text(text = "برای تمرین، تحلیل حرکت، گزارش‌ها و تغذیه شخصی.", color = TorvaLiaColors.Muted, fontSize = 13.sp)
            }
        }
        if (error != null) {
            Text(text = error, color = TorvaLiaColors.Risk)
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Checkbox(checked = acceptTerms, onCheckedChange = { pressed ->
                nameTouched = true
                phoneTouched = true
                acceptTerms = pressed
            }, enabled = isEnabled)
            Text(text = "قوانین و مقررات را می‌پذیرم و آگاه هستم که برنامه تمرینی پوز جیم یک نرم‌افزار برنامه ریز برای تمرین‌های ورزشی است و نباید جایگزین مشاوره پزشکی و یا درمان شود و قوانین اپ را لحاظ می‌کنم تا آسیبی به خودم وارد نکنم.",
                color = TorvaLiaColors.Muted, fontSize = 12.sp)
        }
        // Submit turns on error display, then registers only with accepted terms, a non-blank city
        // and an invite code of at least 4 characters. phoneError and passwordError are read as
        // computed for this composition.
        val submitPressed = {
            nameTouched = true
            submitted = true
            phoneTouched = true
            val formIsValid = acceptTerms &&
                    phoneError == null &&
                    passwordError == null &&
                    city.isNotBlank() &&
                    inviteCode.length >= 4
            if (formIsValid) {
                // showPhone picks the path: the phone form registers with name and phone, the
                // other signs in with email, both passing password, city and level.
                if (showPhone) onRegister(localName, localPhone, password, city, level)
                else onSignIn(email, password, city, level)
            }
        }
        // The button needs a non-blank invite code and accepted terms, so a 1–3 character code
        // enables it but still fails the 4-character rule on submit.
        TorvaLiaButton(
            text = "ساخت حساب",
            enabled = isEnabled && inviteCode.isNotBlank() && acceptTerms,
            onClick = submitPressed,
            modifier = Modifier.fillMaxWidth(),
            leadingSymbol = { AppIcons.Save() }
        )
    }
}
