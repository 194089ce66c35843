package kr.co.callalin.npaccount.web.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A web view event for the game: the page's URL in {@link #result}.
 */
public class NXPToyWebResult extends NXToyResult {
    public final ResultSet result = new ResultSet();

    public NXPToyWebResult() {
    }

    public NXPToyWebResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet {
        public String url;
    }
}
