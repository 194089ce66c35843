package kr.co.callalin.npaccount.games.input

import com.callalin.platform.ui.support.input.NUIGameInputMap

/**
 * 게임 사용자 입력 지원 Input Map Model.
 *
 * @property version Input map version
 * @property inputMapId Input map ID
 * @property mouseSettings Optional mouse settings
 * @property reservedControls Reserved mouse and keyboard controls
 * @property groups Input action groups
 * @property contexts Input action contexts
 * @property remap Whether remapping is allowed
 */
data class NPGameInputMap(
    override val version: String = "1.0.0",
    override val inputMapId: Long = 0L,
    override val mouseSettings: NPGameMouseSettings? = null,
    override val reservedControls: List<NPGameInputControls> = listOf(),
    override val groups: List<NPGameInputGroup> = listOf(),
    override val contexts: List<NPGameInputContext> = listOf(),
    override val remap: Boolean = true,
) : NUIGameInputMap {
    /**
     * Rebuilds every nested element as this module's model types, keeping list order and length. A
     * null mouseSettings stays null. The keycodes, mouseActions and activeGroupIds lists are
     * passed on as the same list objects, not copied. Every field is taken from the source, so the
     * constructor defaults never apply here. Two results built from sources with equal fields
     * compare equal, because these are data classes.
     */
    companion object {
        /**
         * Converts an input map into this model.
         *
         * @param source Input map to convert
         * @return Converted input map
         */
        @JvmStatic
        fun from(source: NUIGameInputMap): NPGameInputMap = NPGameInputMap(
            version = source.version,
            inputMapId = source.inputMapId,
            mouseSettings = source.mouseSettings?.let { mouseSettings ->
                NPGameMouseSettings(
                    allowMouseSensitivityAdjustment = mouseSettings.allowMouseSensitivityAdjustment,
                    invertMouseMovement = mouseSettings.invertMouseMovement,
                )
            },
            reservedControls = source.reservedControls.map { controls ->
                NPGameInputControls(
                    keycodes = controls.keycodes,
                    mouseActions = controls.mouseActions,
                )
            },
            groups = source.groups.map { group ->
                NPGameInputGroup(
                    id = group.id,
                    label = group.label,
                    actions = group.actions.map { action ->
                        NPGameInputAction(
                            id = action.id,
                            label = action.label,
                            keycodes = action.keycodes,
                            mouseActions = action.mouseActions,
                            remap = action.remap,
                        )
                    },
                    remap = group.remap,
                )
            },
            contexts = source.contexts.map { context ->
                NPGameInputContext(
                    id = context.id,
                    label = context.label,
                    activeGroupIds = context.activeGroupIds,
                )
            },
            remap = source.remap,
        )
    }
}
