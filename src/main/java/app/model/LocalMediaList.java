/*
 * In-memory list of picked media files that keeps the list in step with the files on disk when
 * entries are deleted or renamed.
 */
package app.model;

import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaList {
    public List<LocalMedia> mediaList = new ArrayList<>();

    /**
     * Compares with the arguments swapped, so sorting orders entries newest first. For m1 at 100
     * and m2 at 200, s1 is 200 and s2 is 100, so 1 is returned and m1 sorts after m2.
     */
    public static int compareByLastModified(LocalMedia m1, LocalMedia m2) {
        long s1 = m2.getLastModified();
        long s2 = m1.getLastModified();
        if (s1 == s2) {
            return 0;
        } else if (s1 > s2) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Paths match case-insensitively. Only the first match is removed, and the loop stops right
     * after the removal, so the iterator is never advanced over a changed list.
     */
    public void removeByPath(String path) {
        for (LocalMedia m : mediaList) {
            if (m.getRealPath().equalsIgnoreCase(path)) {
                File f = new File(path);
                if (f.isFile() && f.exists()) {
                    f.delete();
                }

                mediaList.remove(m);
                break;
            }
        }
    }

    public int size() {
        return mediaList.size();
    }

    /**
     * The new name always gets ".mp3" appended. The entry's names and paths are updated only if
     * the rename on disk succeeds.
     */
    public void renameMedia(String oldPath, String newfileName) {
        for (LocalMedia m : mediaList) {
            if (m.getRealPath().equalsIgnoreCase(oldPath)) {
                newfileName = newfileName + ".mp3";

                // Every occurrence of the old file name in the path is replaced, so "/a/song.mp3"
                // with fileName "song.mp3" and newfileName "tune" becomes "/a/tune.mp3".
                String newPath = m.getRealPath().replace(m.getFileName(), newfileName);

                String realPath = m.getRealPath();
                File file;
                boolean success;
                if (!TextUtils.isEmpty(realPath) && !TextUtils.isEmpty(newPath)
                        && (file = new File(realPath)).exists() && file.isFile()) {
                    success = file.renameTo(new File(newPath));
                } else {
                    success = false;
                }
                if (success) {
                    m.setFileName(newfileName);
                    m.setRealPath(newPath);
                    m.setPath(newPath);
                }
                break;
            }
        }
    }
}
