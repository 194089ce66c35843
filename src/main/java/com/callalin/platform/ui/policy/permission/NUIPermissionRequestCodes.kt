/*
 * The request code used when the file chooser asks for permissions.
 */
package com.callalin.platform.ui.policy.permission

enum class NUIPermissionRequestCodes(val code: Int) {
    REQUEST_PERMISSIONS_FILE_CHOOSER(10010),
}
