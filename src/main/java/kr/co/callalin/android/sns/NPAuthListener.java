package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * The answer of an auth plugin call: a code (0 is success), a message and the result values.
 */
public interface NPAuthListener {
    void onResult(int code, String message, Bundle result);
}
