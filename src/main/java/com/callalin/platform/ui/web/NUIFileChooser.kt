/*
 * Opens a system chooser that lets a web page receive a file, offering photo and video capture
 * next to content selection. When isHpePlatform is true, show stops with a toast and a null
 * result. Otherwise it requests camera permission, plus write storage on API 28 and lower, and
 * builds the chooser only once every permission is granted. Before starting the chooser it
 * registers a callback for REQUEST_FILECHOOSER_EX with NPActivityResultManager. That callback
 * reports the picked URI string, the pre-inserted photo URI, or null. Each early exit in show
 * reports null to the listener.
 */
package com.callalin.platform.ui.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.callalin.core.toylog.ToyLog
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil
import com.callalin.platform.ui.web.interfaces.NUIFileChooserListener
import java.util.Date
import kr.co.callalin.mdev.android.activity.NPActivityResultManager

internal object NUIFileChooser {

    @Suppress("ObjectPropertyName")
    private const val REQUEST_FILECHOOSER_EX = 10011

    @SuppressLint("QueryPermissionsNeeded")
    fun show(
        activity: Activity,
        requestPermissionTitle: String?,
        acceptType: String?,
        fileChooserListener: NUIFileChooserListener?,
    ) {
        val applicationContext = activity.applicationContext
        if (NXPGooglePlayGamesUtil.isHpePlatform(applicationContext)) {
            ToyLog.dd("Not supported permission with GPG platform.(FileChooser)")
            NUIToastUtil.show(
                activity,
                NUILocaleManager.localizedContext(activity)
                    .getString(R.string.npres_common_not_supported_env)
            )
            fileChooserListener?.onReceiveResult(null)
            return
        }

        val info = NUIRequestPermissionInfo().apply {
            title = requestPermissionTitle
            addPermission(
                permission = Manifest.permission.CAMERA,
                description = NUILocaleManager.localizedContext(activity.applicationContext)
                    .getString(R.string.npres_runtime_permission_group_camera_description_2)
            )
            // Storage permission is requested only up to API level 28; on later levels only the
            // camera permission is requested.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                addPermission(
                    permission = Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    description = NUILocaleManager.localizedContext(activity.applicationContext)
                        .getString(R.string.npres_runtime_permission_group_read_storage_description_2)
                )
            }
        }

        NUIRuntimePermission.requestPermissionsInternal(
            activity,
            info,
            NUIPermissionRequestCodes.REQUEST_PERMISSIONS_FILE_CHOOSER.code
        ) { _, _, grantResults ->
            if (activity.isFinishing) {
                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }
            // An empty grant array, as when the request is interrupted, is treated as no file
            // chosen.
            if (grantResults.isEmpty()) {
                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }
            if (!NUIRuntimePermission.isGrantsAllPermission(grantResults)) {
                NUIToastUtil.show(
                    activity,
                    NUILocaleManager.localizedContext(activity)
                        .getString(R.string.npres_runtime_permission_short_message_after_deny)
                )
                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }

            ToyLog.dd("FileChooser acceptType: $acceptType")
            val type = if (acceptType.isNullOrEmpty()) {
                "*/*"
            } else {
                acceptType
            }

            val takePictureIntents = mutableListOf<Intent>()
            var cameraPhotoPath: String? = null
            if (type.contains("*/*") || type.contains("image")) {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
                    // Create the File where the photo should go
                    val photoFile = createPhotoFile(activity.applicationContext)

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        cameraPhotoPath = photoFile.toString()
                        // The camera app writes the photo into the inserted row.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile)
                        takePictureIntents.add(takePictureIntent)
                    }
                }
            }
            if (type.contains("*/*") || type.contains("video")) {
                val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                if (takeVideoIntent.resolveActivity(activity.packageManager) != null) {
                    // Video capture gets no output Uri, so its result can only come back through
                    // the returned data.
                    takePictureIntents.add(takeVideoIntent)
                }
            }
            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                this.type = type
            }
            val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
                putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                // The capture intents are offered in the chooser beside the ACTION_GET_CONTENT
                // picker.
                putExtra(Intent.EXTRA_INITIAL_INTENTS, takePictureIntents.toTypedArray())
            }
            // Registered before the chooser starts, so the result of this launch reaches this
            // callback together with this launch's photo row.
            registerActivityResultCallback(cameraPhotoPath, fileChooserListener, activity.contentResolver)
            activity.startActivityForResult(chooserIntent, REQUEST_FILECHOOSER_EX)
        }
    }

    /**
     * Uses the primary external volume on API 29 and later and the legacy external Uri before
     * that. The display name is built from the current time in milliseconds.
     */
    private fun createPhotoFile(context: Context) =
        context.contentResolver.run {
            val collection = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "photo_${Date().time}.jpg")
            }
            insert(collection, values)
        }

    private fun registerActivityResultCallback(
        cameraPhotoPath: String?,
        fileChooserListener: NUIFileChooserListener?,
        contentResolver: ContentResolver,
    ) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(
            REQUEST_FILECHOOSER_EX
        ) { _, resultCode, data ->
            // The media row inserted for a photo that was not taken is deleted, so the gallery
            // keeps no empty image.
            val deletePhotoRow = { cameraPhotoPath?.let { contentResolver.delete(Uri.parse(it), null, null) } }
            // With no listener, nothing is reported and any inserted photo row is left in place.
            if (fileChooserListener == null) {
                return@registerActivityResultCallback
            }

            // On cancel or any other non-OK result, the photo row is removed and null is reported.
            if (resultCode != Activity.RESULT_OK) {
                deletePhotoRow()
                fileChooserListener.onReceiveResult(null)
                return@registerActivityResultCallback
            }

            // If data carries a URI that differs from cameraPhotoPath, the photo row is deleted
            // and that URI is reported. If there is no data, cameraPhotoPath is reported, and it
            // is null when no photo row was created.
            val results = when {
                data != null && data.data != null -> data.dataString.also { if (it != cameraPhotoPath) deletePhotoRow() }
                else -> cameraPhotoPath
            }
            fileChooserListener.onReceiveResult(results)
        }
    }
}
