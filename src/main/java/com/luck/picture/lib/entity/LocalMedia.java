package com.luck.picture.lib.entity;

import java.io.File;

/**
 * One voice file of the lists: a WeChat voice (amr, played and exported as its converted mp3) or
 * an exported record (mp3).
 */
public class LocalMedia {
    private long id;
    private long bucketId;
    private String fileName;
    private String path;
    // The file that is played, shared and copied: for an amr voice, its converted mp3.
    private String realPath;
    private String mimeType;
    private long size;
    private long duration;
    private long lastModified;
    // Midnight of the day of lastModified, the key of the day groups.
    private long dateToDay;
    private boolean checked;
    private boolean maxSelectEnabledMask;
    // The order number in the selection, from 1.
    private int num;
    // The adapter row this item was last bound to.
    public int position;
    private int posInGroup;
    private int posInMedia;
    private int posInRecycleView;
    private int posInGroupMediaList;
    private int posInTotalMediaList;
    private boolean playing;
    private String weChat;
    private String friendKey;
    private String friendName;
    // Whether path is a document-tree content uri rather than a file path.
    private boolean documentUri;
    private String amr2mp3Id;

    /**
     * The bytes an export or merge of this item needs: the length of the real file, or the
     * scanned size while that file is not there yet.
     */
    public long getRecNeedSpace() {
        File file = new File(realPath);
        return file.exists() ? file.length() : size;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getDateToDay() {
        return dateToDay;
    }

    public void setDateToDay(long dateToDay) {
        this.dateToDay = dateToDay;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setMaxSelectEnabledMask(boolean maxSelectEnabledMask) {
        this.maxSelectEnabledMask = maxSelectEnabledMask;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPosInGroup(int posInGroup) {
        this.posInGroup = posInGroup;
    }

    public void setPosInMedia(int posInMedia) {
        this.posInMedia = posInMedia;
    }

    public void setPosInRecycleView(int posInRecycleView) {
        this.posInRecycleView = posInRecycleView;
    }

    public void setPosInGroupMediaList(int posInGroupMediaList) {
        this.posInGroupMediaList = posInGroupMediaList;
    }

    public void setPosInTotalMediaList(int posInTotalMediaList) {
        this.posInTotalMediaList = posInTotalMediaList;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getFriendKey() {
        return friendKey;
    }

    public void setFriendKey(String friendKey) {
        this.friendKey = friendKey;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setDocumentUri(boolean documentUri) {
        this.documentUri = documentUri;
    }

    public String getAmr2mp3Id() {
        return amr2mp3Id;
    }

    public void setAmr2mp3Id(String amr2mp3Id) {
        this.amr2mp3Id = amr2mp3Id;
    }
}
