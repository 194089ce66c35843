/*
 * Pairs a scheme prefix with the NXPWebSchemeActionListener that runs for it. Both are fixed at
 * construction, and toString returns only the scheme, so a logged list of actions shows just the
 * schemes.
 */
package kr.co.callalin.mdev.android.web;

/**
 * A scheme and the listener it calls.
 */
public class NXPSchemeAction {
    private final String scheme;
    private final NXPWebSchemeActionListener schemeActionListener;

    public NXPSchemeAction(String scheme, NXPWebSchemeActionListener schemeActionListener) {
        this.scheme = scheme;
        this.schemeActionListener = schemeActionListener;
    }

    public String getScheme() {
        return scheme;
    }

    public NXPWebSchemeActionListener getSchemeActionListener() {
        return schemeActionListener;
    }

    @Override
    public String toString() {
        return scheme;
    }
}
