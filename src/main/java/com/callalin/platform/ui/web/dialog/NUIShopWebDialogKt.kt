@file:JvmName("NUIShopWebDialogKt")

package com.callalin.platform.ui.web.dialog

import android.app.Dialog

import com.callalin.platform.ui.databinding.NuiCommonWebBinding

internal fun Dialog.binding(): NuiCommonWebBinding =
    NuiCommonWebBinding.inflate(
        ownerActivity!!.layoutInflater
    ).also { setContentView(it.root) }
