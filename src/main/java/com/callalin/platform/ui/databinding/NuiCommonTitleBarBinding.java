/*
 * Holds the title bar's root and its three child views, each found by id once, and pushes a
 * NUICommonTitleBarInfo onto them. bind casts the given view to LinearLayout, so it must be the
 * layout's root. setCommonTitleBarInfo then writes the title, each button's visibility and one
 * shared listener.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo;

/**
 * Binding of layout/nui_common_title_bar (what the Android build generates from the layout).
 * The commonTitleBarInfo variable sets the title, the buttons' visibility and their listener.
 */
public class NuiCommonTitleBarBinding {
    private final LinearLayout root;
    public final Button backBtn;
    public final TextView title;
    public final Button closeBtn;
    private NUICommonTitleBarInfo commonTitleBarInfo;

    private NuiCommonTitleBarBinding(LinearLayout root) {
        this.root = root;
        this.backBtn = root.findViewById(R.id.backBtn);
        this.title = root.findViewById(R.id.title);
        this.closeBtn = root.findViewById(R.id.closeBtn);
    }

    public static NuiCommonTitleBarBinding bind(View view) {
        return new NuiCommonTitleBarBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public NUICommonTitleBarInfo getCommonTitleBarInfo() {
        return commonTitleBarInfo;
    }

    public void setCommonTitleBarInfo(NUICommonTitleBarInfo info) {
        this.commonTitleBarInfo = info;
        // A null info is stored, but the views keep whatever they showed before; nothing is
        // cleared.
        if (info == null) {
            return;
        }
        title.setText(info.getTitle());
        backBtn.setVisibility(info.getBackButtonVisibility());
        closeBtn.setVisibility(info.getCloseButtonVisibility());
        // Both buttons share one listener, which gets the clicked view and so can tell the two
        // apart; a null listener removes the click handling.
        backBtn.setOnClickListener(info.getClickListener());
        closeBtn.setOnClickListener(info.getClickListener());
    }
}
