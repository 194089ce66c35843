/*
 * Builds an encrypted user code and handles confirmed deletion of the phone number. Both
 * getEncryptedUserCode overloads run resolveUserCode on the shared background scope. One hands the
 * result to a callback, and the other suspends until the result is ready. resolveUserCode picks
 * the code by system type, and makeCode encrypts the remote id plus the current time with
 * libsodium. deletePhoneNumber waits on the main thread for the user's answer to an alert before
 * asking KmmParseCloud to reset the number.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.constant.KmmEnvConstant
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.SodiumUtil
import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.utils.KmmStrings
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@OptIn(ExperimentalStdlibApi::class, ExperimentalUnsignedTypes::class)
public object KmmUserCodeManager {

    public val scope = CoroutineScope(Job() + Dispatchers.Default)

    public suspend fun deletePhoneNumber(
        context: kotlin.Any? = null,
    ): Boolean {
        // Shows the alert on the main dispatcher and suspends until the user taps cancel, which
        // resumes with false, or confirm, which resumes with true.
        val confirmed = withContext(Dispatchers.Main) {
            suspendCoroutine { cont ->
                KmmUtility.showAlert(
                    context = context,
                    title = null,
                    message = KmmStrings.get(context, "common_msg_profile_phone_delete"),
                    cancel = KmmStrings.cancel(context),
                    ok = KmmStrings.confirm(context),
                    neutral = null,
                    cancelCallback = { cont.resume(false) },
                    okCallback = { cont.resume(true) },
                    neutralCallback = null,
                )
            }
        }
        // The reset runs only after confirmation, and the returned flag tells the caller whether
        // it was requested.
        if (confirmed) {
            KmmParseCloud.resetPhoneNumber()
        }
        return confirmed
    }

    public fun getEncryptedUserCode(
        remoteId: String?,
        callback: (code: String?) -> Unit
    ) {
        // The callback runs on a Default dispatcher thread of the scope, not on the caller's
        // thread.
        scope.launch {
            val code = resolveUserCode(remoteId)
            callback(code)
        }
    }

    public suspend fun getEncryptedUserCode(remoteId: String?): String? {
        // Suspends the caller until the launched job resumes it with the resolved code, which may
        // be null.
        return suspendCoroutine { c ->
            scope.launch {
                val code = resolveUserCode(remoteId)
                c.resume(code)
            }
        }
    }

    internal suspend fun resolveUserCode(remoteId: String?): String? {
        // System type is checked before remoteId, so APP yields null and TOY_SDK yields the stored
        // token even when a remoteId is given.
        return when {
            KmmIdentityManager.systemType == KmmSystemType.APP -> null
            KmmIdentityManager.systemType == KmmSystemType.TOY_SDK -> {
                KmmIdentityManager.nexon_np_token
            }
            // Any other system type needs both a non-null id and libsodium support, or else the
            // result is null.
            remoteId != null && Platform.useLibsodium -> {
                makeCode(remoteId)
            }
            else -> null
        }
    }

    /**
     * Takes the UTF-8 bytes and views them as unsigned bytes.
     */
    private fun String.toUByteArray() = encodeToByteArray().asUByteArray()

    // Encrypts the id joined with the current epoch seconds.
    private suspend fun makeCode(remoteId: String): String {
        val key = KmmEnvConstant.userCodeKey().toUByteArray()
        val nonce = KmmEnvConstant.userCodeNonce().toUByteArray()
        // For example, id "abc" at epoch second 42 gives the plaintext "abc**42", so the code
        // changes every second.
        val data = "$remoteId**${Clock.System.now().epochSeconds}".toUByteArray()
        return SodiumUtil.encryptCode(data, key, nonce)
    }
}
