/*
 * Shows a list of recorded voice files as RecyclerView rows. Each row displays the recording's
 * duration, modified time and name, plus buttons to play, rename, delete and share it. Row buttons
 * change the shared adatperData list and then call notifyDataSetChanged so every row rebinds.
 * bindData, clear and delete report through OnDataListener whether any items remain. Playback
 * state comes in from outside through update(path, isPlaying), and each rebind turns that state
 * into the play or pause icon.
 */
package com.luck.picture.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import common.util.PictureUtils;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.ToastUtils;

import app.model.LocalMediaList;
import app.util.DualClickListener;
import app.util.ShareUtils;
import app.util.TextClickListener;

import java.io.File;

/**
 * @description：  录音播放
 */
public class VoiceRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public Context mContext;

    /**
     * Never null after construction or bindData, because both fall back to a new empty
     * LocalMediaList.
     */
    public LocalMediaList adatperData;


    /**
     * Must be set through setOnPhotoSelectChangedListener before a play button is tapped, because
     * the click handler calls it without a null check.
     */
    public OnPhotoSelectChangedListener imageSelectChangedListener;


    public VoiceRecordAdapter(Context mContext, OnDataListener onDataListener) {
        this.mContext = mContext;
        listener = onDataListener;
        adatperData = new LocalMediaList();
    }

    @Override
    @SuppressLint("ResourceType")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View holder = LayoutInflater.from(mContext).inflate(R.layout.voice_record_item, parent, false);
        holder.setBackgroundResource(R.drawable.voice_bg);
        return new ViewHolder(holder);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderView, int rootPosition) {
        ViewHolder holder = (ViewHolder) holderView;
        LocalMedia media = adatperData.mediaList.get(rootPosition);
        // Saves the holder's current adapter position on the item itself, so code that later
        // receives the LocalMedia knows its row.
        media.position = holder.getAdapterPosition();
        // The icon follows the item's playing flag, which update(path, isPlaying) sets, so the
        // flag only shows once the row is rebound.
        holder.tvPlay.setBackgroundResource(media.isPlaying() ? R.drawable.voice_item_pause : R.drawable.voice_item_play);

        holder.tvDuration.setText(DateUtils.formatRecordDuration(media.getDuration()));
        holder.tvTime.setText(DateUtils.formatDateTime(media.getLastModified()));
        // Strips every ".mp3" occurrence, so "memo.mp3" shows as "memo"; the edit dialog receives
        // this stripped text as the old name.
        holder.tvFileName.setText(media.getFileName().replace(".mp3", ""));

        //点击触发编辑
        holder.tvEdit.setOnClickListener(view -> editFileName(media.getRealPath(), holder.tvFileName.getText().toString()));
        holder.tvPlay.setOnClickListener(view -> {
            String realPath = media.getRealPath();
            if (!TextUtils.isEmpty(realPath)) {
                boolean exist = new File(realPath).exists();
                // If a non-empty path points to a file that no longer exists, the click stops here
                // and never reaches the select listener; an empty path skips the file check.
                if (!exist) {
                    ToastUtils.s(mContext, PictureMimeType.s(mContext));
                    return;
                }
            }
            if (rootPosition == -1) {
                return;
            }
            imageSelectChangedListener.onPictureClick(media, rootPosition);
        });

        //删除片段
        holder.tvDelete.setOnClickListener(view -> {
            String realPath = media.getRealPath();
            // A new animation is loaded on every click and played on the delete button before the
            // confirm dialog opens.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.picture_anim_modal_in);
            holder.tvDelete.startAnimation(animation);
            PictureUtils.createConfirmDialog(mContext, "是否要删除语音", "确定", "取消", new DualClickListener() {
                @Override
                public void onRightClick() {
                    // The captured path, not the position, picks the entry, so removal still works
                    // if rows shifted after this bind; e.g. removing the last item makes size 0
                    // and sends onDataChanged(false).
                    adatperData.removeByPath(realPath);
                    listener.onDataChanged(adatperData.size() > 0);
                    notifyDataSetChanged();
                }

                @Override
                public void onLeftClick() {

                }
            }).show();
        });

        //此监听随后被下面的微信分享监听替换
        holder.tvWxShare.setOnClickListener(view -> {
            String realPath = media.getRealPath();
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.picture_anim_modal_in);
            holder.tvDelete.startAnimation(animation);
            PictureUtils.createConfirmDialog(mContext, "是否要删除语音", "确定", "取消", new DualClickListener() {
                @Override
                public void onRightClick() {
                    adatperData.removeByPath(realPath);
                    listener.onDataChanged(adatperData.size() > 0);
                    notifyDataSetChanged();
                }

                @Override
                public void onLeftClick() {

                }
            }).show();
        });

        //点击微信分享
        holder.tvWxShare.setOnClickListener(view -> {
            String realPath = media.getRealPath();
            // The two share buttons differ only in which record call runs and the boolean passed
            // to shareFile, true here and false below; mContext must be an AppCompatActivity or
            // this cast throws.
            PictureUtils.recordWxShare(mContext, 1);
            ShareUtils.shareFile((AppCompatActivity) mContext, realPath, true);
        });

        //点击普通分享
        holder.tvShare.setOnClickListener(view -> {
            String realPath = media.getRealPath();
            PictureUtils.recordShare(mContext, 1);
            ShareUtils.shareFile((AppCompatActivity) mContext, realPath, false);
        });


    }

    /**
     * 编辑文件名
     */
    private void editFileName(String key, String oldName) {
        TextClickListener listener = new TextClickListener() {
            @Override
            public void onRightClick(String newName) {
                // An empty new name is ignored and the list stays unchanged; otherwise the entry
                // with this path is renamed and all rows are refreshed.
                if (!TextUtils.isEmpty(newName)) {
                    adatperData.renameMedia(key, newName);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onLeftClick() {

            }
        };
        PictureUtils.createEditNameDialog(mContext, oldName, listener).show();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so onCreateViewHolder never needs to branch on
        // viewType.
        return 2;
    }

    @Override
    public int getItemCount() {
        return adatperData.size();
    }

    public void bindData(LocalMediaList mediaList) {
        // A null argument becomes an empty list, so later size calls never fail, and the listener
        // then hears false.
        adatperData = mediaList == null ? new LocalMediaList() : mediaList;
        listener.onDataChanged(adatperData.size() > 0);
        notifyDataSetChanged();
    }

    public void clear() {
        // An already empty list triggers neither the listener nor a refresh.
        if (getSize() > 0) {
            adatperData.mediaList.clear();
            // As in bindData: the listener hears the list is empty, then the rows refresh.
            listener.onDataChanged(false);
            notifyDataSetChanged();
        }
    }

    public int getSize() {
        return adatperData.mediaList == null ? 0 : adatperData.mediaList.size();
    }

    public boolean isDataEmpty() {
        return adatperData == null || adatperData.mediaList.size() == 0;
    }

    public String getDefaultPath() {
        // Returns the first item's path, or "" when there are no items.
        return adatperData != null && adatperData.size() > 0 ? adatperData.mediaList.get(0).getRealPath() : "";
    }


    /**
     * Caches the row's child views once per inflation so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View contentView;

        public TextView tvFileName;

        public LinearLayout tvEdit;

        public TextView tvTime;

        public TextView tvDuration;

        public View tvPlay;

        public View tvDelete;
        public View tvShare;
        public View tvWxShare;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvEdit = itemView.findViewById(R.id.tvEdit);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDuration = itemView.findViewById(R.id.tv_duration);

            tvDelete = itemView.findViewById(R.id.tvDelete);
            tvWxShare = itemView.findViewById(R.id.tvWxShare);
            tvShare = itemView.findViewById(R.id.tvShare);
            tvPlay = itemView.findViewById(R.id.tvPlay);
        }
    }

    /**
     * Set only in the constructor and called without a null check from bindData, clear and the
     * delete dialog, so the constructor argument must not be null.
     */
    public OnDataListener listener;

    public void setOnPhotoSelectChangedListener(OnPhotoSelectChangedListener listener) {
        this.imageSelectChangedListener = listener;
    }

    /**
     * 数据更新回调
     */
    public interface OnDataListener {
        void onDataChanged(boolean notEmpty);
    }


    /**
     * Renames the entry matching the path through renameMedia, then refreshes all rows even when
     * there is no data.
     */
    public void update(String playingPath, String text) {
        if (adatperData != null) {
            adatperData.renameMedia(playingPath, text);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first entry whose path matches, ignoring case, gets the flag; other entries keep
     * theirs, so switching playback from A to B needs update(A, false) and then update(B, true)
     * for B alone to show the pause icon.
     */
    public void update(String playingPath, boolean isPlaying) {
        if (adatperData != null) {
            for (LocalMedia mediaEntity : adatperData.mediaList) {
                if (mediaEntity.getRealPath().equalsIgnoreCase(playingPath)) {
                    mediaEntity.setPlaying(isPlaying);
                    break;
                }
            }

        }
        notifyDataSetChanged();
    }
}
