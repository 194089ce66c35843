/*
 * Routes game input-mapping requests to one lazily created NUIInputMappingController, but only
 * when the Play Games Input SDK class can be loaded and the device reports the PC platform. The
 * map, context and clear calls each launch on a main-thread scope, check support, and then either
 * forward to the controller or answer the listener with the unsupported error code. The listener
 * register and remove calls report support right away as a Boolean and do their work in a launched
 * coroutine. SDK presence is probed once and cached, while the platform check runs on each call.
 */
package com.callalin.platform.ui.support.input

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Support
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@ExcludeFromDocs
class NUIGameInputManager private constructor() {

    companion object {
        /**
         * Renames the delegate's getter so it does not clash with getInstance() on the JVM.
         */
        @get:JvmName("lazyInstance")
        private val instance: NUIGameInputManager by lazy { NUIGameInputManager() }

        @JvmStatic
        fun getInstance(): NUIGameInputManager = instance

        private const val INPUT_SDK_ENTRY_CLASS =
            "com.google.android.libraries.play.games.inputmapping.Input"
        private const val STR_INPUT_SDK_NOT_SUPPORTED = "Play Games Input SDK is not available."
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later calls, and
     * Main.immediate runs the body at once when already on the main thread.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var controller: NUIInputMappingController? = null
    /**
     * Null means not yet probed; after the first probe it holds the cached answer for the life of
     * the singleton.
     */
    private var inputSdkAvailable: Boolean? = null

    fun isGooglePlayGamesOnPC(context: Context): Boolean = NXPGooglePlayGamesUtil.isHpePlatform(context)

    fun setInputMap(
        activity: Activity,
        inputMap: NUIGameInputMap?,
        onResult: NUIGameInputResultListener?,
    ) {
        mainScope.launch {
            val mappingController = ensureController(activity)
            // Null means unsupported, so the caller still gets a callback rather than silence.
            if (mappingController == null) {
                notSupported(onResult)
                return@launch
            }

            mappingController.setInputMap(activity, inputMap) { resultCode, resultMsg ->
                onResult?.onResult(resultCode, resultMsg)
            }
        }
    }

    fun setInputContext(
        activity: Activity,
        contextId: Long,
        onResult: NUIGameInputResultListener?,
    ) {
        mainScope.launch {
            val mappingController = ensureController(activity)
            if (mappingController == null) {
                notSupported(onResult)
                return@launch
            }

            mappingController.setInputContext(activity, contextId) { resultCode, resultMsg ->
                onResult?.onResult(resultCode, resultMsg)
            }
        }
    }

    fun clearInputMap(
        activity: Activity,
        onResult: NUIGameInputResultListener?,
    ) {
        mainScope.launch {
            val mappingController = ensureController(activity)
            if (mappingController == null) {
                notSupported(onResult)
                return@launch
            }

            mappingController.clearInputMap(activity) { resultCode, resultMsg ->
                onResult?.onResult(resultCode, resultMsg)
            }
        }
    }

    fun setInputMapChangedListener(
        context: Context,
        listener: NUIGameInputMapChangedListener,
    ): Boolean {
        // True only means registration was scheduled, because the controller is attached later
        // inside the launched coroutine.
        if (!isSupported(context)) return false
        mainScope.launch {
            val mappingController = ensureController(context)
            mappingController?.setInputMapChangedListener { inputMap ->
                mainScope.launch {
                    listener.onInputMapChanged(inputMap)
                }
            }
        }
        return true
    }

    fun removeInputMapChangedListener(context: Context): Boolean {
        if (!isSupported(context)) return false
        mainScope.launch {
            // Uses the existing controller without creating one, so if none exists yet nothing is
            // cleared.
            controller?.clearInputMapChangedListener()
        }
        return true
    }

    private fun ensureController(context: Context): NUIInputMappingController? {
        if (!isSupported(context)) return null
        // Callers reach this only inside mainScope coroutines, so the controller is created on the
        // main thread and reused afterwards.
        return controller ?: NUIInputMappingController().also {
            controller = it
        }
    }

    private fun isSupported(context: Context): Boolean {
        // The SDK check runs first, so its cached false skips the platform check and its log line.
        if (!isInputSdkAvailable(context)) return false
        if (!isGooglePlayGamesOnPC(context)) {
            ToyLog.d(Support.INPUT_MAPPING, "Not running on Google Play Games on PC. Input SDK registration is skipped.")
            return false
        }
        return true
    }

    private fun isInputSdkAvailable(context: Context): Boolean {
        inputSdkAvailable?.let { return it }

        // Probe for the Input SDK class without initializing it; the result is cached
        val available = try {
            Class.forName(INPUT_SDK_ENTRY_CLASS, false, context.classLoader)
            true
        } catch (throwable: Throwable) {
            ToyLog.d(Support.INPUT_MAPPING, "Play Games Input SDK not found: $throwable")
            false
        }
        inputSdkAvailable = available
        return available
    }

    private fun notSupported(onResult: NUIGameInputResultListener?) {
        ToyLog.d(Support.INPUT_MAPPING, STR_INPUT_SDK_NOT_SUPPORTED)
        // A null listener gets only the log line.
        onResult?.onResult(NXToyErrorCode.GOOGLE_GAME_INPUTMAP_UNSUPPORTED.code, STR_INPUT_SDK_NOT_SUPPORTED)
    }
}
