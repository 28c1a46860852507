/*
 * Base for list adapters that read their rows from a List of items, with a layout inflater built
 * from the activity, a selected position and an item click listener that subclasses call from
 * their own getView.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public List<T> items = new ArrayList<>();
    public LayoutInflater inflater;
    public Activity activity;
    public int selectedPosition;
    public OnItemClickListener<T> itemClickListener;

    public BaseListAdapter(Activity activity, List<T> items) {
        this.activity = activity;
        // A null list keeps the empty default, so the list is set after construction.
        if (items != null) {
            this.items = items;
        }
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view,int position,T data);
    }
}
