package com.callalin.core_ktx.core.utils

import android.net.Uri

object NXPStringUtil {
    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}. A pair without '=' has an empty value; the last of a
     * repeated key wins.
     */
    @JvmStatic
    fun parseQueryString(query: String?): Map<String, String> {
        if (query.isNullOrEmpty()) return emptyMap()
        return query.split("&")
            .filter { it.isNotEmpty() }
            .associate { pair ->
                Uri.decode(pair.substringBefore("=")) to
                    Uri.decode(if (pair.contains("=")) pair.substringAfter("=") else "")
            }
    }
}
