/*
 * Top-level suspending wrapper that passes its arguments unchanged to
 * KmmBYOUManager.showEmailAndScreenNamePrompt.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmInvitedUser

suspend fun showEmailAndScreenNamePrompt(data: Any?, invitedUser: KmmInvitedUser, email: String) {
    KmmBYOUManager.showEmailAndScreenNamePrompt(data, invitedUser, email)
}
