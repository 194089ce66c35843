/*
 * Tests NUIGameInputManager against the Play Games input mapping client taken from the application
 * context, reading back what the manager registered there. Every call's result code lands in
 * results, with 0 meaning success. The manager is a singleton shared by all tests. tearDown
 * therefore clears the map and change listener, idles so queued work runs, and resets the private
 * inputSdkAvailable field so the SDK probe runs again in the next test. setUp starts HostApp and
 * reports the device as a PC.
 */
package com.callalin.platform.ui.support.input

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.platform.ui.testing.HostApp
import com.google.android.libraries.play.games.inputmapping.Input
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup
import kr.co.callalin.npaccount.games.input.NPGameInputAction
import kr.co.callalin.npaccount.games.input.NPGameInputContext
import kr.co.callalin.npaccount.games.input.NPGameInputGroup
import kr.co.callalin.npaccount.games.input.NPGameInputMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameInputManagerTest {
    /**
     * Same instance in every test, so its state carries over unless tearDown resets it.
     */
    private val manager = NUIGameInputManager.getInstance()
    /**
     * The tests read the provider, context and remapping listener that the manager set on this
     * client.
     */
    private val client = Input.getInputMappingClient(org.robolectric.RuntimeEnvironment.getApplication())
    private lateinit var activity: Activity
    private val results = mutableListOf<Int>()
    private val record = NUIGameInputResultListener { code, _ -> results += code }

    /**
     * Context 1 names no groups, context 2 names group 20 plus unknown group 99, and context 3
     * names only unknown group 98. The pause action is built with remap = false.
     */
    private val map = NPGameInputMap(
        version = "1.2.0",
        inputMapId = 1,
        groups = listOf(
            NPGameInputGroup(10, "move", listOf(NPGameInputAction(100, "jump", listOf(62)))),
            NPGameInputGroup(20, "menu", listOf(NPGameInputAction(200, "pause", listOf(111), remap = false))),
        ),
        contexts = listOf(NPGameInputContext(1, "all"), NPGameInputContext(2, "menu", listOf(20, 99)),
            NPGameInputContext(3, "none", listOf(98))),
    )

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Toggles the FEATURE_HPE system feature, which isGooglePlayGamesOnPC is expected to follow.
     */
    private fun setOnPc(onPc: Boolean) =
        shadowOf(activity.packageManager).setSystemFeature(NXPGooglePlayGamesUtil.FEATURE_HPE, onPc)

    @Before
    fun setUp() {
        HostApp.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        setOnPc(true)
    }

    @After
    fun tearDown() {
        manager.clearInputMap(activity, null)
        manager.removeInputMapChangedListener(activity)
        idle()
        forgetSdkProbe()
    }

    /**
     * Sets the cached probe result back to null through reflection, since the field is private.
     */
    private fun forgetSdkProbe() =
        NUIGameInputManager::class.java.getDeclaredField("inputSdkAvailable").apply { isAccessible = true }.set(manager, null)

    @Test
    fun mapContextAndRemapReachTheHostAndBack() {
        assertTrue(manager.isGooglePlayGamesOnPC(activity))
        manager.setInputMap(activity, map, record)
        manager.setInputContext(activity, 2, record)
        val changes = mutableListOf<NUIInputMapModel>()
        assertTrue(manager.setInputMapChangedListener(activity) { changes += it })
        idle()
        // After idling, setInputMap and setInputContext have each reported 0.
        assertEquals(listOf(0, 0), results)

        val sdkMap = client.inputMappingProvider!!.onProvideInputMap()
        assertEquals(listOf("move", "menu"), sdkMap.inputGroups().map { it.groupLabel() })
        assertEquals("1.2.0", sdkMap.inputMapId().versionString())
        // The pause action, built with remap = false, is expected to reach the SDK with remapping
        // option 2.
        assertEquals(2, sdkMap.inputGroups()[1].inputActions()[0].inputRemappingOption())
        // Context 2 activates only "menu"; the unknown group 99 is dropped.
        assertEquals(listOf("menu"), client.inputContext!!.activeGroups().map { it.groupLabel() })

        // The player remaps jump from key 62 to 66.
        val jump = sdkMap.inputGroups()[0].inputActions()[0]
        // Rebuilds the map with jump's key changed from 62 to 66, keeping its label, id and
        // remapping option.
        val remapped = sdkMap.copyWith(0, InputAction.create(jump.actionLabel(), InputControls.create(listOf(66), listOf()),
            jump.inputActionId(), jump.inputRemappingOption()))
        client.remappingListener!!.onInputMapChanged(remapped)
        idle()
        // The remap is converted back into one model that carries the new key, the original ids,
        // the remap flag and the version.
        val model = changes.single()
        assertEquals(listOf(66), model.groups[0].actions[0].keycodes)
        assertEquals(100L, model.groups[0].actions[0].id)
        assertFalse(model.groups[1].actions[0].remap)
        assertEquals("1.2.0", model.version)
    }

    /**
     * Rebuilds an InputMap, replacing group index group with one holding only action. All other
     * groups and map-level settings are kept.
     */
    private fun com.google.android.libraries.play.games.inputmapping.datamodel.InputMap.copyWith(group: Int, action: InputAction) =
        com.google.android.libraries.play.games.inputmapping.datamodel.InputMap.create(
            inputGroups().mapIndexed { i, g ->
                if (i != group) g else InputGroup.create(g.groupLabel(), listOf(action), g.inputGroupId(), g.inputRemappingOption())
            }, mouseSettings(), inputMapId(), inputRemappingOption(), reservedControls())

    @Test
    fun contextsResolveEmptyToEveryGroupAndDropUnknownIds() {
        // Result order: empty map 0, map 0, context 1 gives 0, context 3 gives 0, context 42 gives
        // invalid parameter, null map gives invalid parameter.
        manager.setInputMap(activity, NUIInputMapModel(), record)
        manager.setInputMap(activity, map, record)
        manager.setInputContext(activity, 1, record)
        idle()
        // A context that names no groups activates every group, here both.
        assertEquals(2, client.inputContext!!.activeGroups().size)
        manager.setInputContext(activity, 3, record)
        idle()
        // A context naming only unknown groups activates none.
        assertTrue(client.inputContext!!.activeGroups().isEmpty())
        manager.setInputContext(activity, 42, record)
        manager.setInputMap(activity, null, record)
        idle()
        assertEquals(listOf(0, 0, 0, 0,
            NXToyErrorCode.SDK_API_INVALID_PARAMETER.code, NXToyErrorCode.SDK_API_INVALID_PARAMETER.code), results)
    }

    @Test
    fun clearAndTheRegisteringActivitysDestroyUnregister() {
        manager.setInputMap(activity, map, record)
        idle()
        // Destroying an activity that never set the map leaves the registration in place.
        Robolectric.buildActivity(Activity::class.java).setup().destroy()
        assertNotNull(client.inputMappingProvider)

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        manager.setInputMap(controller.get(), map, record)
        idle()
        // Destroying the activity that set the map removes both the provider and the remapping
        // listener.
        controller.pause().stop().destroy()
        assertNull(client.inputMappingProvider)
        assertNull(client.remappingListener)

        val changes = mutableListOf<NUIInputMapModel>()
        manager.setInputMapChangedListener(activity) { changes += it }
        manager.setInputMap(activity, map, record)
        manager.clearInputMap(activity, record)
        idle()
        assertNull(client.inputMappingProvider)
        // Four successes: the maps set here, the controller's map, and the clear.
        assertEquals(listOf(0, 0, 0, 0), results)

        // The app's change listener outlives the cleared map and hears remaps of the next one.
        manager.setInputMap(activity, map, record)
        idle()
        client.remappingListener!!.onInputMapChanged(client.inputMappingProvider!!.onProvideInputMap())
        idle()
        assertEquals(1, changes.size)
    }

    @Test
    fun offThePcOrWithoutTheSdkEveryCallIsUnsupported() {
        // Off the PC each result-returning call reports GOOGLE_GAME_INPUTMAP_UNSUPPORTED, and the
        // listener calls return false.
        setOnPc(false)
        manager.setInputMap(activity, map, record)
        manager.setInputContext(activity, 1, record)
        manager.clearInputMap(activity, record)
        idle()
        assertFalse(manager.setInputMapChangedListener(activity) { })
        assertFalse(manager.removeInputMapChangedListener(activity))
        val unsupported = NXToyErrorCode.GOOGLE_GAME_INPUTMAP_UNSUPPORTED.code
        assertEquals(listOf(unsupported, unsupported, unsupported), results)

        setOnPc(true)
        forgetSdkProbe()
        // The probe is reset first so it runs again. This context's class loader has only the
        // bootstrap parent and cannot load the input SDK classes.
        val noSdk = object : ContextWrapper(activity) {
            override fun getClassLoader() = object : ClassLoader(null) {}
        }
        assertFalse(manager.setInputMapChangedListener(noSdk) { })
        assertFalse(manager.removeInputMapChangedListener(activity))
    }
}
