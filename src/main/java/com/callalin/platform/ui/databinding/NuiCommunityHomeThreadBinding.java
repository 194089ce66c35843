/*
 * Wraps a thread row and finds its label, header, title and three media icons by id once, so a
 * list can fill them without further lookups. bind casts the given view to
 * NUICommunityHomeThreadRow, so it must be the layout's root. An id that is not found leaves its
 * field null.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.community.NUICommunityHomeThreadRow;

/**
 * Binding of layout/nui_community_home_thread (what the Android build generates from the layout).
 */
public class NuiCommunityHomeThreadBinding {
    private final NUICommunityHomeThreadRow root;
    public final View threadLabel;
    public final TextView threadHeader;
    public final TextView threadTitle;
    public final ImageView threadMediaIcSurvey;
    public final ImageView threadMediaIcPicture;
    public final ImageView threadMediaIcVideo;

    private NuiCommunityHomeThreadBinding(NUICommunityHomeThreadRow root) {
        this.root = root;
        this.threadLabel = root.findViewById(R.id.thread_label);
        this.threadHeader = root.findViewById(R.id.thread_header);
        this.threadTitle = root.findViewById(R.id.thread_title);
        this.threadMediaIcSurvey = root.findViewById(R.id.thread_media_ic_survey);
        this.threadMediaIcPicture = root.findViewById(R.id.thread_media_ic_picture);
        this.threadMediaIcVideo = root.findViewById(R.id.thread_media_ic_video);
    }

    /**
     * Throws ClassCastException when the view is of any other type.
     */
    public static NuiCommunityHomeThreadBinding bind(View view) {
        return new NuiCommunityHomeThreadBinding((NUICommunityHomeThreadRow) view);
    }

    public NUICommunityHomeThreadRow getRoot() {
        return root;
    }
}
