/*
 * Checks that NPGameInputMap.from turns a NUIInputMapModel tree into the matching NP model tree,
 * down to nested groups, actions, controls and contexts. The whole result is compared with one
 * assertEquals, so the NP types' equals must compare their contents for the test to pass.
 */
package kr.co.callalin.npaccount.games.input

import com.callalin.platform.ui.support.input.NUIInputActionModel
import com.callalin.platform.ui.support.input.NUIInputContextModel
import com.callalin.platform.ui.support.input.NUIInputControlsModel
import com.callalin.platform.ui.support.input.NUIInputGroupModel
import com.callalin.platform.ui.support.input.NUIInputMapModel
import com.callalin.platform.ui.support.input.NUIInputMouseSettingsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GameInputMapTest {

    @Test
    fun fromCopiesEveryElementIntoTheModelTypes() {
        // remap = false is set at three levels, and one group has no actions, so a conversion that
        // dropped the flag or the empty group would produce an object unequal to the expected one.
        val source = NUIInputMapModel(
            version = "2.0.0",
            inputMapId = 9,
            mouseSettings = NUIInputMouseSettingsModel(true, false),
            reservedControls = listOf(NUIInputControlsModel(listOf(111), listOf(1))),
            groups = listOf(
                NUIInputGroupModel(1, "move", listOf(NUIInputActionModel(10, "jump", listOf(62), remap = false))),
                NUIInputGroupModel(2, "menu", remap = false),
            ),
            contexts = listOf(NUIInputContextModel(5, "play", listOf(1))),
            remap = false,
        )
        val expected = NPGameInputMap(
            version = "2.0.0",
            inputMapId = 9,
            mouseSettings = NPGameMouseSettings(true, false),
            reservedControls = listOf(NPGameInputControls(listOf(111), listOf(1))),
            groups = listOf(
                NPGameInputGroup(1, "move", listOf(NPGameInputAction(10, "jump", listOf(62), remap = false))),
                NPGameInputGroup(2, "menu", remap = false),
            ),
            contexts = listOf(NPGameInputContext(5, "play", listOf(1))),
            remap = false,
        )
        assertEquals(expected, NPGameInputMap.from(source))
        // A default model carries no mouse settings, and from() is expected to keep that null
        // rather than fill in default settings.
        assertNull(NPGameInputMap.from(NUIInputMapModel()).mouseSettings)
    }
}
