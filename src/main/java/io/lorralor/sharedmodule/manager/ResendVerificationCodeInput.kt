/*
 * Shows the caller's message as a toast, then reopens the verification code input for that email.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.utils.KmmUtility

suspend fun resendVerificationCodeInput(data: Any?, message: String, email: String) {
    KmmUtility.showToast(data, message, 3)
    KmmBYOUManager.showBYOUVerificationCodeInput(data, email)
}
