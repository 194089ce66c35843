/*
 * Gathers fraud-check signals by requesting two fixed endpoints and merging their response headers
 * with device data from Platform into one map. getFraudDetectionInfo fetches the first endpoint's
 * headers and then the second's, one after the other. A failed first fetch becomes the onProxy
 * flag, and a failed second fetch makes the whole result null. buildFraudInfo reads timing and
 * viewer-location headers, compares them with device values, and adds phone and device info. The
 * result is handed back through Platform.runOnUiThread, while shouldAllowLoginAttempts is a
 * separate, synchronous check on a stored attempt count.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.HttpClient
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.datetime.Clock
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Holds no fields, so every call makes fresh requests and reads current Platform and
 * KmmIdentityManager values.
 */
class KmmFraudDetector {

    // MARK: – Headers
    private suspend fun fetchHeaders(useFirstEndpoint: Boolean): Headers? {
        // A true flag selects the first endpoint, whose reachability getFraudDetectionInfo uses
        // only as a yes/no signal.
        val endPoint = if (useFirstEndpoint)
            "https://proxy-check.example/text.txt"
        else
            "https://server-info.example/text.txt"

        // Any thrown failure, such as a network error or a bad response, turns into null, which
        // callers read as "endpoint unreachable".
        return try {
            // The client is closed after its one request, which releases its engine and pool.
            val response: HttpResponse = HttpClient().use { client ->
                client.prepareRequest {
                    url(endPoint); method = HttpMethod.Get
                }.execute()
            }
            // Only the headers are returned and the body is never read.
            response.headers
        } catch (e: Throwable) {
            null
        }
    }

    // MARK: – Public Entry
    suspend fun getFraudDetectionInfo(context: Any?): Map<String, Any?>? {
        // The two fetches run in sequence, so the second request starts only after the first has
        // finished or failed.
        val firstHeaders  = withContext(Dispatchers.Default) { fetchHeaders(true) }
        val serverHeaders = withContext(Dispatchers.Default) { fetchHeaders(false) }

        // onProxy is true exactly when the first fetch returned null, and with no second-endpoint
        // headers the result is null and nothing is built.
        val result = serverHeaders?.let { buildFraudInfo(context, firstHeaders == null, it) }

        // The caller resumes only once Platform runs this callback, so the map reaches the caller
        // from that UI-thread hop.
        return suspendCancellableCoroutine { cont ->
            Platform.runOnUiThread { cont.resume(result) }
        }
    }

    // MARK: – Login‑Attempt Guard
    fun shouldAllowLoginAttempts(context: Any?, onProxy: Boolean): Boolean {
        // On a proxy the check passes at once and no attempt is recorded.
        if (onProxy) return true

        // The read comes after setLoginAttempts, so it sees whatever that call left stored.
        Platform.setLoginAttempts(context)
        // With no stored data the attempt is allowed.
        val data = Platform.getLoginAttempts(context) ?: return true
        // A count of 10 is allowed and 11 is refused.
        return (data["count"] as Long) <= 10L
    }

    // MARK: – Fraud Info
    private fun buildFraudInfo(
        context: Any?,
        onProxy: Boolean,
        httpHeaders: Headers
    ): Map<String, Any?> {

        // Keys other than onProxy, system, phone and duplicatedPhoneNumberCount appear only when
        // their header or condition is present, so readers must expect them to be absent.
        val info = hashMapOf<String, Any?>()
        info["onProxy"] = onProxy

        // Server‑time delta
        httpHeaders["current-server-time"]?.toLong()?.let { epochMs ->
            val now = Clock.System.now().epochSeconds
            // With no age header the age counts as 0, so the server time is taken as is.
            val ageSec = httpHeaders["age"]?.toLong() ?: 0L
            // Example: a server time of 1_700_000_000_500 ms truncates to 1_700_000_000 s, plus an
            // age of 30 gives 1_700_000_030, so a device time of 1_700_000_040 gives a timeDiff of
            // 10.
            info["timeDiff"] = now - (epochMs / 1_000 + ageSec)
        }

        // Country match detected vs device
        httpHeaders["cloudfront-viewer-country-name"]?.let { detected ->
            info["country"] = buildCountryMatch(detected, Platform.getSystemCountryName())
        }

        // Region and city are stored raw, with no device value to compare against.
        httpHeaders["cloudfront-viewer-country-region-name"]?.let { info["region"] = it }
        httpHeaders["cloudfront-viewer-city"]?.let { info["city"] = it }

        // The match is plain string equality, so differently written names of the same zone count
        // as a mismatch.
        httpHeaders["cloudfront-viewer-time-zone"]?.let { tz ->
            info["timeZone"] = buildCountryMatch(tz, Platform.getSystemTimeZone())
        }

        // Device info
        info["system"] = mapOf(
            "os" to Platform.getSystem(),
            "simInfo" to Platform.getSimInfo(context),
            "isOnEmulator" to Platform.isOnEmulator()
        )

        // The key is added only when the flag is set, so a false value and no user both leave it
        // absent.
        KmmIdentityManager.myKmmUser?.let {
            if (it.useMockLocation) info["useMockLocation"] = true
        }

        // Phone country code
        info["phone"] = buildPhoneInfo(context)

        info["duplicatedPhoneNumberCount"] = 0

        return info
    }

    // MARK: – Helpers
    private fun buildCountryMatch(detected: String, system: String): Map<String, Any?> =
        mapOf(
            "detected" to detected,
            "system"   to system,
            "match"    to (detected == system)
        )

    /**
     * The detected value is "code, dial", e.g. "KR, 82", and without a stored phone number the map
     * has no match key.
     */
    private fun buildPhoneInfo(context: Any?): Map<String, Any?> {
        val detectedCode      = Platform.getTelephoneCountryCode(context)   // e.g. “KR”
        val detectedDialCode  = countryDialCode(detectedCode)               // e.g. “82”
        val detected          = "$detectedCode, $detectedDialCode"

        val userPhone = KmmIdentityManager.unHashedPhoneNumber
            ?: return mapOf("detected" to detected, "system" to "not provided")

        // An unlisted code yields "Unknown" for both parts, so it never matches. Otherwise the
        // stored number must begin with the bare digits, e.g. "821012345678" matches "82".
        val match = detectedCode != "Unknown"
                && detectedDialCode != "Unknown"
                && userPhone.startsWith(detectedDialCode)

        return mapOf("detected" to detected, "system" to userPhone, "match" to match)
    }

    /**
     * Maps a two-letter country code to its dial digits without a plus sign, and several codes
     * share "1". Any code not listed, including lowercase input, falls to "Unknown".
     */
    private fun countryDialCode(code: String): String = when (code) {
        "AL" -> "355"
        "AM" -> "374"
        "AN" -> "599"
        "AO" -> "244"
        "AQ" -> "672"
        "AR" -> "54"
        "AS" -> "1"
        "AT" -> "43"
        "AU" -> "61"
        "AW" -> "297"
        "AZ" -> "994"
        "BA" -> "387"
        "BB" -> "1"
        "BD" -> "880"
        "BE" -> "32"
        "BF" -> "226"
        "BG" -> "359"
        "BH" -> "973"
        "BI" -> "257"
        "BJ" -> "229"
        "BL" -> "590"
        "BM" -> "1"
        "BN" -> "673"
        "BO" -> "591"
        "BR" -> "55"
        "BS" -> "1"
        "BT" -> "975"
        "BW" -> "267"
        "BY" -> "375"
        "BZ" -> "501"
        "CA" -> "1"
        "CC" -> "61"
        "CD" -> "243"
        "CF" -> "236"
        "CG" -> "242"
        "CH" -> "41"
        "CI" -> "225"
        "CK" -> "682"
        "CL" -> "56"
        "CM" -> "237"
        "CN" -> "86"
        "CO" -> "57"
        "CR" -> "506"
        "CU" -> "53"
        "CV" -> "238"
        "CX" -> "61"
        "CY" -> "357"
        "CZ" -> "420"
        "DE" -> "49"
        "DJ" -> "253"
        "DK" -> "45"
        "DM" -> "1"
        "DO" -> "1"
        "DZ" -> "213"
        "EC" -> "593"
        "AD" -> "376"
        "AE" -> "971"
        "AF" -> "93"
        "AG" -> "1"
        "AI" -> "1"
        "EE" -> "372"
        "EG" -> "20"
        "EH" -> "212"
        "ER" -> "291"
        "ES" -> "34"
        "ET" -> "251"
        "FI" -> "358"
        "FJ" -> "679"
        "FK" -> "500"
        "FM" -> "691"
        "FO" -> "298"
        "FR" -> "33"
        "GA" -> "241"
        "GB" -> "44"
        "GD" -> "1"
        "GE" -> "995"
        "GF" -> "594"
        "GG" -> "44"
        "GH" -> "233"
        "GI" -> "350"
        "GL" -> "299"
        "GM" -> "220"
        "GN" -> "224"
        "GP" -> "590"
        "GQ" -> "240"
        "GR" -> "30"
        "GS" -> "500"
        "GT" -> "502"
        "GU" -> "1"
        "GW" -> "245"
        "GY" -> "592"
        "HK" -> "852"
        "HN" -> "504"
        "HR" -> "385"
        "HT" -> "509"
        "HU" -> "36"
        "ID" -> "62"
        "IE" -> "353"
        "IL" -> "972"
        "IM" -> "44"
        "IN" -> "91"
        "IO" -> "246"
        "IQ" -> "964"
        "IR" -> "98"
        "IS" -> "354"
        "IT" -> "39"
        "JE" -> "44"
        "JM" -> "1"
        "JO" -> "962"
        "JP" -> "81"
        "KE" -> "254"
        "KG" -> "996"
        "KH" -> "855"
        "KI" -> "686"
        "KM" -> "269"
        "KN" -> "1"
        "KP" -> "850"
        "KR" -> "82"
        "KW" -> "965"
        "KY" -> "1"
        "KZ" -> "77"
        "LA" -> "856"
        "LB" -> "961"
        "LC" -> "1"
        "LI" -> "423"
        "LK" -> "94"
        "LR" -> "231"
        "LS" -> "266"
        "LT" -> "370"
        "LU" -> "352"
        "LV" -> "371"
        "LY" -> "218"
        "MA" -> "212"
        "MC" -> "377"
        "MD" -> "373"
        "ME" -> "382"
        "MF" -> "590"
        "MG" -> "261"
        "MH" -> "692"
        "MK" -> "389"
        "ML" -> "223"
        "MM" -> "95"
        "MN" -> "976"
        "MO" -> "853"
        "MP" -> "1"
        "MQ" -> "596"
        "MR" -> "222"
        "MS" -> "1"
        "MT" -> "356"
        "MU" -> "230"
        "MV" -> "960"
        "MW" -> "265"
        "MX" -> "52"
        "MY" -> "60"
        "MZ" -> "258"
        "NA" -> "264"
        "NC" -> "687"
        "NE" -> "227"
        "NF" -> "672"
        "NG" -> "234"
        "NI" -> "505"
        "NL" -> "31"
        "NO" -> "47"
        "NP" -> "977"
        "NR" -> "674"
        "NU" -> "683"
        "NZ" -> "64"
        "OM" -> "968"
        "PA" -> "507"
        "PE" -> "51"
        "PF" -> "689"
        "PG" -> "675"
        "PH" -> "63"
        "PK" -> "92"
        "PL" -> "48"
        "PM" -> "508"
        "PN" -> "872"
        "PR" -> "1"
        "PS" -> "970"
        "PT" -> "351"
        "PW" -> "680"
        "PY" -> "595"
        "QA" -> "974"
        "RE" -> "262"
        "RO" -> "40"
        "RS" -> "381"
        "RU" -> "7"
        "RW" -> "250"
        "SA" -> "966"
        "SB" -> "677"
        "SC" -> "248"
        "SD" -> "249"
        "SE" -> "46"
        "SG" -> "65"
        "SH" -> "290"
        "SI" -> "386"
        "SJ" -> "47"
        "SK" -> "421"
        "SL" -> "232"
        "SM" -> "378"
        "SN" -> "221"
        "SO" -> "252"
        "SR" -> "597"
        "ST" -> "239"
        "SV" -> "503"
        "SY" -> "963"
        "SZ" -> "268"
        "TC" -> "1"
        "TD" -> "235"
        "TG" -> "228"
        "TH" -> "66"
        "TJ" -> "992"
        "TK" -> "690"
        "TL" -> "670"
        "TM" -> "993"
        "TN" -> "216"
        "TO" -> "676"
        "TR" -> "90"
        "TT" -> "1"
        "TV" -> "688"
        "TW" -> "886"
        "TZ" -> "255"
        "UA" -> "380"
        "UG" -> "256"
        "US" -> "1"
        "UY" -> "598"
        "UZ" -> "998"
        "VA" -> "379"
        "VC" -> "1"
        "VE" -> "58"
        "VG" -> "1"
        "VI" -> "1"
        "VN" -> "84"
        "VU" -> "678"
        "WF" -> "681"
        "WS" -> "685"
        "YE" -> "967"
        "YT" -> "262"
        "ZA" -> "27"
        "ZM" -> "260"
        "ZW" -> "263"
        else -> "Unknown"
    }
}
