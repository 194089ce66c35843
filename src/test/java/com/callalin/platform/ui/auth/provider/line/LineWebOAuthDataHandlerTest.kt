/*
 * Tests NUILineWebOAuthDataHandler. createLoginUri builds the authorize URI from host app
 * settings. createLoginResult turns a callback URI, or just its query string, into a bundle and
 * sets KEY_RESPONSE_ERROR when the login cannot be used.
 */
package com.callalin.platform.ui.auth.provider.line

import android.net.Uri
import android.util.Base64
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.platform.ui.testing.HostApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LineWebOAuthDataHandlerTest {

    /**
     * A getter, so each use builds a new handler, which reads the configuration that HostApp.start
     * has just set.
     */
    private val handler get() = NUILineWebOAuthDataHandler(RuntimeEnvironment.getApplication())

    @Test
    fun loginUriCarriesTheHostAppSettings() {
        // The URI's client_id is the login channel id, not the host's client id. The client id
        // goes into state instead.
        HostApp.start(
            NXPApplicationConfigManager.META_CLIENT_ID to "client-7",
            NXPApplicationConfigManager.META_LINE_LOGIN_CHANNEL_ID to "165000",
            NXPApplicationConfigManager.META_SERVER_URL_PREFIX + "Bolt" to "https://bolt.example.test",
        )
        val uri = handler.createLoginUri()

        assertEquals("https://access.line.me/oauth2/v2.1/authorize", uri.toString().substringBefore("?"))
        assertEquals("code", uri.getQueryParameter("response_type"))
        assertEquals("165000", uri.getQueryParameter("client_id"))
        // redirect_uri is the Bolt server prefix followed by the fixed path
        // /auth/callback/line.nx.
        assertEquals("https://bolt.example.test/auth/callback/line.nx", uri.getQueryParameter("redirect_uri"))
        assertEquals("profile openid", uri.getQueryParameter("scope"))
        // state is Base64 of the client id, a colon and the package name, for example "client-7:"
        // plus the package name.
        val state = String(Base64.decode(uri.getQueryParameter("state"), Base64.DEFAULT))
        assertEquals("client-7:" + RuntimeEnvironment.getApplication().packageName, state)
    }

    @Test
    fun resultWithTokenAndUserIdGivesTheLogin() {
        // Query values are URL-decoded, so tk%2B1 becomes tk+1.
        val bundle = handler.createLoginResult(Uri.parse("app://line/callback?token=tk%2B1&userId=U42"))
        assertEquals("tk+1", bundle.getString("KEY_ACCESSTOKEN"))
        assertEquals("U42", bundle.getString("KEY_ID"))
        assertFalse(bundle.containsKey(NUILineWebOAuthDataHandler.KEY_RESPONSE_ERROR))
    }

    @Test
    fun resultWithErrorOrWithoutBothValuesIsAnError() {
        // An error parameter wins even when a token and a user id are present. A token without a
        // userId is also an error. Neither bundle carries the token.
        val error = handler.createLoginResult("error=access_denied&token=t&userId=u")
        assertTrue(error.getBoolean(NUILineWebOAuthDataHandler.KEY_RESPONSE_ERROR))
        assertNull(error.getString("KEY_ACCESSTOKEN"))

        val tokenOnly = handler.createLoginResult("token=t")
        assertTrue(tokenOnly.getBoolean(NUILineWebOAuthDataHandler.KEY_RESPONSE_ERROR))
        assertNull(tokenOnly.getString("KEY_ACCESSTOKEN"))
    }
}
