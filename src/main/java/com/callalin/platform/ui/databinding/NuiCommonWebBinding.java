/*
 * Inflates the web dialog layout and exposes its parts: the title bar wrapped in its own binding,
 * the web view container and the floating toolbar container. setHasTitleBar then shows exactly one
 * of the two bars and removes the other from the layout.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.callalin.platform.ui.R;

/**
 * Binding of layout/nui_common_web (what the Android build generates from the layout). The
 * hasTitleBar variable shows the title bar, or else the floating toolbar.
 */
public class NuiCommonWebBinding {
    private final FrameLayout root;
    public final NuiCommonTitleBarBinding headerToolbar;
    public final FrameLayout webViewContainer;
    public final FrameLayout toolbar;
    private boolean hasTitleBar;

    private NuiCommonWebBinding(FrameLayout root) {
        this.root = root;
        this.headerToolbar = NuiCommonTitleBarBinding.bind(root.findViewById(R.id.headerToolbar));
        this.webViewContainer = root.findViewById(R.id.webViewContainer);
        this.toolbar = root.findViewById(R.id.toolbar);
    }

    public static NuiCommonWebBinding inflate(LayoutInflater inflater) {
        // With no parent, the layout params declared on the layout's root are not applied; the
        // caller places the view itself.
        return inflate(inflater, null, false);
    }

    public static NuiCommonWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the returned view is the root and can be cast below; it
        // is added to the parent afterwards when asked, and then parent must not be null.
        View view = inflater.inflate(R.layout.nui_common_web, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new NuiCommonWebBinding((FrameLayout) view);
    }

    public FrameLayout getRoot() {
        return root;
    }

    public boolean getHasTitleBar() {
        return hasTitleBar;
    }

    public void setHasTitleBar(boolean hasTitleBar) {
        this.hasTitleBar = hasTitleBar;
        headerToolbar.getRoot().setVisibility(hasTitleBar ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(hasTitleBar ? View.GONE : View.VISIBLE);
    }
}
