/*
 * Builds the LINE Login v2.1 authorize URL from application config values and turns the redirect
 * query string back into a Bundle. createLoginUri reads the channel id, redirect URI and state on
 * each call and sends state Base64-encoded. createLoginResult(Uri) passes the text after the first
 * '?' to the string overload. That overload returns either an error flag or the token and user id.
 */
package com.callalin.platform.ui.auth.provider.line

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPStringUtil

class NUILineWebOAuthDataHandler(private val context: Context) {

    private val accessUrl = "access.line.me"
    private val responseType = "code"
    private val scope = "profile openid"
    /**
     * Computed once per handler as the config client id and the package name joined by ':', and
     * encoded only when placed in the URL.
     */
    private val state: String by lazy {
        "${NXPApplicationConfigManager.getInstance().clientId}:" + context.packageName
    }
    /**
     * These getters read the config manager on every access, so each login URI uses the current
     * values.
     */
    private val clientId: String
        get() = NXPApplicationConfigManager.getInstance().lineLoginChannelId

    /**
     * The Bolt server URL has PATH_CALLBACK_URI appended with no separator added.
     */
    private val redirectUri: String
        get() = "${NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)}${PATH_CALLBACK_URI}"

    fun createLoginUri(): Uri {
        // Uri.Builder percent-encodes each query value, so the redirect URI and the space in scope
        // are escaped.
        return Uri.Builder()
            .scheme("https")
            .authority(accessUrl)
            .appendPath("oauth2")
            .appendPath("v2.1")
            .appendPath("authorize")
            .appendQueryParameter("response_type", responseType)
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("scope", scope)
            .appendQueryParameter("state", state.base64EncodeStr())
            .appendQueryParameter("bot_prompt", "normal")
            .build().also {
                ToyLog.dd("line login uri: $it")
            }
    }

    fun createLoginResult(dataQueryString: String): Bundle {
        val bundle = Bundle()
        val map = NXPStringUtil.parseQueryString(dataQueryString)
        // The error key wins even when token and userId are also present.
        if (map.containsKey(KEY_RESPONSE_ERROR)) {
            bundle.putBoolean(KEY_RESPONSE_ERROR, true)
            ToyLog.e(Authentication.AUTHENTICATION, "line login failed due to: ${map[KEY_RESPONSE_ERROR]}")
        } else if (map.containsKey(KEY_RESPONSE_TOKEN) && map.containsKey(KEY_RESPONSE_USER_ID)) {
            // The output uses different keys, KEY_ACCESSTOKEN and KEY_ID, from the response names
            // it reads.
            bundle.putString("KEY_ACCESSTOKEN", map[KEY_RESPONSE_TOKEN])
            bundle.putString("KEY_ID", map[KEY_RESPONSE_USER_ID])
        } else {
            ToyLog.e(Authentication.AUTHENTICATION, "line login result parse error")
            bundle.putBoolean(KEY_RESPONSE_ERROR, true)
        }
        return bundle
    }

    fun createLoginResult(data: Uri): Bundle {
        val queryData = data.toString()
        // If the URI has no '?', substringAfter returns the whole string, which is then parsed as
        // the query.
        return createLoginResult(dataQueryString = queryData.substringAfter("?"))
    }

    companion object {
        private const val PATH_CALLBACK_URI = "/auth/callback/line.nx"
        /**
         * Names read from the callback query; KEY_RESPONSE_ERROR also serves as the boolean error
         * key in the returned Bundle.
         */
        const val KEY_RESPONSE_ERROR = "error"
        const val KEY_RESPONSE_TOKEN = "token"
        const val KEY_RESPONSE_USER_ID = "userId"
    }
}
