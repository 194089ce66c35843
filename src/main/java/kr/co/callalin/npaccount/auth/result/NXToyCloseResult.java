package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A screen closed: which screen it was.
 */
public class NXToyCloseResult extends NXToyResult {
    public String screenName;
}
