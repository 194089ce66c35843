package com.callalin.core_ktx.core.utils

import com.google.gson.Gson

/**
 * JSON through Gson. fromObject throws Gson's JsonSyntaxException on malformed text.
 */
object NXPJsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun toJsonString(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromObject(json: String?, clazz: Class<T>): T? = gson.fromJson(json, clazz)
}
