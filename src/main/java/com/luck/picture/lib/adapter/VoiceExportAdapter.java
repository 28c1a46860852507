/*
 * Drives a RecyclerView of audio entries grouped into folders, where each row is either a folder
 * header or one entry with checkbox, duration bar, share, rename and play controls. Row layout
 * comes from the bound MediaSelection: selectedPositions maps a row to its folder index,
 * pendingPositions gives the entry's 1-based index in that folder with 0 marking a header, and
 * totalCount sets the row count. Selection lives in selectData, matched by real path and numbered
 * 1..n in order; each toggle keeps the numbers in step, refreshes the affected rows and reports
 * the list to the select-change listener. Share and play actions first check that the file exists,
 * then gate on VIP status or free counts and send other users to login or purchase screens.
 * Renames go through a dialog, are saved in UserNameStore and passed to OnChangeListener, and
 * update rewrites matching names in the list.
 */
package com.luck.picture.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import common.util.PictureUtils;

import com.melberia.wxyydc.activity.BuyVipActivity;
import com.melberia.wxyydc.activity.LoginSelectActivity;
import com.melberia.wxyydc.component.PlayTextView;
import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.tools.VoiceUtils;

import app.audio.MediaSelection;
import app.audio.folder.MediaFolder;
import app.model.AppState;
import app.settings.UserNameStore;
import app.util.ConfirmListener;
import app.util.FileUtils;
import app.util.ShareUtils;
import app.util.StoragePaths;
import app.util.TextClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Headers use GroupViewHolder and entries use ViewHolder; getItemViewTypeInSection decides which
 * one a row gets.
 */
public class VoiceExportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Selected entries in selection order; each entry's num is set to its 1-based place in this
	 * list.
	 */
	public List<LocalMedia> selectData = new ArrayList<>();

	public Context mContext;
	public OnPhotoSelectChangedListener imageSelectChangedListener;
	/**
	 * Receives the key and new name after editUserName has saved a rename.
	 */
	public OnChangeListener listener;
	/**
	 * Never null after the constructor or bindData, which swaps null for an empty MediaSelection,
	 * so most methods read it without a check.
	 */
	public MediaSelection adapterData;
	/**
	 * Zero means the density has not been read yet; getDurationWidth fills it on first use.
	 */
	public float scale = 0; // 屏幕的密度

	public VoiceExportAdapter(Context context, OnChangeListener listener) {
		this.mContext = context;
		this.listener = listener;
		adapterData = new MediaSelection();
	}

	/**
	 * The current selection in selectData is kept; only the row data is replaced and every row is
	 * redrawn.
	 */
	public void bindData(MediaSelection dataList) {
		adapterData = dataList == null ? new MediaSelection() : dataList;
		notifyDataSetChanged();
	}

	/**
	 * Toggles one entry from its checkbox's current selected state: removal drops the first entry
	 * with the same real path and renumbers the rest, while addition appends and numbers the entry
	 * with the new list size, so with two already selected it gets num 3.
	 */
	@SuppressLint("StringFormatMatches")
	private void changeCheckboxState(ViewHolder holder, LocalMedia image) {
		boolean isChecked = holder.tvCheck.isSelected();
		int size = selectData.size();
		if (isChecked) {
			for (int i = 0; i < size; i++) {
				LocalMedia media = selectData.get(i);
				if (media == null
						|| TextUtils.isEmpty(media.getPath())) {
					continue;
				}
				if (media.getRealPath().equals(image.getRealPath())) {
					selectData.remove(media);
					subSelectPosition();
					// Stop after the first match; the loop bound is fixed before removal, so
					// continuing would read past the shortened list.
					break;
				}
			}
		} else {
			selectData.add(image);
			image.setNum(selectData.size());
			VoiceUtils.getInstance().play();
			holder.tvCheck.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.picture_anim_modal_in));
		}
		notifyItemChanged(holder.getAdapterPosition());
		selectImage(holder, !isChecked);
		if (imageSelectChangedListener != null) {
			imageSelectChangedListener.onChange(selectData);
		}
	}

	/**
	 * Toggles a whole folder from the header checkbox: unchecking removes each folder item's match
	 * and renumbers, checking appends only items not yet selected and numbers each by the list
	 * size at that moment. With two entries selected and a folder of three where one is already
	 * selected, the other two get num 3 and 4.
	 */
	@SuppressLint("StringFormatMatches")
	private void changeCheckboxState(GroupViewHolder holder, MediaFolder folder) {
		boolean isChecked = holder.tvCheckAll.isSelected();
		if (isChecked) {
			for (LocalMedia image : folder.items) {
				int size = selectData.size();
				for (int i = 0; i < size; i++) {
					LocalMedia media = selectData.get(i);
					if (media == null
							|| TextUtils.isEmpty(media.getPath())) {
						continue;
					}
					if (media.getRealPath().equals(image.getRealPath())) {
						selectData.remove(media);
						// position is the adapter position stored when this entry's row was last
						// bound.
						notifyItemChanged(media.position);
						subSelectPosition();
						break;
					}
				}
			}
		} else {
			for (LocalMedia image : folder.items) {
				// 只添加尚未选中的项
				if (!isSelected(image)) {
					selectData.add(image);
					image.setNum(selectData.size());
					notifyItemChanged(image.position);
				}
			}
			VoiceUtils.getInstance().play();
			holder.tvCheckAll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.picture_anim_modal_in));
		}
		notifyItemChanged(holder.getAdapterPosition());
		selectImage(holder, !isChecked);
		if (imageSelectChangedListener != null) {
			imageSelectChangedListener.onChange(selectData);
		}
	}

	public void clear() {
		// Folders, media and row positions are cleared only when media exist, then the rows refresh.
		if (getSize() > 0) {
			adapterData.folders.clear();
			adapterData.media.clear();
			adapterData.selectedPositions.clear();
			adapterData.pendingPositions.clear();
			adapterData.totalCount = 0;
			notifyDataSetChanged();
		}
	}

	/**
	 * A non-empty name from the dialog's right button is saved under the key and passed to the
	 * listener; empty input and the left button change nothing.
	 */
	private void editUserName(final String key, String userName) {
		PictureUtils.createEditNameDialog(mContext, userName, new TextClickListener() {
			@Override
			public void onRightClick(String newName) {
				if (!TextUtils.isEmpty(newName)) {
					UserNameStore.getInstance().saveUserName(mContext, key, newName);
					if (listener != null) {
						listener.onChange(key, newName);
					}
				}
			}

			@Override
			public void onLeftClick() {
			}
		}).show();
	}

	public MediaSelection getAdapterData() {
		return adapterData;
	}

	/**
	 * Comes from totalCount rather than a list size, so it must not exceed the size of
	 * pendingPositions or selectedPositions, which are indexed by every row position.
	 */
	@Override
	public int getItemCount() {
		return adapterData.totalCount;
	}

	/**
	 * 多种类型item
	 */
	@Override
	public int getItemViewType(int position) {
		return getItemViewTypeInSection(position);
	}

	// 6: 分组头, 2: 组内唯一项, 3: 首项, 4: 末项, 5: 中间项
	public int getItemViewTypeInSection(int position) {
		List<Integer> pendingPositions = this.adapterData.pendingPositions;
		if (pendingPositions.get(position) == 0) {
			return 6;
		}
		boolean isLast = false;
		// Guards the look-ahead so the final row does not read past the list; that row is marked
		// last by the next check.
		if (pendingPositions.size() > position + 1) {
			if (pendingPositions.get(position + 1) == 0) {
				isLast = true;
			}
		}
		if (pendingPositions.size() == position + 1) {
			isLast = true;
		}
		boolean isFirst = false;
		if (position == 0 || pendingPositions.get(position - 1) == 0) {
			isFirst = true;
		}
		if (isFirst && isLast) {
			return 2;
		} else if (isFirst) {
			return 3;
		} else if (isLast) {
			return 4;
		} else {
			return 5;
		}
	}

	/**
	 * Returns the live media list, so callers that change it change the adapter's data.
	 */
	public List<LocalMedia> getMediaListData() {
		if (adapterData == null) {
			return new ArrayList<>();
		}
		return adapterData.media;
	}

	// 获取选中List
	public List<LocalMedia> getSelectedData() {
		// Returns selectData itself, so changes made by callers affect the selection.
		if (selectData == null) {
			return new ArrayList<>();
		}
		return selectData;
	}

	public int getSize() {
		if (adapterData.media == null) {
			return 0;
		}
		return adapterData.media.size();
	}

	/**
	 * Judged by folders only: null data or null or empty folders give true, whatever media holds.
	 */
	public boolean isDataEmpty() {
		if (adapterData != null
				&& adapterData.folders != null) {
			if (adapterData.folders.size() != 0) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same test as isSectionHeaderPosition and isStickyPosition: the row's pendingPositions value
	 * is 0.
	 */
	public boolean isGroupPosition(int position) {
		int viewType = getItemViewTypeInSection(position);
		return viewType == 6;
	}

	public boolean isSectionHeaderPosition(int position) {
		int viewType = getItemViewTypeInSection(position);
		return viewType == 6;
	}

	/**
	 * Linear scan comparing real paths; selected entries whose getPath is null or empty never
	 * match.
	 */
	public boolean isSelected(LocalMedia image) {
		int size = selectData.size();
		for (int i = 0; i < size; i++) {
			LocalMedia media = selectData.get(i);
			if (media == null
					|| TextUtils.isEmpty(media.getPath())) {
				continue;
			}
			if (media.getRealPath().equals(image.getRealPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A folder counts as selected only when it has items and every one of them is selected.
	 */
	public boolean isSelected(MediaFolder folder) {
		List<LocalMedia> items = folder.items;
		if (items == null || items.size() <= 0) {
			return false;
		}
		for (LocalMedia image : items) {
			if (!isSelected(image)) {
				return false;
			}
		}
		return true;
	}

	public boolean isStickyPosition(int position) {
		return isSectionHeaderPosition(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		int viewType = getItemViewType(position);
		if (viewType == 6) {
			final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
			// selectedPositions maps both header and entry rows to their folder index.
			int folderIndex = adapterData.selectedPositions.get(position);
			final MediaFolder folder = adapterData.folders.get(folderIndex);
			groupViewHolder.tvDate.setText(folder.name);
			selectImage(groupViewHolder, isSelected(folder));
			groupViewHolder.btnCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					changeCheckboxState(groupViewHolder, folder);
				}
			});
		} else {
			final ViewHolder contentHolder = (ViewHolder) holder;
			int folderIndex = adapterData.selectedPositions.get(position);
			final MediaFolder folder = adapterData.folders.get(folderIndex);
			// Entry indices are 1-based because 0 marks a header, hence the minus one: a value of
			// 3 picks the folder's third item.
			int index = adapterData.pendingPositions.get(position);
			final LocalMedia image = folder.items.get(index - 1);
			// Stored so later selection changes can refresh this row through
			// notifyItemChanged(media.position).
			image.position = contentHolder.getAdapterPosition();
			selectImage(contentHolder, isSelected(image));
			contentHolder.tvDuration.setText(DateUtils.formatVoiceDurationTime(image.getDuration()));
			ViewGroup.LayoutParams layoutParams = contentHolder.tvDuration
					.getLayoutParams();
			long s = TimeUnit.MILLISECONDS.toSeconds(image.getDuration());
			layoutParams.width = getDurationWidth(s);
			contentHolder.tvDuration.setLayoutParams(layoutParams);
			// Cycling follows the playing flag, which the duration click sets and stopAnim clears.
			if (image.isPlaying()) {
				contentHolder.tvDuration.startCycling();
			} else {
				contentHolder.tvDuration.stopCycling();
			}
			contentHolder.btnCheck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggling is refused when the real path names a file that does not exist; an
					// empty path skips the check.
					String path = image.getRealPath();
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if (!file.exists()) {
							ToastUtils.s(mContext, PictureMimeType.s(mContext));
							return;
						}
					}

					changeCheckboxState(contentHolder, image);
				}
			});
			contentHolder.tvTime.setText(DateUtils.formatTime(image.getLastModified()));
			contentHolder.tvUserName.setText(image.getFriendName());
			contentHolder.tvUserName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editUserName(image.getFriendKey(), image.getFriendName());
				}
			});
			contentHolder.tvWxShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A missing file only shows a retry message; otherwise the share is recorded,
					// VIP users share at once, other users share only when valid and
					// hasFreeCount(1, 1) holds, and the rest go to startBuyVip.
					String path = image.getRealPath();
					File file = new File(path);
					if (!file.exists()) {
						ToastUtils.s(mContext, "正在提取音频，请稍后再试");
					} else {
						PictureUtils.recordWxShare(mContext, 1);
						boolean vip = PictureUtils.isVip();
						if (vip) {
							shareFile(path, true);

						} else {
							boolean validityUser = PictureUtils.isValidUser();
							if (validityUser && PictureUtils.hasFreeCount(1, 1)) {
								shareFile(path, true);
							} else {
								startBuyVip();
							}
						}
					}
				}
			});
			contentHolder.tvShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same flow as the share button above, but recorded with recordShare and
					// shared with toWeChat false.
					String path = image.getRealPath();
					File file = new File(path);
					if (!file.exists()) {
						ToastUtils.s(mContext, "正在提取音频，请稍后再试");
					} else {
						PictureUtils.recordShare(mContext, 1);
						boolean vip = PictureUtils.isVip();
						if (vip) {
							shareFile(path, false);
						} else {
							boolean validityUser = PictureUtils.isValidUser();
							if (validityUser && PictureUtils.hasFreeCount(1, 1)) {
								shareFile(path, false);
							} else {
								startBuyVip();
							}
						}
					}
				}
			});
			contentHolder.tvEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Unlike the name label, which prefills the entry's own friend name, this
					// prefills the name UserNameStore returns for the key.
					String friendKey = image.getFriendKey();
					String userName = UserNameStore.getInstance().getDisplayName(friendKey);
					editUserName(friendKey, userName);
				}
			});
			contentHolder.tvDuration.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Read before stopAnim, which clears every entry's playing flag; read
					// afterwards it would always mean start.
					boolean isStartPlay = !image.isPlaying();

					stopAnim();
					String path = image.getRealPath();
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if (!file.exists()) {
							ToastUtils.s(mContext, PictureMimeType.s(mContext));
							return;
						}
					}
					// Free plays are checked only when starting; stopping never needs a count.
					if (isStartPlay) {
						if (!PictureUtils.isVip() && !PictureUtils.hasFreeCount(3, 1)) {
							startBuyVip();
							return;
						}
					}
					image.setPlaying(isStartPlay);
					notifyItemChanged(position);
					imageSelectChangedListener.onPictureClick(image, position);
					if (isStartPlay) {
						// One type-3 free count is used per start, after the row and listener have
						// been updated.
						PictureUtils.useFreeCount(3, 1);
					}
				}
			});
		}
	}


	/**
	 * Width in pixels is (80 + 140 * min(seconds / 90, 1)) dp times density: at 45 s and density 2
	 * that is (80 + 70) * 2 = 300 px, and 90 s or longer caps at 220 dp.
	 */
	private int getDurationWidth(long second) {
		if (this.scale == 0) {
			this.scale = mContext.getApplicationContext()
					.getResources().getDisplayMetrics().density;
		}
		float ratio = second / 90f;
		float factor = 0;
		if (ratio > 1f) {
			factor = 1;
		} else {
			factor = ratio;
		}
		// Adding 0.5 before the int cast rounds to the nearest pixel.
		return (int) ((80 + 140 * factor) * this.scale + 0.5f);
	}

	/**
	 * Shares a copy named after the app label under the package's Android/data folder; ShareUtils
	 * needs an AppCompatActivity, so mContext must be one.
	 */
	private void shareFile(String path, boolean toWeChat) {
		try {
			String appName = String.valueOf(mContext.getPackageManager()
					.getApplicationLabel(
							mContext.getApplicationInfo()));
			String copyPath = StoragePaths.externalRoot + "/Android/data/" + mContext
					.getPackageName() + "/" + appName + ".mp3";
			File copy = new File(copyPath);
			// Any earlier copy is removed first so the share carries the current file.
			if (copy.exists()) {
				copy.delete();
			}
			FileUtils.copyFile(path, copyPath);
			ShareUtils.shareFile((AppCompatActivity) mContext, copyPath, toWeChat);
		} catch (Exception e) {
			ShareUtils.shareFile((AppCompatActivity) mContext, path, toWeChat);
			e.printStackTrace();
		}
	}

	/**
	 * Only the right button acts, sending the user to startBuyVip; the other buttons just close
	 * the dialog.
	 */
	private void showOutFreeDialog() {
		PictureUtils.createVipDialog(1, mContext, new ConfirmListener() {
			@Override
			public void onLeftClick() {
			}

			@Override
			public void onRightClick() {
				startBuyVip();
			}

			public void onMiddleClick() {

			}
		}).show();
	}

	/**
	 * Shows str with a single OK button that dismisses the dialog.
	 */
	private void showPromptDialog(String str) {
		final PictureCustomDialog dialog = new PictureCustomDialog(mContext, R.layout.picture_prompt_dialog);
		TextView btnOk = dialog.findViewById(R.id.btnOk);
		TextView contentTextView = dialog.findViewById(R.id.tv_content);
		contentTextView.setText(str);
		btnOk.setOnClickListener((v) -> {
			dialog.dismiss();
		});
		dialog.show();
	}

	/**
	 * An empty openId sends the user to the login screen, otherwise to the purchase screen; the
	 * new-task flag lets the start work when mContext is not an Activity.
	 */
	private void startBuyVip() {
		if (TextUtils.isEmpty(AppState.getInstance().userInfo.openId)) {
			Intent intent = new Intent(this.mContext.getApplicationContext(), LoginSelectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(this.mContext.getApplicationContext(), BuyVipActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.mContext.startActivity(intent);
		}
	}

	/**
	 * Headers get the group layout; entries get the item layout with a background matching their
	 * place in the folder, and type 2 single entries take the plain one.
	 */
	@Override
	@SuppressLint("ResourceType")
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 6) {
			View view = LayoutInflater.from(mContext)
					.inflate(R.layout.voice_export_group, parent, false);
			return new GroupViewHolder(view);
		} else {
			View view = LayoutInflater.from(mContext).inflate(R.layout.voice_export_item, parent, false);
			if (viewType == 3) {
				view.setBackgroundResource(R.drawable.voice_bg_first);
			} else if (viewType == 4) {
				view.setBackgroundResource(R.drawable.voice_bg_last);
			} else if (viewType == 5) {
				view.setBackgroundResource(R.drawable.voice_bg_middle);
			} else {
				view.setBackgroundResource(R.drawable.voice_bg);
			}
			return new ViewHolder(view);
		}
	}

	// 更新选择的顺序
	private void subSelectPosition() {
		// Numbers every selected entry 1..n in list order and refreshes its row, so removing the
		// second of three makes the third num 2.
		int size = selectData.size();
		for (int index = 0, len = size; index < len; index++) {
			LocalMedia media = selectData.get(index);
			media.setNum(index + 1);
			notifyItemChanged(media.position);
		}
	}

	/**
	 * The selected flag set here is what changeCheckboxState reads back as the current state, so
	 * it must change with the background.
	 */
	public void selectImage(ViewHolder holder, boolean isChecked) {
		holder.tvCheck.setSelected(isChecked);
		if (isChecked) {
			holder.tvCheck.setBackgroundResource(R.drawable.item_check);
		} else {
			holder.tvCheck.setBackgroundResource(R.drawable.item_uncheck);
		}
	}

	public void selectImage(GroupViewHolder holder, boolean isChecked) {
		holder.tvCheckAll.setSelected(isChecked);
		if (isChecked) {
			holder.tvCheckAll.setBackgroundResource(R.drawable.item_check);
		} else {
			holder.tvCheckAll.setBackgroundResource(R.drawable.item_uncheck);
		}
	}

	public void setOnPhotoSelectChangedListener(OnPhotoSelectChangedListener listener) {
		this.imageSelectChangedListener = listener;
	}

	/**
	 * Clears the playing flag on every media item and redraws all rows, which stops each duration
	 * bar's cycling on rebind.
	 */
	public void stopAnim() {
		for (LocalMedia media : adapterData.media) {
			media.setPlaying(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies the given entries into a new list, so later changes to the caller's list leave
	 * selectData alone, then renumbers and reports.
	 */
	public void bindSelectData(List<LocalMedia> list) {
		List<LocalMedia> selectedMedia = new ArrayList<>();
		int size = list.size();
		for (int index = 0, len = size; index < len; index++) {
			LocalMedia media = list.get(index);
			selectedMedia.add(media);
		}
		selectData = selectedMedia;
		subSelectPosition();
		if (imageSelectChangedListener != null) {
			imageSelectChangedListener.onChange(selectData);
		}
	}

	/**
	 * Clears the selection and redraws; the select-change listener is not called and num values on
	 * the entries stay as they were.
	 */
	public void unSelectAll() {
		selectData.clear();
		notifyDataSetChanged();
	}

	/**
	 * Sets the new name on each media item whose friend key matches ignoring case, then redraws
	 * every row.
	 */
	public void update(String key, String name) {
		if (this.getMediaListData() == null) {
			return;
		}
		for (int index = 0; index < this.getMediaListData()
				.size(); index++) {
			LocalMedia media = this.getMediaListData().get(index);
			if (key.equalsIgnoreCase(media.getFriendKey())) {
				media.setFriendName(name);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Header row: folder name plus a select-all checkbox whose clicks come through btnCheck.
	 */
	public class GroupViewHolder extends RecyclerView.ViewHolder {
		public View btnCheck;
		public TextView tvCheckAll;
		public TextView tvDate;


		public GroupViewHolder(View itemView) {
			super(itemView);
			tvDate = itemView.findViewById(R.id.tv_date);
			tvCheckAll = itemView.findViewById(R.id.tvCheckAll);
			btnCheck = itemView.findViewById(R.id.btnCheck);
		}
	}

	/**
	 * tvUserName is looked up from the tvFileName view, and tvDuration is a PlayTextView whose
	 * cycling mirrors the playing flag.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public View btnCheck;
		public View contentView;
		public TextView tvCheck;
		public View tvEdit;
		public PlayTextView tvDuration;
		public TextView tvMimetype;
		public View tvShare;
		public TextView tvSize;
		public TextView tvTime;
		public TextView tvUserName;
		public View tvWxShare;

		public ViewHolder(View itemView) {
			super(itemView);
			this.contentView = itemView;
			tvCheck = itemView.findViewById(R.id.tvCheck);
			tvUserName = itemView.findViewById(R.id.tvFileName);
			tvWxShare = itemView.findViewById(R.id.tvWxShare);
			tvShare = itemView.findViewById(R.id.tvShare);
			tvEdit = itemView.findViewById(R.id.tvEdit);
			tvTime = itemView.findViewById(R.id.tvTime);
			btnCheck = itemView.findViewById(R.id.btnCheck);
			tvDuration = itemView.findViewById(R.id.tv_duration);
			tvMimetype = itemView.findViewById(R.id.tv_mimetype);
			tvSize = itemView.findViewById(R.id.tv_size);
		}
	}

	/**
	 * Called by editUserName with the friend key and the non-empty name just saved.
	 */
	public interface OnChangeListener {
		void onChange(String key, String userName);
	}
}
