package com.callalin.core.util;

import android.content.Context;

import com.callalin.platform.ui.R;

import java.util.Arrays;
import java.util.List;

public final class NXToyApplicationInfoUtil {
    private NXToyApplicationInfoUtil() {
    }

    /**
     * The "scheme:package" entries of the string-array payment_scheme_packages (an app may
     * override the library's list with its own).
     */
    public static List<String> getPaymentSchemePackages(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.payment_scheme_packages));
    }
}
