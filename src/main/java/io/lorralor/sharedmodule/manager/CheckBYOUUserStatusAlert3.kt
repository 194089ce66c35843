/*
 * Shows a confirm alert whose text is always the localized common_msg_existing_biz_email_try_again
 * string, so callers pass no message, and its callbacks lead back into KmmBYOUManager.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmInvitedUser
import io.lorralor.sharedmodule.utils.KmmStrings
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.coroutines.launch

fun checkBYOUUserStatusAlert3(data: Any?, invitedUser: KmmInvitedUser, email: String) {
    KmmUtility.showAlert(data,null, KmmStrings.get(data,"common_msg_existing_biz_email_try_again"),
        null, KmmStrings.confirm(data), null,
        { KmmBYOUManager.alertCallback?.invoke(false, false, null) }, {
            // Relaunches the suspending prompt on the manager's scope with the same inputs.
            KmmBYOUManager.scope.launch { KmmBYOUManager.showEmailAndScreenNamePrompt(data, invitedUser, email) }
        }, {})
}
