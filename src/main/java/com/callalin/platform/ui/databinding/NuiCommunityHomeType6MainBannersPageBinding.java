/*
 * Inflates a page of six image slots straight into a given parent and keeps references to them.
 * The layout is a merge, so it has no root of its own: the parent becomes the binding's root and
 * the six slots are looked up in it.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callalin.platform.ui.R;

/**
 * Binding of layout/nui_community_home_type6_main_banners_page, a merge layout: its six slots go
 * into the parent (what the Android build generates from the layout).
 */
public class NuiCommunityHomeType6MainBannersPageBinding {
    private final ViewGroup root;
    public final ImageView img0;
    public final ImageView img1;
    public final ImageView img2;
    public final ImageView img3;
    public final ImageView img4;
    public final ImageView img5;

    private NuiCommunityHomeType6MainBannersPageBinding(ViewGroup root) {
        this.root = root;
        this.img0 = root.findViewById(R.id.img0);
        this.img1 = root.findViewById(R.id.img1);
        this.img2 = root.findViewById(R.id.img2);
        this.img3 = root.findViewById(R.id.img3);
        this.img4 = root.findViewById(R.id.img4);
        this.img5 = root.findViewById(R.id.img5);
    }

    public static NuiCommunityHomeType6MainBannersPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                                     boolean attachToParent) {
        // A merge layout can only be inflated into a parent, so a call that asks not to attach
        // fails here with a plain message.
        if (!attachToParent) {
            throw new IllegalArgumentException("a merge layout needs its parent");
        }
        inflater.inflate(R.layout.nui_community_home_type6_main_banners_page, parent, true);
        // The returned root is the caller's parent, not a new view.
        return new NuiCommunityHomeType6MainBannersPageBinding(parent);
    }

    public ViewGroup getRoot() {
        return root;
    }
}
