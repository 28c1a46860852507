/*
 * Span lookup that gives every grid position a single span, so items sit side by side across the
 * columns.
 */
package app.ui2;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melberia.wxyydc.fragment.ManageFragment;

/**
 * RecyclerView GridLayoutManager平铺spanSize计算
 */
public class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {

    public FullSpanLookup(ManageFragment fragment) {}

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
