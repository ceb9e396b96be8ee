/*
 * Inflates activity_main once and hands out its root; no child views are bound, so callers find
 * them through the root.
 */
package com.torrilia.imagevideoresizer.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.torrilia.imagevideoresizer.R;

/**
 * The view binding of layout activity_main, as the build's data binding would generate it, with
 * only what the resizers use.
 */
public final class ActivityMainBinding {
    private final View rootView;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout's root attributes give no layout params at inflation.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
