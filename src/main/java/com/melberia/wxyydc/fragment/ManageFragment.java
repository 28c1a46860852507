/*
 * A fragment that lists exported audio records in a single-column RecyclerView and plays them
 * through a single MediaPlayer with a seek bar, time labels and a play/pause button. onCreateView
 * wires the views and starts a scan through the AudioScanner singleton on a new thread; its
 * callback fills the adapter and, once the scan completes with nothing selected, prepares the
 * adapter's default path. A local broadcast with action com.melberia.wxyydc.exported triggers a
 * rescan while the view exists. Taps on rows go through playMedia, which switches files, pauses or
 * resumes, while progressUpdater refreshes the position on the main-thread handler. currentPath
 * links the player to the adapter's playing marker.
 */
package com.melberia.wxyydc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import common.util.PictureUtils;

import com.melberia.wxyydc.R;
import com.luck.picture.lib.adapter.VoiceRecordAdapter;
import com.luck.picture.lib.dialog.PictureLoadingDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnPhotoSelectChangedListener;
import com.luck.picture.lib.observable.ImagesObservable;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.widget.RecyclerPreloadView;

import app.audio.AudioScanner;
import app.audio.BaseScanner;
import app.audio.callback.ExportCallback;
import app.model.AppState;
import app.model.LocalMediaList;
import app.ui2.FullSpanLookup;
import app.ui2.SeekBarListener;
import app.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * 导出文件管理
 */
public class ManageFragment extends Fragment implements View.OnClickListener, OnPhotoSelectChangedListener {
    
    public String title;
    public TextView titleView;
    public View emptyStateView;
    public TextView emptyView;
    public TextView fileNameView;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public TextView playPauseButton;
    public TextView scanStateView;
    
    public RecyclerPreloadView recyclerView;
    
    public SeekBar seekBar;
    public LinearLayout playLayout;
    
    public int visibility = 0;
    
    
    public PictureLoadingDialog loadingDialog;
    
    public MediaPlayer mediaPlayer;
    /**
     * Path loaded in the player; empty means nothing is selected, and only then does a finished
     * scan pick a default.
     */
    public String currentPath;
    /**
     * Main-looper handler that runs the delayed work in playMedia and the repeating
     * progressUpdater.
     */
    public Handler handler;
    public BroadcastReceiver exportedReceiver;
    
    public VoiceRecordAdapter adapter;
    public AppCompatActivity activity;
    
    public static ManageFragment newInstance() {
        Bundle args = new Bundle();
        ManageFragment fragment = new ManageFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage, container, false);
        
        // The host must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        activity = (AppCompatActivity) getActivity();
        
        title = "导出记录管理";
        visibility = View.GONE;
        
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        
        rootView.findViewById(R.id.container);
        playLayout = rootView.findViewById(R.id.llPlay);
        titleView = rootView.findViewById(R.id.picture_title);
        
        
        recyclerView = rootView.findViewById(R.id.picture_recycler);
        RelativeLayout mRlBottom = rootView.findViewById(R.id.rl_bottom);
        emptyView  = rootView.findViewById(R.id.tvEmpty);
        emptyStateView = rootView.findViewById(R.id.vEmpty);
        
        if (AppState.getInstance().configInfo.xsmf) {
            AppState.isShmsEnabled();
        }
        
        titleView.setText(title);
        titleView.setTag(R.id.view_tag, -1);
        
        //不走item动画
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(null);
        }
        // The adapter gets updateEmptyState as its callback, passing whether any record is
        // present.
        adapter = new VoiceRecordAdapter(activity, this::updateEmptyState);
        adapter.setOnPhotoSelectChangedListener(this);
        recyclerView.setAdapter(adapter);
        // One span per row gives a plain vertical list; the span sizes come from FullSpanLookup.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        gridLayoutManager.setSpanSizeLookup(new FullSpanLookup(this));
        recyclerView.setLayoutManager(gridLayoutManager);
        
        scanStateView = rootView.findViewById(R.id.tv_scan_state);
        scanMedia();
        
        fileNameView = rootView.findViewById(R.id.tvFileName);
        currentTimeView = rootView.findViewById(R.id.mTvMusicTime);
        seekBar = rootView.findViewById(R.id.musicSeekBar);
        totalTimeView = rootView.findViewById(R.id.mTvMusicTotal);
        playPauseButton = rootView.findViewById(R.id.mTvPlayPause);
        
        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        
        // After re-creation, the preview selection is restored from ImagesObservable.
        if (savedInstanceState != null) {
            ImagesObservable.getInstance().readPreviewSelectData();
        }
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melberia.wxyydc.exported");
        // Each exported broadcast triggers a rescan, until onDestroyView unregisters the receiver.
        exportedReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                scanMedia();
            }
        };
        // Registered per view; onDestroyView unregisters it, so rescans from broadcasts stop when
        // the view goes.
        LocalBroadcastManager.getInstance(activity).registerReceiver(exportedReceiver, intentFilter);
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(exportedReceiver);
        super.onDestroyView();
    }
    
    /**
     * With no records the player is released and currentPath cleared, so the next completed scan
     * prepares the default path again.
     */
    public void updateEmptyState(boolean hasRecords) {
        if (hasRecords) {
            playLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.GONE);
        } else {
            releasePlayer();//auto stop and release
            
            playLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.VISIBLE);
            currentPath = "";
        }
    }
    
    /**
     * Shows the loading dialog, dismissing it first if it is already up, then starts a scan only
     * if none is running; during a running scan the new callback is built but not used.
     */
    public void scanMedia() {
        try {
            if (!activity.isFinishing()) {
                if (loadingDialog == null) {
                    loadingDialog = new PictureLoadingDialog(activity);
                }
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
        
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            
        
        if (!activity.isFinishing()) {
            AudioScanner audioScanner = AudioScanner.getInstance(activity);
            ExportCallback callback = new ExportCallback() {
                @Override
                public void onStart() {
                    scanStateView.setText(getString(R.string.scaning, 0));
        
                }
                
                @Override
                public void onItem(Object result) {
                    // Scan results arrive as LocalMediaList and replace the adapter's data through
                    // bindData.
                    LocalMediaList data = (LocalMediaList) result;
                    
                    if (!activity.isFinishing()) {
                        try {
                            if (!activity.isFinishing()) {
                                // The first result closes the loading dialog; if that throws, the
                                // reference is dropped so the next scanMedia creates a new dialog.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            loadingDialog = null;
                            e.printStackTrace();
                        }
                        if(adapter != null) {
                            adapter.bindData(data);
                        }
                    }
                }
                
                @Override
                public void onProgress(int progress) {
                    scanStateView.setText(getString(R.string.scaning, progress));
        
                }
    
                @Override
                public void onComplete() {
    
                    // The default file is only prepared, not started, so it shows as ready with
                    // its name and duration.
                    if (TextUtils.isEmpty(currentPath)) {
                        currentPath = adapter.getDefaultPath();
                        preparePlayer(currentPath);
                    }
                    
                    scanStateView.setText(getString(R.string.scaned));
                }
            };
            
            // running and callback are set before the thread starts, so a second call sees running
            // and does not start a parallel scan, and onDestroy can finish this callback.
            if (!audioScanner.running) {
                audioScanner.callback = callback;
                audioScanner.running = true;
                
                new Thread(() -> audioScanner.scan(callback)).start();
            }
            
        }
    }
    
    @Override
    public void onChange(List list) {
    
    }
    
    /**
     * The decision runs 30 ms later on the main handler. If another file is playing, it is
     * released and the new one is prepared and started; if the same file is playing, it pauses; if
     * nothing is playing, a different file is prepared first and then started, while the same file
     * resumes from its paused position.
     */
    public void playMedia(LocalMedia media) {
        if (activity.isFinishing()) {//close
            return;
        }
        
        String path = media.getRealPath();
        
        if (handler != null) {
            handler.postDelayed(() -> {
                boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
                // Paths are compared without regard to case, so "A.mp3" and "a.mp3" count as one
                // file.
                boolean differentFile = !path.equalsIgnoreCase(currentPath);
                if (isPlaying) {
                    if (differentFile) {
                        //停止当前播放
                        releasePlayer();
                        
                        //播放新的文件
                        currentPath = path;
                        preparePlayer(path);
                        
                        togglePlayback();
                    } else {
                        //暂停播放
                        pausePlayback();
                    }
                } else { //当前没有播放
                    // currentPath is set before preparePlayer, so updatePlayButton marks the right
                    // row.
                    currentPath = path;
                    if (differentFile) {
                        preparePlayer(path);
                    }
            
                    togglePlayback();
                }
        
            }, 30);
        }
    }
    
    @Override
    public void onTakePhoto() {
    }
    
    @Override
    public void onPictureClick(Object media, int position) {
        playMedia((LocalMedia) media);
    }
    
    /**
     * Empty paths are ignored. Each call creates a new MediaPlayer, after the previous one is
     * stopped and released.
     */
    public final void preparePlayer(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // At the end of a track, progress updates stop, the player rewinds to 0 and the labels
            // show position 0 of the full duration, then the button goes back to play.
            mediaPlayer.setOnCompletionListener(mp -> {
                if (handler != null) {
                    handler.removeCallbacks(progressUpdater);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    currentTimeView.setText(DateUtils.formatPlayerTime(mediaPlayer.getCurrentPosition()));
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    seekBar.setMax(mediaPlayer.getDuration());
                    totalTimeView.setText(DateUtils.formatPlayerTime(mediaPlayer.getDuration()));
                }
                updatePlayButton();
            });
            File file = new File(path);
            if (file.exists()) {
                // Every ".mp3" in the name is removed for display, so "talk.mp3" shows as "talk".
                fileNameView.setText(file.getName().replace(".mp3", ""));
            }
            // A missing or unreadable file throws here; the exception is printed and the new
            // player is left unprepared.
            FileInputStream fis = new FileInputStream(file);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fis.getFD());
            // prepare is synchronous and blocks the calling thread until the file is ready; the
            // stream is closed only after it returns.
            mediaPlayer.prepare();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The seek bar is set to the current position and duration first, then playback is paused or
     * started; each start records one playback with PictureUtils.recordPlayback, and
     * progressUpdater is posted after the toggle.
     */
    public final void togglePlayback() {
        if (mediaPlayer != null) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            seekBar.setMax(mediaPlayer.getDuration());
        }
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                    PictureUtils.recordPlayback(activity, 1);
                }
                updatePlayButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.post(progressUpdater);
        }
    }
    
    public void pausePlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                updatePlayButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Shows the pause icon while playing and the play icon otherwise, and tells the adapter
     * whether the currentPath row is playing.
     */
    public final void updatePlayButton() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playPauseButton.setBackgroundResource(R.drawable.voice_pause);
            if (!TextUtils.isEmpty(currentPath)) {
                adapter.update(currentPath, true);
            }
        } else {
            playPauseButton.setBackgroundResource(R.drawable.voice_play);
            if (!TextUtils.isEmpty(currentPath)) {
                adapter.update(currentPath, false);
            }
        }
    }
    
    /**
     * Refreshes the labels and seek bar and posts itself again 200 ms later as long as mediaPlayer
     * is not null; releasePlayer and the completion listener remove it from the handler.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    currentTimeView.setText(DateUtils.formatPlayerTime(mediaPlayer.getCurrentPosition()));
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    seekBar.setMax(mediaPlayer.getDuration());
                    totalTimeView.setText(DateUtils.formatPlayerTime(mediaPlayer.getDuration()));
    
                    if(handler != null) {
                        handler.postDelayed(progressUpdater, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Stops, resets and releases the player, then clears the reference so preparePlayer makes a
     * new one; if any step throws, the later steps are skipped.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.seekTo(0);
                mediaPlayer.release();
                mediaPlayer = null;
                if (handler != null) {
                    handler.removeCallbacks(progressUpdater);
                }
                updatePlayButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override public void onResume() {
        super.onResume();
    }
    
    /**
     * Only the play/pause button is handled; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mTvPlayPause) {
            togglePlayback();
        }
    }
    
    /**
     * If a scan is running, the loading indicator is hidden and the scanner is marked stopped and
     * not running, then its saved callback is finished on the scanner's executor.
     */
    @Override
    public void onDestroy() {
    
        AudioScanner audioScanner = AudioScanner.getInstance(activity.getApplicationContext());
        if(audioScanner.running) {
            DebugLog.hideLoading();
            ExportCallback callback = audioScanner.callback;
            // The stopped flag is set before the callback is handed to callFinish on the executor,
            // so the scan can stop early.
            audioScanner.stopped = true;
            audioScanner.running = false;
            BaseScanner.getExecutor().execute(() -> AudioScanner.callFinish(callback));
        }
        
        releasePlayer();
        
        // Destroying this fragment also finishes its host activity.
        activity.finish();
        
        // The dialog is dismissed and dropped so it does not outlive the fragment.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        
        super.onDestroy();
        releasePlayer();
    }
}
