/*
 * Converts the app's game input map model into Input SDK objects and registers them with the Input
 * SDK client of an activity, reporting every outcome through a result callback with an error code
 * and message. setInputMap builds the SDK map, stores the provider and remapping listener, and
 * hooks activity destruction so the registration is cleared automatically. setInputContext works
 * only for context ids recorded by the latest successful build. clearInputMap resets the provider,
 * listener, contexts and lifecycle hook even if the client throws. Remapping events from the SDK
 * are converted back into the app model and passed to the optional change listener.
 */
package com.callalin.platform.ui.support.input

import android.app.Activity
import android.app.Application
import com.google.android.libraries.play.games.inputmapping.Input
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider
import com.google.android.libraries.play.games.inputmapping.InputRemappingListener
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction
import com.google.android.libraries.play.games.inputmapping.datamodel.InputContext
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup
import com.google.android.libraries.play.games.inputmapping.datamodel.InputIdentifier
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Support
import java.lang.ref.WeakReference

class NUIInputMappingController {
    /**
     * Filled by buildInputMap from the contexts of the map last passed to setInputMap and emptied
     * by clearInputMap; setInputContext looks ids up here.
     */
    private val contextsById = hashMapOf<Long, InputContext>()

    /**
     * Non-null only while a map is registered, so clearInputMap can skip the client's clear calls
     * when nothing was set.
     */
    private var inputMappingProvider: InputMappingProvider? = null
    private var remappingListener: InputRemappingListener? = null
    private var lifecycleCallback: Application.ActivityLifecycleCallbacks? = null
    /**
     * Weak so this controller does not keep the activity alive; the destroy callback compares
     * against it by identity.
     */
    private var registeredActivityRef: WeakReference<Activity>? = null
    /**
     * Volatile so a listener set or cleared on one thread is seen when the remapping callback
     * reads it.
     */
    @Volatile
    private var inputMapChangedListener: NUIGameInputMapChangedListener? = null

    fun setInputMapChangedListener(listener: NUIGameInputMapChangedListener) {
        inputMapChangedListener = listener
    }

    fun clearInputMapChangedListener() {
        inputMapChangedListener = null
    }

    fun setInputMap(
        activity: Activity,
        inputMap: NUIGameInputMap?,
        onResult: NUIGameInputResultListener
    ) {
        // A null map is rejected with SDK_API_INVALID_PARAMETER before the SDK or any stored state
        // is touched.
        if (inputMap == null) {
            val message = "inputMap is null."
            ToyLog.d(Support.INPUT_MAPPING, message)
            onResult.onResult(NXToyErrorCode.SDK_API_INVALID_PARAMETER.code, message)
            return
        }

        try {
            // The map is built once here; if building or registering throws, the catch below
            // reports UNKNOWN_ERROR with the exception message.
            val sdkInputMap = buildInputMap(inputMap)
            val client = Input.getInputMappingClient(activity)
            // The provider hands back this same prebuilt map every time the SDK asks for it.
            val provider = InputMappingProvider { sdkInputMap }
            val listener = InputRemappingListener { updatedInputMap ->
                onInputMapChanged(updatedInputMap)
            }

            inputMappingProvider = provider
            remappingListener = listener

            client.registerRemappingListener(listener)
            client.setInputMappingProvider(provider)
            // Calling setInputMap again only swaps the weak activity reference; the single
            // lifecycle callback already registered is reused.
            registerLifecycleAutoClear(activity)

            ToyLog.d(Support.INPUT_MAPPING, "Input SDK provider registered. groups=${sdkInputMap.inputGroups().size}")
            onResult.onResult(NXToyErrorCode.SUCCESS.code, "")
        } catch (e: Throwable) {
            ToyLog.d(Support.INPUT_MAPPING, "Failed to set InputMap: $e")
            onResult.onResult(NXToyErrorCode.UNKNOWN_ERROR.code, "Failed to set InputMap: ${e.message}")
        }
    }

    fun setInputContext(
        activity: Activity,
        contextId: Long,
        onResult: NUIGameInputResultListener
    ) {
        // Ids come from the contexts of the most recent setInputMap; after clearInputMap every id
        // is unknown and yields SDK_API_INVALID_PARAMETER.
        val context = contextsById[contextId]
        if (context == null) {
            val message =
                "Unknown inputContextId: $contextId. Register it via setGameInputMap first."
            ToyLog.d(Support.INPUT_MAPPING, message)
            onResult.onResult(NXToyErrorCode.SDK_API_INVALID_PARAMETER.code, message)
            return
        }

        try {
            val client = Input.getInputMappingClient(activity)
            client.setInputContext(context)
            onResult.onResult(NXToyErrorCode.SUCCESS.code, "")
        } catch (e: Throwable) {
            ToyLog.d(Support.INPUT_MAPPING, "Failed to set InputContext: $e")
            onResult.onResult(NXToyErrorCode.UNKNOWN_ERROR.code, "Failed to set InputContext: ${e.message}")
        }
    }

    fun clearInputMap(
        activity: Activity,
        onResult: NUIGameInputResultListener
    ) {
        try {
            val client = Input.getInputMappingClient(activity)
            // Client clear calls are made only for registrations this controller made itself.
            if (inputMappingProvider != null) {
                client.clearInputMappingProvider()
            }
            if (remappingListener != null) {
                client.clearRemappingListener()
            }
            onResult.onResult(NXToyErrorCode.SUCCESS.code, "")
        } catch (e: Throwable) {
            ToyLog.d(Support.INPUT_MAPPING, "Failed to clear InputMap: $e")
            onResult.onResult(NXToyErrorCode.UNKNOWN_ERROR.code, "Failed to clear InputMap: ${e.message}")
        } finally {
            // The app's change listener is its own registration and stays for the next map.
            inputMappingProvider = null
            // Runs in finally, so even when the client throws, local state and the lifecycle hook
            // are dropped and a later setInputMap starts fresh.
            remappingListener = null
            contextsById.clear()
            unregisterLifecycleAutoClear()
        }
    }

    private fun onInputMapChanged(inputMap: InputMap) {
        ToyLog.d(Support.INPUT_MAPPING, "Input SDK onInputMapChanged.")
        // Converts the SDK map to the app model; with no listener set the event is only logged.
        inputMapChangedListener?.onInputMapChanged(inputMap.toModel())
    }

    private fun registerLifecycleAutoClear(activity: Activity) {
        registeredActivityRef = WeakReference(activity)
        if (lifecycleCallback != null) {
            return
        }

        val callback = object : NXPActivityLifecycleCallbackAdapter() {
            override fun onActivityDestroyed(destroyedActivity: Activity) {
                // The callback sees every destroyed activity; only the exact instance passed to
                // setInputMap triggers cleanup, and a cleared weak reference gives null, which
                // never matches.
                if (registeredActivityRef?.get() !== destroyedActivity) {
                    return
                }

                ToyLog.d(Support.INPUT_MAPPING, "Registered activity destroyed. Clearing Input SDK provider.")
                // The result is ignored here; clearing also unregisters this callback, so it fires
                // at most once per registration.
                clearInputMap(destroyedActivity) { _, _ ->
                }
            }
        }

        lifecycleCallback = callback
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(callback)
    }

    private fun unregisterLifecycleAutoClear() {
        lifecycleCallback?.let { callback ->
            NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(callback)
        }
        lifecycleCallback = null
        registeredActivityRef = null
    }

    private fun buildInputMap(model: NUIGameInputMap): InputMap {
        val mapVersion = model.version
        // Contexts are rebuilt from scratch so ids from a previous map cannot be selected after a
        // new one is set.
        contextsById.clear()

        val groupsById = hashMapOf<Long, InputGroup>()
        val sdkGroups = safeList(model.groups).map { group ->
            val sdkActions = safeList(group.actions).map { action ->
                InputAction.create(
                    action.label,
                    safeInputControls(action.keycodes, action.mouseActions),
                    InputIdentifier.create(mapVersion, action.id),
                    action.remap.remapOption()
                )
            }

            val sdkGroup = InputGroup.create(
                group.label,
                sdkActions,
                InputIdentifier.create(mapVersion, group.id),
                group.remap.remapOption()
            )
            // With duplicate group ids the later group wins this lookup while both stay in
            // sdkGroups.
            groupsById[group.id] = sdkGroup
            sdkGroup
        }

        safeList(model.contexts).forEach { context ->
            // No active group ids means every group is active in this context
            val activeGroupIds = safeList(context.activeGroupIds)
            val activeGroups = if (activeGroupIds.isEmpty()) {
                sdkGroups
            } else {
                // Unknown ids are dropped: activeGroupIds [1, 9] with only group 1 defined gives a
                // context holding group 1; if none match, the context has no groups rather than
                // all.
                activeGroupIds.mapNotNull { groupsById[it] }
            }

            contextsById[context.id] = InputContext.create(
                context.label,
                InputIdentifier.create(mapVersion, context.id),
                activeGroups
            )
        }

        // Missing mouse settings default to no sensitivity adjustment and no inverted movement.
        val mouseSettings = model.mouseSettings?.let {
            MouseSettings.create(it.allowMouseSensitivityAdjustment, it.invertMouseMovement)
        } ?: MouseSettings.create(false, false)

        val reservedControls = safeList(model.reservedControls).map { controls ->
            safeInputControls(controls.keycodes, controls.mouseActions)
        }

        return InputMap.create(
            sdkGroups,
            mouseSettings,
            InputIdentifier.create(mapVersion, model.inputMapId),
            model.remap.remapOption(),
            reservedControls
        )
    }

    companion object {
        /**
         * Builds the model from what the SDK reports; mouse settings and contexts are not read
         * back, so they come out as null and an empty list.
         */
        private fun InputMap.toModel(): NUIInputMapModel {
            val mapIdentifier = inputMapId()
            return NUIInputMapModel(
                version = mapIdentifier.versionString(),
                inputMapId = mapIdentifier.uniqueId(),
                mouseSettings = null,
                reservedControls = reservedControls().map { controls ->
                    NUIInputControlsModel(
                        keycodes = controls.keycodes(),
                        mouseActions = controls.mouseActions()
                    )
                },
                groups = inputGroups().map { group ->
                    NUIInputGroupModel(
                        id = group.inputGroupId().uniqueId(),
                        label = group.groupLabel(),
                        actions = group.inputActions().map { action ->
                            val controls = action.remappedInputControls()
                            // Uses the remapped controls of each action, so the model reflects the
                            // user's current bindings rather than the defaults.
                            NUIInputActionModel(
                                id = action.inputActionId().uniqueId(),
                                label = action.actionLabel(),
                                keycodes = controls.keycodes(),
                                mouseActions = controls.mouseActions(),
                                remap = action.inputRemappingOption().isRemapEnabled()
                            )
                        },
                        remap = group.inputRemappingOption().isRemapEnabled()
                    )
                },
                contexts = emptyList(),
                remap = inputRemappingOption().isRemapEnabled()
            )
        }

        private fun safeInputControls(
            keycodes: List<Int>?,
            mouseActions: List<Int>?
        ): InputControls {
            // Null lists become empty lists, so an action or reserved entry may carry no controls
            // at all.
            return InputControls.create(
                keycodes ?: emptyList(),
                mouseActions ?: emptyList()
            )
        }

        // Input SDK remapping option: 1 = enabled, 2 = disabled
        private fun Boolean.remapOption(): Int {
            // A model flag of true maps to 1 and false maps to 2, the only two values passed to
            // the SDK.
            return if (this) {
                1
            } else {
                2
            }
        }

        private fun Int.isRemapEnabled(): Boolean {
            // Any value other than 1, including 2, reads back as remapping disabled.
            return this == 1
        }

        private fun <T> safeList(list: List<T>?): List<T> {
            // Lets every builder step treat a missing list as empty instead of checking for null.
            return list ?: emptyList()
        }
    }
}
