/*
 * Shows accounts as rows of StringPair, using the first value as the shown text. Rows alternate
 * background colours, and a row tap passes the row, position and item to the base item click
 * listener.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melberia.wxyydc.R;

import app.model.StringPair;

import java.util.ArrayList;

public class WechatAdapter extends BaseListAdapter<StringPair> {

    public WechatAdapter(Activity activity, ArrayList<StringPair> items) {
        super(activity, items);
    }

    public class ViewHolder {
        public LinearLayout itemLayout;
        public TextView nameView;
    }

    public void onItemClick(View row, int position, View clicked) {
        itemClickListener.onItemClick(row, position, items.get(position));
    }

    @Override
    public View getView(int i, View row, ViewGroup viewGroup) {
        StringPair pair = items.get(i);
        ViewHolder holder;

        // The first bind inflates the row and caches its layout and name views on the tag. Later
        // binds reuse them and reset the text, colour and listener.
        if (row == null) {
            row = inflater.inflate(R.layout.filter_menu_wechat_item, null);

            holder = new ViewHolder();
            holder.itemLayout = row.findViewById(R.id.mFilterMenuListItem);
            holder.nameView = row.findViewById(R.id.tv);
            row.setTag(holder);
        } else {

            holder = (ViewHolder) row.getTag();
        }

        holder.nameView.setText(pair.first);

        if (i == selectedPosition) {
            holder.nameView.setBackgroundResource(0);
        } else {
            holder.nameView.setBackgroundResource(0);
        }

        if (i % 2 == 1) {
            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.picture_color_dropitem));
        } else {
            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.picture_color_white));
        }
        View finalRow = row;
        // The listener is bound again on each call, so a recycled row reports its current position
        // and not the one it was created for.
        holder.itemLayout.setOnClickListener(v -> onItemClick(finalRow, i, v));
        return row;
    }
}
