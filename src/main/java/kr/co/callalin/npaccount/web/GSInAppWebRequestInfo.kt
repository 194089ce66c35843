package kr.co.callalin.npaccount.web

/**
 * A page for the in-app web: its URL, request headers, scheme actions ((scheme, data) called
 * instead of loading), web-link URLs that open in the browser and in-app ones that stay in place.
 */
data class GSInAppWebRequestInfo @JvmOverloads constructor(
    var url: String,
    var requestHeader: Map<String, String> = emptyMap(),
    var schemeActions: Map<String, (String, String) -> Unit> = emptyMap(),
    var webLinkURLs: List<String> = emptyList(),
    var inAppWebLinkURLs: List<String> = emptyList(),
)
