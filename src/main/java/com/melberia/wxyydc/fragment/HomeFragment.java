/*
 * Shows voice recordings found by VoiceScanner in a grid, filtered by account, friend and date
 * range, and lets the user play one or export or combine a selection. It also guides the user
 * through storage permission and, on Android 11 and later, access to the Android/data directory.
 * Each filter menu keeps its current choice in its view tag. reloadAudioList reads those tags on a
 * worker thread, asks the scanner for a MediaSelection and rebinds the adapter on the UI thread,
 * while resetFilters starts a full rescan and sets the scanner's shared scanning flag, which the
 * filter and refresh handlers check before acting. Export runs AudioCopier on its own thread and
 * reports back through onExportFinished.
 */
package com.melberia.wxyydc.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import common.util.DialogCancelListener;
import common.util.PictureUtils;

import com.melberia.wxyydc.R;
import com.melberia.wxyydc.activity.BuyVipActivity;
import com.melberia.wxyydc.activity.LoginSelectActivity;
import com.melberia.wxyydc.filtermenu.view.FilterDate;
import com.melberia.wxyydc.filtermenu.view.FilterMenu;
import com.melberia.wxyydc.filtermenu.view.FilterMenuList;
import com.luck.picture.lib.adapter.VoiceExportAdapter;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.dialog.PictureLoadingDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.immersive.ImmersiveManage;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.observable.ImagesObservable;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.umeng.analytics.MobclickAgent;

import app.adapter.UsernameAdapter;
import app.adapter.WechatAdapter;
import app.audio.AudioCopier;
import app.audio.DateRange;
import app.audio.MediaSelection;
import app.audio.VoiceScanner;
import app.audio.grid.GroupSpanSizeLookup;
import app.filter.ChineseLengthFilter;
import app.model.AppState;
import app.model.StringPair;
import app.model.StringTriple;
import app.ui2.ExportCallback;
import app.ui2.RecordClickListener;
import app.ui2.ScanCallbackImpl;
import app.ui2.ShowDialogTask;
import app.util.ConfirmListener;
import app.util.DebugLog;
import app.util.PrefsUtil;
import app.util.StoragePaths;
import app.util.StoragePermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主页碎片
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OnPhotoSelectChangedListener {
    /**
     * Host activity, cast once in onCreateView; used as the context for dialogs and toasts and for
     * the isFinishing checks that stop UI work after the screen closes.
     */
    public AppCompatActivity activity;
    public RecyclerPreloadView pictureRecycler;
    public TextView emptyView;
    public VoiceExportAdapter voiceAdapter;
    public LinearLayout noPermissionLayout;
    public Button btnPermission;
    public LinearLayout progressLayout;
    public TextView progressText;
    public View vEmpty;
    /**
     * Kept so that a second tap on refresh or permission does not stack another storage-permission
     * dialog while one is showing.
     */
    public PictureCustomDialog permissionDialog;
    /**
     * Holds the Android/data access dialog built by showPermissionDialog; checked there so only
     * one is shown at a time.
     */
    public PictureCustomDialog exportDialog;

    public Button btnExport;
    public Button btnCombine;

    public LinearLayout refreshButton;

    public FilterDate filterDate;
    public FilterMenu spinnerWechat;
    public FilterMenu spinnerFriend;

    public FilterMenuList fmlWechat;
    public FilterMenuList fmlFriend;
    public WechatAdapter wechatAdapter;
    public UsernameAdapter audioFriendNameAdapter;

    /**
     * The single current player: playAudio releases and replaces it for each file, and onDestroy
     * releases it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper so the delayed playback start in onMediaClicked runs on the UI
     * thread.
     */
    public Handler mainHandler;
    /**
     * Path most recently handed to playAudio by onMediaClicked.
     */
    public String audioPath;
    /**
     * Shared by voiceAdapter and audioFriendNameAdapter, so a rename made in either one reaches
     * onFriendNameChanged.
     */
    public VoiceExportAdapter.OnChangeListener onChangeListener;

    /**
     * Selection read back from ImagesObservable when the fragment is recreated with saved state.
     */
    public List<LocalMedia> selectedMedia;

    /**
     * Loaded in onCreateView and cancelled in onDestroy; the spinning refresh button uses a
     * separately loaded animation.
     */
    public Animation rotateAnimation = null;

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the selection and disables the buttons even when a scan is running, and only then
     * bails out. Otherwise it resets every filter to its default and launches a full rescan.
     */
    public void resetFilters() {
        voiceAdapter.unSelectAll();
        updateButtonStates(voiceAdapter.getSelectedData());

        VoiceScanner scanner = VoiceScanner.getInstance(activity);

        // A scan already in progress is left alone, so the filters keep their current values.
        if (scanner.scanning)
            return;

        if (!activity.isFinishing()) {
            try {
                if (!activity.isFinishing()) {
                    // The refresh button spins while the scan runs; the animation is loaded fresh
                    // on each call.
                    Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotaterepeat);
                    refreshButton.startAnimation(operatingAnim);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty date tag means no date limit; reloadAudioList passes this tag to
            // parseDateRange.
            filterDate.setTag("");
            filterDate.setText("开始时间 - 结束时间");
            spinnerWechat.setText("");

            // Takes the first friend and the first account entries as the defaults, so both
            // adapters must hold at least one item when this runs.
            StringTriple friend = (StringTriple) audioFriendNameAdapter.getItem(0);
            spinnerFriend.setText(friend.second);
            spinnerFriend.setTag(friend);

            StringPair account = (StringPair) wechatAdapter.getItem(0);
            spinnerWechat.setTag(account);
            spinnerWechat.setText(account.first);

            // Called before the scan starts, so it reflects the adapter's current data, and it may
            // show the no-permission layout.
            updateEmptyState(voiceAdapter.isDataEmpty());

            VoiceScanner scanService = VoiceScanner.getInstance(getContext());
            ScanCallbackImpl callback = new ScanCallbackImpl(HomeFragment.this);
            // An empty DateRange asks the scan for everything, and ScanCallbackImpl routes the
            // results back to this fragment.
            scanService.filter = new DateRange();
            scanService.callback = callback;
            // The flag is set on the UI thread before the worker thread starts, so any handler
            // checking it right after this call already sees a scan in progress.
            scanService.scanning = true;
            new Thread(() -> scanService.scan()).start();
        }
    }


    public final void loadWechatFolders() {
        // The account list is replaced only when the scanner returns at least one account; an
        // empty result keeps the old entries.
        ArrayList<StringPair> accountModels = VoiceScanner.getInstance(activity).getAccounts();
        if (accountModels.size() > 0) {
            spinnerWechat.setTag(accountModels.get(0));
            wechatAdapter.items.clear();
            wechatAdapter.items.addAll(accountModels);
            wechatAdapter.notifyDataSetChanged();
        }

        // Always ends with a full rescan, which also resets the spinners to the refreshed first
        // entries.
        resetFilters();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds all views and adapters before the closing resetFilters call, because that call
        // reads the first item of both filter adapters and the spinner views.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        activity = (AppCompatActivity) this.getActivity();

        super.onCreate(savedInstanceState);
        // Created before anything can post playback work to it.
        mainHandler = new Handler(Looper.getMainLooper());

        ImmersiveManage.immersiveAboveAPI23(activity,
                Color.TRANSPARENT, Color.TRANSPARENT,
                false);

        refreshButton = rootView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        pictureRecycler = rootView.findViewById(R.id.picture_recycler);
        emptyView = rootView.findViewById(R.id.tvEmpty);

        noPermissionLayout = rootView.findViewById(R.id.ll_no_permission);
        btnPermission = rootView.findViewById(R.id.btn_permission);
        btnPermission.setOnClickListener(this);

        progressLayout = rootView.findViewById(R.id.llProgress);
        progressText = rootView.findViewById(R.id.tvProgress);

        vEmpty = rootView.findViewById(R.id.vEmpty);

        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.picture_anim_modal_in);

        pictureRecycler.setHasFixedSize(true);
        // Change animations are turned off and then the animator is removed entirely, so rebinding
        // or selecting items does not animate.
        RecyclerView.ItemAnimator itemAnimator = pictureRecycler.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            pictureRecycler.setItemAnimator(null);
        }

        // One listener instance is passed to both adapters below.
        onChangeListener = this::onFriendNameChanged;

        voiceAdapter = new VoiceExportAdapter(activity, onChangeListener);
        voiceAdapter.setOnPhotoSelectChangedListener(this);
        pictureRecycler.setAdapter(voiceAdapter);

        // A single-column grid, with GroupSpanSizeLookup deciding how many spans each item takes.
        GridLayoutManager manager = new GridLayoutManager(activity, 1);
        manager.setSpanSizeLookup(new GroupSpanSizeLookup(voiceAdapter, manager));
        pictureRecycler.setLayoutManager(manager);

        btnExport = rootView.findViewById(R.id.btnExport);
        btnExport.setOnClickListener(this);
        btnExport.setEnabled(false);

        btnCombine = rootView.findViewById(R.id.btn_combine);
        btnCombine.setOnClickListener(this);
        btnCombine.setEnabled(false);

        spinnerWechat = rootView.findViewById(R.id.spinner_wechat);

        fmlWechat = new FilterMenuList(activity);

        // get(0) assumes the scanner reports at least one account and throws on an empty list; the
        // first account becomes the default filter.
        ArrayList<StringPair> accounts = VoiceScanner.getInstance(activity).getAccounts();
        spinnerWechat.setTag(accounts.get(0));

        wechatAdapter = new WechatAdapter(activity, accounts);
        fmlWechat.setAdapter(wechatAdapter);

        // Selecting an account goes to onWechatItemClick, which also reloads that account's
        // friends.
        wechatAdapter.itemClickListener = this::onWechatItemClick;

        spinnerWechat.setPopupView(fmlWechat);

        spinnerFriend = rootView.findViewById(R.id.spinner_friend);
        spinnerFriend.setFilters(new InputFilter[]{new ChineseLengthFilter(10)});
        fmlFriend = new FilterMenuList(activity);

        // The initial friend list is fetched with an empty account key.
        ArrayList<StringTriple> stringModels = VoiceScanner.getInstance(activity).getFriendsByAccount("");
        audioFriendNameAdapter = new UsernameAdapter(activity, stringModels, onChangeListener);
        fmlFriend.setAdapter(audioFriendNameAdapter);

        audioFriendNameAdapter.itemClickListener = this::onFriendItemClick;

        spinnerFriend.setPopupView(fmlFriend);

        filterDate = rootView.findViewById(R.id.spinner_date);
        FilterDate.OnDateSelectListener dateListener = this::onDateSelected;
        // The date filter anchors its own picker to itself and reports picks to onDateSelected.
        filterDate.anchor = filterDate;
        filterDate.listener = dateListener;
        filterDate.setOnClickListener(filterDate::onViewClick);

        // On recreation, the earlier selection is restored from ImagesObservable into the new
        // adapter.
        if (savedInstanceState != null) {
            this.selectedMedia = ImagesObservable.getInstance().readPreviewSelectData();
            if (this.voiceAdapter != null) {
                this.voiceAdapter.bindSelectData(selectedMedia);
            }
        }

        // Starts the first scan as the screen opens.
        resetFilters();

        // The toast appears only when permission was requested before and storage or Android/data
        // access is still missing, so a first launch stays quiet.
        if (PrefsUtil.hasRequestedPermission(activity)) {
            if (!hasStoragePermission() || !hasFileAccess()) {
                Toast.makeText(activity, "未授权，请点击页面中间的按钮进行授权", Toast.LENGTH_LONG).show();
            }
        }

        return rootView;
    }

    /**
     * Ignored during a scan, with a toast. Otherwise the picked range string goes into the tag,
     * and an empty string shows the placeholder text instead of a range.
     */
    public void onDateSelected(String dateRange) {
        if (VoiceScanner.getInstance(activity).scanning) {
            ToastUtils.s(activity, getString(R.string.scanning_decode));
            return;
        }

        filterDate.setTag(dateRange);

        if (TextUtils.isEmpty(dateRange))
            filterDate.setText("开始时间 - 结束时间");
        else
            filterDate.setText(dateRange);

        // Filters the already-scanned data; it does not rescan.
        reloadAudioList();
    }

    /**
     * The account entry is read before the scanning check. During a scan only a toast is shown,
     * but the popup is dismissed in either case.
     */
    public void onWechatItemClick(View view, int position, Object item) {
        StringPair account = wechatAdapter.items.get(position);

        VoiceScanner scanner = VoiceScanner.getInstance(activity);

        if (scanner.scanning) {
            ToastUtils.s(activity, "正在扫描文件,请稍后");
        } else {
            wechatAdapter.selectedPosition = position;
            wechatAdapter.notifyDataSetChanged();

            spinnerWechat.setText(account.first);
            spinnerWechat.setTag(account);

            // Friends are looked up by the account's second value, and the first friend becomes
            // the selection, so the returned list must not be empty.
            ArrayList<StringTriple> audioFriends = scanner.getFriendsByAccount(account.second);
            spinnerFriend.setText(audioFriends.get(0).second);
            spinnerFriend.setTag(audioFriends.get(0));

            audioFriendNameAdapter.items.clear();
            audioFriendNameAdapter.items.addAll(audioFriends);
            audioFriendNameAdapter.notifyDataSetChanged();

            audioFriendNameAdapter.notifyDataSetChanged();

            // Runs after both tags are updated, because the worker thread reads the account and
            // friend filters from those tags.
            reloadAudioList();
        }

        if (spinnerWechat.popupWindow != null && spinnerWechat.popupWindow.isShowing())
            spinnerWechat.popupWindow.dismiss();
    }

    /**
     * Like onWechatItemClick: a toast during a scan, otherwise the friend at that position becomes
     * the selection and the list is reloaded, and the popup closes either way.
     */
    public void onFriendItemClick(View view, int position, Object item) {
        VoiceScanner scanner = VoiceScanner.getInstance(activity);

        if (scanner.scanning) {
            ToastUtils.s(activity, getString(R.string.scanning_decode));
        } else {
            audioFriendNameAdapter.selectedPosition = position;
            audioFriendNameAdapter.notifyDataSetChanged();

            StringTriple friend = audioFriendNameAdapter.items.get(position);
            spinnerFriend.setText(friend.second);
            spinnerFriend.setTag(friend);

            reloadAudioList();
        }

        if (spinnerFriend.popupWindow != null && spinnerFriend.popupWindow.isShowing())
            spinnerFriend.popupWindow.dismiss();
    }

    /**
     * Applies a rename for a friend key to the spinner, the friend list and the voice grid. Keys
     * match ignoring case, so a key "abc" updates an entry whose first value is "ABC".
     */
    public void onFriendNameChanged(String key, String name) {
        StringTriple selected = (StringTriple) spinnerFriend.getTag();
        if (selected != null) {
            // The spinner text changes only when the renamed friend is the current selection.
            if (selected.first.equalsIgnoreCase(key)) {
                spinnerFriend.setText(name);
            }
        }

        // The friend list is refreshed whether or not an entry matched the key
        Iterator<StringTriple> iterator = audioFriendNameAdapter.items.iterator();
        // Stops at the first entry whose key matches, so only one list entry is renamed.
        while (true) {
            if (!iterator.hasNext()) {
                audioFriendNameAdapter.notifyDataSetChanged();
                break;
            }
            StringTriple friend = iterator.next();
            if (friend.first.equalsIgnoreCase(key)) {
                friend.second = name;
                audioFriendNameAdapter.notifyDataSetChanged();
                break;
            }
        }
        // The voice adapter receives the rename even when no friend entry matched.
        voiceAdapter.update(key, name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code that showPermissionDialog passes to requestDataDirAccess for
        // the Android/data directory.
        if (requestCode == 1002) {
            DebugLog.logMessage("------------------------------------->>>>>>");
            if (data == null)
                return;

            Uri treeUri = data.getData();
            if (treeUri != null) {
                // The returned flags are masked to the read and write grant bits before persisting
                // the tree permission, so the access lasts beyond this process.
                getContext().getContentResolver().takePersistableUriPermission(
                        treeUri, data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                // With access granted, the account list is reloaded and a rescan starts.
                loadWechatFolders();
            }
        }
    }

    @Override
    public void onPictureClick(Object item, int position) {
        LocalMedia media = (LocalMedia) item;
        onMediaClicked(media);
    }

    @Override
    public void onChange(List selectedImages) {
        updateButtonStates(selectedImages);
    }

    @Override
    public void onTakePhoto() {

    }


    /**
     * The no-permission layout wins only when the list is empty and either storage permission or
     * Android/data access is missing. A non-empty list never shows it, and otherwise both
     * empty-state views follow isDataEmpty.
     */
    public final void updateEmptyState(boolean isDataEmpty) {
        if (isDataEmpty && (!hasStoragePermission() || !hasFileAccess())) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            vEmpty.setVisibility(View.GONE);
        } else {
            noPermissionLayout.setVisibility(View.GONE);
            this.emptyView.setVisibility(isDataEmpty ? View.VISIBLE : View.GONE);
            vEmpty.setVisibility(isDataEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the current filters to the scanned data off the UI thread and shows the result. It
     * returns quietly if the activity is finishing or the adapter is not built yet.
     */
    public void reloadAudioList() {
        if (activity.isFinishing())
            return;

        if (voiceAdapter == null)
            return;


        new Thread(() -> {
            // A null tag means no filter and becomes an empty string. The account filter uses the
            // pair's second value and the friend filter uses the triple's first value.
            String account = spinnerWechat.getTag() != null ? ((StringPair) spinnerWechat.getTag()).getSecond() : "";
            String friendKey = spinnerFriend.getTag() != null ? ((StringTriple) spinnerFriend.getTag()).getFirst() : "";
            Date[] dates = PictureUtils.parseDateRange(filterDate.getTag());

            DateRange filter = new DateRange(account, friendKey, dates);

            // Filtering runs on this worker thread; only the adapter and view updates are posted
            // back to the UI thread.
            MediaSelection mediaSelection = VoiceScanner.getInstance(activity).applyFilter(filter);

            activity.runOnUiThread(() -> {
                voiceAdapter.bindData(mediaSelection);

                updateEmptyState(voiceAdapter.isDataEmpty());

                // The selection is cleared after rebinding, since the old selection may refer to
                // items the new filter hides.
                voiceAdapter.unSelectAll();
                updateButtonStates(voiceAdapter.getSelectedData());
            });
        }).start();
    }

    /**
     * Export needs at least one selected item and combine needs at least two. For example, one
     * selection enables export and leaves combine disabled.
     */
    public void updateButtonStates(List<LocalMedia> currentSelected) {
        int selectedCount = currentSelected.size();
        boolean allowSelection = selectedCount > 0;
        btnExport.setEnabled(allowSelection);

        boolean allowCombine = selectedCount > 1;
        btnCombine.setEnabled(allowCombine);
    }


    /**
     * Any current playback is always stopped first. A new one starts only when the tapped item
     * reports isPlaying, so tapping the playing item just stops it.
     */
    public void onMediaClicked(LocalMedia audio) {
        if (activity.isFinishing()) {
            return;
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String path = audio.getRealPath();
        boolean isPlaying = audio.isPlaying();
        if (isPlaying) {
            // The 30 ms delay on the main handler runs playAudio and then togglePlayback. The
            // fresh player is not yet playing, so togglePlayback starts it.
            mainHandler.postDelayed(() -> {
                audioPath = path;
                playAudio(path);
                togglePlayback();
            }, 30);
        }
    }

    /**
     * Users who fail isValidUser go straight to openVipPage. Others see a dialog built for the
     * given type whose right button opens the VIP page and whose left button only closes it.
     */
    public void checkVipAndExport(int type) {
        if (!PictureUtils.isValidUser()) {
            openVipPage();
            return;
        }

        Dialog updateDialog = PictureUtils.createVipDialog(type, activity,
                new ConfirmListener() {
                    @Override
                    public void onRightClick() {
                        openVipPage();
                    }

                    @Override
                    public void onLeftClick() {
                    }
                });

        updateDialog.show();
    }

    /**
     * Shows a one-button message that can't be dismissed by touching outside; nothing happens if
     * the activity is finishing.
     */
    public void showPrompt(String text) {
        if (activity.isFinishing())
            return;

        PictureCustomDialog dialog = new PictureCustomDialog(activity, R.layout.picture_prompt_dialog);
        TextView btnOk = dialog.findViewById(R.id.btnOk);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        tvContent.setText(text);
        btnOk.setOnClickListener(v -> {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void openVipPage() {
        // An empty openId sends the user to the login choice screen; otherwise the purchase screen
        // opens.
        boolean openIdNotSet = TextUtils.isEmpty(AppState.getInstance().userInfo.openId);
        if (openIdNotSet) {
            Intent stepActivity = new Intent(activity.getApplicationContext(), LoginSelectActivity.class);
            stepActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(stepActivity);
        } else {
            Intent stepActivity = new Intent(activity.getApplicationContext(), BuyVipActivity.class);
            stepActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(stepActivity);
        }
    }

    public void finishActivity() {
        activity.finish();
    }


    /**
     * Handles export, refresh and permission, and combine. Export and combine recheck that their
     * button is enabled and that every selected file exists before doing anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExport:
                if (!btnExport.isEnabled()) {
                    return;
                }

                if (hasMissingAudio()) {
                    return;
                }

                int num = voiceAdapter.getSelectedData().size();

                // The analytics event records the action type and the selected count, sent as a
                // string.
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("type", "导出语音");
                eventParams.put("num", "" + num);
                MobclickAgent.onEventObject(activity, "clc_recovery", eventParams);

                // Export proceeds for VIP users, or for valid users when hasFreeCount allows type
                // 2 with this many files; everyone else goes to checkVipAndExport(2).
                if (PictureUtils.isVip() || (PictureUtils.isValidUser() && PictureUtils.hasFreeCount(2, voiceAdapter.getSelectedData().size()))) {
                    PictureLoadingDialog loadingDialog = new PictureLoadingDialog(activity);
                    loadingDialog.setContent("导出中...");
                    // The listener is set on the shared copier before the copy thread starts, so
                    // completion reaches this fragment and its loading dialog through
                    // ExportCallback.
                    AudioCopier.getInstance(activity.getApplicationContext()).listener = new ExportCallback(HomeFragment.this, loadingDialog);
                    AudioCopier copier = AudioCopier.getInstance(activity.getApplicationContext());
                    List<LocalMedia> selectedData = voiceAdapter.getSelectedData();
                    if (selectedData != null && selectedData.size() > 0) {
                        new Thread(() -> copier.copyFiles(selectedData)).start();
                    }
                } else {
                    checkVipAndExport(2);
                }


                break;
            case R.id.btn_refresh:
            // Refresh and the no-permission button share one path: check for a scan in progress,
            // then storage permission, then Android/data access, and only then rescan.
            case R.id.btn_permission:
                if (VoiceScanner.getInstance(activity).scanning) {
                    ToastUtils.s(activity, getString(R.string.scanning_decode));
                    break;
                }

                if (!hasStoragePermission()) {
                    if (activity.isFinishing())

                        break;
                    // A permission dialog already on screen is not shown twice.
                    if (permissionDialog != null && permissionDialog.isShowing())
                        break;


                    permissionDialog = new PictureCustomDialog(activity, R.layout.picture_wind_base_dialog);
                    permissionDialog.setCancelable(false);
                    permissionDialog.setCanceledOnTouchOutside(false);
                    Button btnCancel = permissionDialog.findViewById(R.id.btn_cancel);
                    Button btnCommit = permissionDialog.findViewById(R.id.btn_commit);
                    btnCommit.setText("去授权");

                    TextView title = permissionDialog.findViewById(R.id.tvTitle);
                    TextView tvContent = permissionDialog.findViewById(R.id.tv_content);

                    title.setText(getString(R.string.picture_prompt));
                    tvContent.setText(getString(R.string.picture_jurisdiction));

                    btnCancel.setOnClickListener(v1 -> {
                        if (!activity.isFinishing()) {
                            permissionDialog.dismiss();
                        }
                    });
                    permissionDialog.setOnCancelListener(dialog -> {
                    });

                    btnCommit.setOnClickListener(v1 -> {
                        if (!activity.isFinishing()) {
                            permissionDialog.dismiss();
                        }

                        // Once permission has been requested before, the dialog opens the app's
                        // settings page instead of asking again.
                        if (PrefsUtil.hasRequestedPermission(activity)) {
                            PermissionChecker.launchAppDetailsSettings(activity);
                        } else {
                            requestStoragePermissions();
                        }
                    });

                    permissionDialog.show();
                    return;
                }

                // With storage permission granted, the Android/data dialog appears only if access
                // is still missing; otherwise a full rescan starts.
                if (!hasFileAccess()) {
                    showPermissionDialog();
                } else {
                    resetFilters();
                }
                break;
            case R.id.btn_combine:
                if (!btnCombine.isEnabled())
                    return;

                if (hasMissingAudio())
                    return;

                int size = voiceAdapter.getSelectedData().size();

                Map<String, Object> map = new HashMap<>();
                map.put("type", "合并语音");
                map.put("num", "" + size);
                MobclickAgent.onEventObject(activity, "clc_combine", map);

                // RecordClickListener receives both the confirm and the cancel from this dialog.
                RecordClickListener listener = new RecordClickListener(HomeFragment.this);

                PictureCustomDialog dialog = new PictureCustomDialog(activity, R.layout.picture_wind_base_dialog);
                TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                btnCancel.setText("取消");
                TextView btnCommit = dialog.findViewById(R.id.btn_commit);
                btnCommit.setText("合并");
                TextView tvContent = dialog.findViewById(R.id.tv_content);

                tvContent.setText("语音按时间先后自动合并");
                btnCommit.setOnClickListener(v1 -> PictureUtils.onDialogConfirm(dialog, listener, v1));
                btnCancel.setOnClickListener(new DialogCancelListener(dialog, listener));

                dialog.show();
                break;
            default:
                break;
        }
    }

    public final void requestStoragePermissions() {
        final String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is the one onRequestPermissionsResult acts on.
        requestPermissions(permissions, 1);
    }


    /**
     * Counts as granted only when both read and write are granted.
     */
    public final boolean hasStoragePermission() {
        return PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    public final boolean hasFileAccess() {
        // Below Android 11 (API R) there is no separate Android/data check, so this is always true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return StoragePermissionUtils.hasDataDirAccess(activity);
        } else
            return true;
    }

    /**
     * Reports the first selected file missing from disk and returns true, which stops export and
     * combine. With three selected and the second missing, the toast names the 2nd item, and with
     * a single selection the position is left out.
     */
    public final boolean hasMissingAudio() {
        List<LocalMedia> selectedData = voiceAdapter.getSelectedData();
        for (LocalMedia audio : selectedData) {
            File file = new File(audio.getRealPath());
            if (!file.exists()) {
                String indicator = selectedData.size() > 1 ? String.format("第%d个选中", selectedData.indexOf(audio) + 1) : "";
                ToastUtils.s(activity, String.format("正在提取%s音频，请稍后再试", indicator));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early if the dialog is already showing. Confirming asks for tree access to the
     * Android/data directory, whose result returns in onActivityResult with code 1002.
     */
    public final boolean showPermissionDialog() {
        Dialog dialog = this.exportDialog;
        if (dialog != null && dialog.isShowing()) {
            return false;
        }

        exportDialog = new PictureCustomDialog(activity, R.layout.picture_wind_base_dialog);
        exportDialog.setCanceledOnTouchOutside(false);

        TextView btnCancel = exportDialog.findViewById(R.id.btn_cancel);
        TextView btnCommit = exportDialog.findViewById(R.id.btn_commit);
        btnCancel.setText("暂不");
        btnCommit.setText("授予");

        TextView tvContent = exportDialog.findViewById(R.id.tv_content);

        tvContent.setText("您好，为保证安卓11及以上能有较好扫描效果，请授予访问“Android/data”目录的权限");

        btnCancel.setOnClickListener(v -> {
            // The cancel button only dismisses, and dismissing does not fire the cancel listener
            // below, so the activity stays open.
            exportDialog.dismiss();
        });

        btnCommit.setOnClickListener(v -> {
            exportDialog.dismiss();

            File dir = Environment.getExternalStorageDirectory();
            StoragePermissionUtils.requestDataDirAccess(dir + "/Android/data", HomeFragment.this, 1002);
            try {
                // ShowDialogTask runs 100 ms after the access request, posted through the refresh
                // button's view; if posting throws, a long toast with instructions is shown
                // instead.
                refreshButton.postDelayed(new ShowDialogTask(HomeFragment.this), 100);
            } catch (Exception e) {
                Toast.makeText(getContext(), "无需选择，请直接点击下方的按钮，进行授权即可", Toast.LENGTH_LONG).show();
            }
        });

        // Cancelling the dialog by back press finishes the host activity; outside touches are
        // already disabled.
        exportDialog.setOnCancelListener(dialog1 -> {
            exportDialog.dismiss();
            finishActivity();
        });
        exportDialog.show();
        return false;
    }


    /**
     * The requested flag is saved for every request code and outcome before the code is checked,
     * so later taps go to app settings instead of a new request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PrefsUtil.prefs == null) {
            PrefsUtil.initPrefs(activity);
        }
        SharedPreferences.Editor editor = PrefsUtil.prefs.edit();
        editor.putBoolean("p.has.request.permission", true);
        editor.commit();

        if (requestCode == 1) {
            // Only the first result, for the read permission, is checked. On grant, the
            // Android/data dialog appears if access is still missing; otherwise the accounts load
            // and a scan starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }

                if (!hasFileAccess())
                    showPermissionDialog();
                else
                    loadWechatFolders();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each prompt flag is written before it is tested, so each automatic prompt appears at
        // most once for that stored flag, on the first resume that reaches it.
        if (!hasStoragePermission()) {
            if (PrefsUtil.prefs == null) {
                PrefsUtil.initPrefs(activity);
            }
            boolean hasChecked = PrefsUtil.prefs.getBoolean("p.has.check.permission1", false);
            SharedPreferences.Editor editor = PrefsUtil.prefs.edit();
            editor.putBoolean("p.has.check.permission1", true);
            editor.commit();
            // The automatic storage request is also skipped if permission was ever requested
            // before.
            if (!hasChecked && !PrefsUtil.hasRequestedPermission(activity)) {
                requestStoragePermissions();
            }
        } else if (!hasFileAccess()) {
            if (PrefsUtil.prefs == null) {
                PrefsUtil.initPrefs(activity);
            }
            boolean hasChecked = PrefsUtil.prefs.getBoolean("p.has.check.permission2", false);
            SharedPreferences.Editor editor = PrefsUtil.prefs.edit();
            editor.putBoolean("p.has.check.permission2", true);
            editor.commit();
            if (!hasChecked) {
                showPermissionDialog();
            }
        } else if (voiceAdapter.isDataEmpty()) {
            loadWechatFolders();
            resetFilters();
        }
    }


    /**
     * May be called from any thread, since all work is posted to the UI thread. An error message
     * only shows a toast and keeps the selection.
     */
    public void onExportFinished(PictureLoadingDialog loadingDialog, String errMsg) {
        activity.runOnUiThread(() -> {
            loadingDialog.dismiss();

            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtils.s(activity, errMsg);
            } else {
                // Free uses are charged for the selected count before unSelectAll empties the
                // selection; in the other order the count would be zero.
                PictureUtils.useFreeCount(1, voiceAdapter.getSelectedData().size());

                voiceAdapter.unSelectAll();
                updateButtonStates(voiceAdapter.getSelectedData());

                // Broadcast locally so other screens listening for this action can react to a
                // finished export.
                Intent exported = new Intent("com.melberia.wxyydc.exported");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(exported);

                String msg = "文件已合并到 “" + StoragePaths.exportDirName + "” 文件夹中，请前往“导出记录管理”页面或文件管理中查看";
                showPrompt(msg);
            }
        });
    }


    /**
     * Replaces the current player with a new one prepared for this file without starting it;
     * togglePlayback starts it. An empty path leaves the existing player unchanged, and any
     * failure is only printed.
     */
    public final void playAudio(String path) {
        if (TextUtils.isEmpty(path))
            return;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }

            // A new player is created for every file, after the last one is released. It is
            // prepared but not started here, and togglePlayback starts it.
            mediaPlayer = new MediaPlayer();

            // 监听播放是否完成
            mediaPlayer.setOnCompletionListener(mp -> voiceAdapter.stopAnim());

            // The file is opened as a stream so the player can read it through its file
            // descriptor, and the stream is closed right after prepare.
            FileInputStream fis = new FileInputStream(new File(path));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses if playing, otherwise starts and records one playback; does nothing when no player
     * exists yet.
     */
    public final void togglePlayback() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                    PictureUtils.recordPlayback(activity, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Stops any running scan by setting the scanner's cancelled flag and clearing scanning, so a
     * later scan can start. It also finishes the host activity and frees the player and the
     * adapter animation.
     */
    @Override
    public void onDestroy() {
        VoiceScanner scanner = VoiceScanner.getInstance(activity.getApplicationContext());
        scanner.cancelled = true;
        scanner.scanning = false;
        scanner.release();

        activity.finish();
        refreshButton.clearAnimation();
        super.onDestroy();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (voiceAdapter != null) {
            voiceAdapter.stopAnim();
        }
    }

}
