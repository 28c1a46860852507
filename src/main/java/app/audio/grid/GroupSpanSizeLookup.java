/*
 * Sizes grid cells for the export adapter: positions the adapter reports as group positions span
 * every column of the layout manager, and all others take one column, so with a span count of 4 a
 * group row fills its row while four items share each following row.
 */
package app.audio.grid;

import androidx.recyclerview.widget.GridLayoutManager;

import com.luck.picture.lib.adapter.VoiceExportAdapter;

public class GroupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public VoiceExportAdapter adapter;
    public GridLayoutManager layoutManager = null;

    public GroupSpanSizeLookup(VoiceExportAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // The full span count is used for header rows.
        return adapter.isGroupPosition(position) ? layoutManager.getSpanCount() : 1; // 如果是组标题，它将占据所有列的空间
    }

}
