package com.callalin.core_ktx.core.extensions

import android.util.Base64

/**
 * The string's UTF-8 bytes in Base64, on one line.
 */
fun String.base64EncodeStr(): String =
    Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
