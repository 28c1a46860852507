/*
 * Holds selected and pending positions, a total count, folders and media items, plus a comparator
 * for date-keyed map entries.
 */
package app.audio;

import com.luck.picture.lib.entity.LocalMedia;

import app.audio.folder.MediaFolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MediaSelection {

    public List<Integer> selectedPositions = new ArrayList<>();
    public List<Integer> pendingPositions = new ArrayList<>();
    public int totalCount;
    public List<MediaFolder> folders = new ArrayList<>();
    public List<LocalMedia> media = new ArrayList<>();

    /**
     * Keys must be Long millisecond values; the order puts newer keys first, so of keys 1000 and
     * 2000 the 2000 entry comes ahead.
     */
    public static int compareByDateKey(Map.Entry o1, Map.Entry o2) {
        Date d1 = new Date((long) o1.getKey());
        Date d2 = new Date((long) o2.getKey());
        return d2.compareTo(d1);
    }

}
