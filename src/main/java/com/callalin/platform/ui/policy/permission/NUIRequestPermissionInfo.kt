package com.callalin.platform.ui.policy.permission

/**
 * The permissions to ask for, each with the reason shown to a user who denied it before, and the
 * title above those reasons.
 */
class NUIRequestPermissionInfo {
    var title: String? = null
    val permissions: MutableMap<String, String> = linkedMapOf()

    fun addPermission(permission: String, description: String) {
        permissions[permission] = description
    }
}
