/*
 * Callback that takes an NXToyCloseResult naming the closed screen.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

public interface NPCloseListener {
    void onClose(NXToyCloseResult result);
}
