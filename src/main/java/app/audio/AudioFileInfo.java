/*
 * Describes one audio entry, found either through a content Uri with caller-supplied name, time
 * and size, or through a File whose name, size and modification time are read from disk; tag is
 * passed through unchanged.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.io.File;

public class AudioFileInfo {

    public File file;

    // 文件名
    public String name;
    // 文件修改时间
    public long lastModified;
    // 大小
    public long length;
    /**
     * Neither constructor sets amr2mp3Id or mp3Path, so both start null.
     */
    public String amr2mp3Id;
    public Boolean isDocument;

    public Uri uri;
    public String mp3Path;

    public String tag;

    @SuppressLint("RestrictedApi")
    public AudioFileInfo(Uri uri, String name, long lastModified, long length, String tag) {
        this.uri = uri;
        this.name = name;

        this.lastModified = lastModified;
        this.length = length;

        // Uri-based entries are document-tree entries, file-based ones are not.
        this.isDocument = true;
        this.tag = tag;
    }

    @SuppressLint("RestrictedApi")
    public AudioFileInfo(File file, String tag) {
        // For File entries uri stays null, and for Uri entries file stays null.
        this.file = file;
        this.name = file.getName();

        this.length = file.length();
        this.lastModified = file.lastModified();

        this.isDocument = false;
        this.tag = tag;
    }

}
