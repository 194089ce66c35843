package com.callalin.platform.ui.support.input

/**
 * The answer to an input-map call: an NXToyErrorCode code (SUCCESS is 0) and a message.
 */
fun interface NUIGameInputResultListener {
    fun onResult(resultCode: Int, resultMessage: String)
}

/**
 * A remap made by the player, as the SDK reports it.
 */
fun interface NUIGameInputMapChangedListener {
    fun onInputMapChanged(inputMap: NUIInputMapModel)
}
