/*
 * Shows a toast saying the code is invalid, then reopens the verification code input for the same
 * email.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.utils.KmmStrings
import io.lorralor.sharedmodule.utils.KmmUtility

suspend fun invalidVerificationCodeInput(data: Any?, email: String) {
    KmmUtility.showToast(data, KmmStrings.get(data,"common_text_invalid_code"), 3)
    KmmBYOUManager.showBYOUVerificationCodeInput(data, email)
}
