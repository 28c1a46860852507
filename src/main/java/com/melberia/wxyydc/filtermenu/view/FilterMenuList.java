/*
 * A LinearLayout that inflates filter_menu_listview into itself and exposes its ListView, found by
 * id lv, to callers that set or read an adapter. Every constructor runs initView, so listView is
 * looked up before any other method can be called.
 */
package com.melberia.wxyydc.filtermenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melberia.wxyydc.R;

public class FilterMenuList
extends LinearLayout {
    public ListView listView;

    public final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view puts the layout's root views directly inside the LinearLayout.
        inflater.inflate(R.layout.filter_menu_listview,
                this, true);
        listView = findViewById(R.id.lv);
        // A null divider removes the line between rows.
        listView.setDivider(null);
    }
    
    /**
     * Returns null until an adapter has been set.
     */
    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }
    /**
     * Does nothing when the layout had no view with id lv.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public FilterMenuList(Context context) {
        super(context);
        this.initView(context);
    }

    public FilterMenuList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initView(context);
    }

    public FilterMenuList(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initView(context);
    }
}
