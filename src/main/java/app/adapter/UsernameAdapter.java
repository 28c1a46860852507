/*
 * Shows account names as rows of StringTriple, with the second value as the shown name and the
 * first as a key. Rows with a non-empty key show the check and edit views. Tapping the check view
 * opens a rename dialog, which saves the new name under that key and reports it through the change
 * listener. Tapping a row passes the row, position and item to the base item click listener.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.util.PictureUtils;

import com.melberia.wxyydc.R;
import com.luck.picture.lib.adapter.VoiceExportAdapter;

import app.model.StringTriple;
import app.settings.UserNameStore;
import app.util.TextClickListener;

import java.util.ArrayList;

public class UsernameAdapter extends BaseListAdapter<StringTriple> {
    public VoiceExportAdapter.OnChangeListener changeListener;

    public UsernameAdapter(Activity activity, ArrayList<StringTriple> items, VoiceExportAdapter.OnChangeListener onChangeListener) {
        super(activity, items);
        this.changeListener = onChangeListener;
    }

    public class ViewHolder {
        public LinearLayout itemLayout;
        public View checkBox;

        public TextView editButton;
        public TextView nameView;
    }

    /**
     * Empty names from the dialog are ignored. Otherwise the name is stored first and then passed
     * to the change listener, if one was given.
     */
    public final void showEditDialog(String key, String username) {
        PictureUtils.createEditNameDialog(activity, username, new TextClickListener() {
            @Override
            public void onRightClick(String newName) {
                if (!TextUtils.isEmpty(newName)) {
                    UserNameStore.getInstance().saveUserName(activity, key, newName);
                    if (changeListener != null) {
                        changeListener.onChange(key, newName);
                    }
                }
            }

            @Override
            public void onLeftClick() {
            }
        }).show();
    }

    public void onItemClick(int position, View row, View view) {
        StringTriple pair = items.get(position);
        // itemClickListener must be set before any row is tapped, because it is called here
        // without a null check.
        itemClickListener.onItemClick(row, position, items.get(position));
    }

    public void onCheckClick(StringTriple pair, View view) {
        showEditDialog(pair.first, pair.second);
    }

    @Override
    public View getView(int i, View row, ViewGroup viewGroup) {
        StringTriple pair = items.get(i);
        ViewHolder holder;

        // A row is inflated once and its views are cached in a ViewHolder on the tag. Recycled
        // rows reuse the holder, so every property below is set again on each call.
        if (row == null) {
            row = inflater.inflate(R.layout.filter_menu_username_item, null);

            holder = new ViewHolder();
            holder.itemLayout = row.findViewById(R.id.mFilterMenuListItem);
            holder.nameView = row.findViewById(R.id.tv);
            holder.checkBox = row.findViewById(R.id.btnCheck);
            holder.editButton = row.findViewById(R.id.tvEdit);
            row.setTag(holder);
        } else {

            holder = (ViewHolder) row.getTag();
        }

        holder.nameView.setText(pair.second);

        if (i == selectedPosition) {
            holder.nameView.setBackgroundResource(0);
        } else {

            holder.nameView.setBackgroundResource(0);
        }

        // For example, position 3 gives 3 % 2 == 1 and the drop item colour, and position 4 gives
        // the white colour.
        if (i % 2 == 1) {
            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.picture_color_dropitem));
        } else {
            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.ucrop_color_white));
        }
        View finalRow = row;
        // Listeners are bound again on each call. A recycled row would otherwise report the
        // position and item it showed before.
        holder.itemLayout.setOnClickListener(v -> onItemClick(i, finalRow, v));

        holder.checkBox.setOnClickListener(view -> onCheckClick(pair, view));

        // Both branches set visibility because a recycled row keeps the state of its last item,
        // such as a keyed row reused for an empty key.
        if (TextUtils.isEmpty(pair.first)) {
            holder.checkBox.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
