/*
 * Adds no behaviour to RecyclerView. Its constructors pass straight through, so the view can be
 * made in code or inflated from XML, with or without a default style.
 */
package com.luck.picture.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the Home and Records lists.
 */
public class RecyclerPreloadView extends RecyclerView {

    public RecyclerPreloadView(Context context) {
        super(context);
    }

    public RecyclerPreloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerPreloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
