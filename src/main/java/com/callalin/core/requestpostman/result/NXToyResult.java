package com.callalin.core.requestpostman.result;

/**
 * The result the SDK hands to the game: an error code (0 is success), its text and detail, and
 * the tag of the request it answers.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText = "";
    public String errorDetail = "";
    public int requestTag;

    public NXToyResult() {
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }
}
