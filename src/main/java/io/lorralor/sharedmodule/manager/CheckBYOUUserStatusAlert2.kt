/*
 * Shows an alert with the caller's message, and its callbacks lead back into KmmBYOUManager.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmInvitedUser
import io.lorralor.sharedmodule.utils.KmmStrings
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.coroutines.launch

fun checkBYOUUserStatusAlert2(data: Any?, message: String, invitedUser: KmmInvitedUser, email: String) {
    KmmUtility.showAlert(data, null, message, null, KmmStrings.confirm(data),
        null, { KmmBYOUManager.alertCallback?.invoke(false, false, null) }, {
            // The prompt suspends, so it is launched on the manager's scope, and it reopens with
            // the same invited user and email.
            KmmBYOUManager.scope.launch { KmmBYOUManager.showEmailAndScreenNamePrompt(data, invitedUser, email) }
        }, {})
}
