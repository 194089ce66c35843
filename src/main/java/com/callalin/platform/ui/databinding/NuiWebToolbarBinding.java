/*
 * Inflates the web toolbar and holds its back and close buttons, each looked up once by id.
 * Inflating without attaching keeps the root as the returned view for the LinearLayout cast.
 * attachToParent then adds it to the parent, which must be non-null in that case.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.callalin.platform.ui.R;

/**
 * Binding of layout/nui_web_toolbar (what the Android build generates from the layout).
 */
public class NuiWebToolbarBinding {
    private final LinearLayout root;
    public final Button backBtn;
    public final Button closeBtn;

    private NuiWebToolbarBinding(LinearLayout root) {
        this.root = root;
        this.backBtn = root.findViewById(R.id.backBtn);
        this.closeBtn = root.findViewById(R.id.closeBtn);
    }

    public static NuiWebToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.nui_web_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new NuiWebToolbarBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
