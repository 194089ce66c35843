/*
 * Turns an NXPRequest into a ready but unexecuted OkHttp Call. asOKHttpCall builds the URL from
 * baseUrl, path and the query string from assembledParameters, adds a body from getRequestBody
 * only for methods that OkHttp says need one, and adds the headers merged by combineHeaders. One
 * HttpMethod.requiresRequestBody check decides whether requestValues go into the query string or
 * into the body, so they never go into both. The merged headers take fixed identity values from
 * the session, game and config singletons.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.NXPOkHttp
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.Games

import java.net.URLEncoder
import kotlin.text.Charsets

import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod

fun NXPRequest.asOKHttpCall(): Call {
    // For body methods assembledParameters returns "", so the URL is only baseUrl plus path.
    val url = "$baseUrl$path${assembledParameters()}"
    val okHttpBuilder = Request.Builder().url(url)
    // OkHttp's method() rejects a body on methods such as GET and also rejects a null body on
    // POST, PUT or PATCH, so those methods need non-null requestValues.
    val requestBody = if (HttpMethod.requiresRequestBody(this.httpMethod.name)) {
        getRequestBody()?.toRequestBody()
    } else null

    okHttpBuilder.method(httpMethod.name, requestBody)

    val combinedHeaders = combineHeaders()
    // addHeader appends, and a null value becomes the string "null" through toString().
    for (header in combinedHeaders.entries) {
        okHttpBuilder.addHeader(header.key, header.value.toString())
    }

    val clientBuilder = NXPOkHttp.client.newCall(okHttpBuilder.build())
    val string =
        ("${httpMethod} $url\n" +
                "header:${NXPJsonUtil.toJsonString(combinedHeaders)}\n" +
                when (httpMethod) {
                    NXPHttpMethod.POST,
                    NXPHttpMethod.PUT,
                    NXPHttpMethod.PATCH,
                    NXPHttpMethod.DELETE -> "body: ${NXPJsonUtil.toJsonString(requestValues)}"

                    else -> ""
                })

    ToyLog.dd("### ${this::class.simpleName} : \n$string")
    return clientBuilder
}

/**
 * Keys written later win: additionalHeaders override headers, and Content-Type and the fixed
 * identity keys override both.
 */
private fun NXPRequest.combineHeaders(): Map<String, Any?> {
    val combinedHeaders = mutableMapOf<String, Any?>()
    combinedHeaders += headers

    additionalHeaders?.let {
        combinedHeaders += it
    }

    combinedHeaders += mapOf("Content-Type" to contentType)

    //--- 고정 헤더 고유값 설정
    val games = Games.getInstance() as GameIdentifiers
    // The cast throws ClassCastException unless the Games instance implements GameIdentifiers; a
    // missing ID becomes "" so every fixed header is still sent.
    val sessionInfo = NXToySessionManager.getInstance().authRequestCredential
    combinedHeaders["gid"] =
        NXPApplicationConfigManager.getInstance().serviceId
    combinedHeaders["guid"] =
        sessionInfo.guid ?: ""
    combinedHeaders["gsid"] =
        games.nxcmdServerID ?: ""
    combinedHeaders["gcid"] =
        games.characterID ?: ""
    combinedHeaders["world_id"] =
        games.worldID ?: ""
    combinedHeaders["channel_id"] =
        games.channelID ?: ""
    combinedHeaders["User-Agent"] =
        NXToyCommonPreferenceController.getInstance().userAgent + " okhttp/4.10.0"

    return combinedHeaders
}

fun NXPRequest.getRequestBody(): ByteArray? {
    // Null requestValues gives a null body; NXPEncryptable requests go through encryptData, and
    // all others are sent as UTF-8 JSON.
    return requestValues?.let { rv ->
        return if (this is NXPEncryptable) {
            encryptData(this, rv)
        } else {
            NXPJsonUtil.toJsonString(rv).orEmptyJsonString().toByteArray(Charsets.UTF_8)
        }
    }
}

fun NXPRequest.assembledPaths(): String {
    var composed = ""
    // Example: [(a,1),(b,2)] gives "a/1/b/2" with no leading slash, and a null or empty list gives
    // "".
    pathVariable?.forEachIndexed { i, next ->
        composed += if (i != pathVariable!!.size - 1)
            "${next.first}/${next.second}/"
        else
            "${next.first}/${next.second}"
    }

    return composed
}

/**
 * Example: {a=1, b=x y} gives "?a=1&b=x+y", each key and value URL-encoded as UTF-8. Empty or
 * null requestValues gives "".
 */
fun NXPRequest.assembledParameters(): String {
    // DELETE does not require a body here, so its values are encoded into the URL.
    if (HttpMethod.requiresRequestBody(this.httpMethod.name)) {
        ToyLog.dd("${this::class.simpleName}(${this.httpMethod.name}) does not require url parameters")
        return ""
    }

    var composed = ""
    requestValues?.let {
        it.entries.forEachIndexed { index, next ->
            val pair = URLEncoder.encode("${next.key}", "UTF-8") + "=" + URLEncoder.encode("${next.value}", "UTF-8")
            if (index == 0) {
                composed += "?$pair"
            } else {
                composed += "&$pair"
            }
        }
    }
    return composed
}
