/*
 * Groups media items under a folder name and a modification time.
 */
package app.audio.folder;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class MediaFolder {
    public List<LocalMedia> items = new ArrayList<>();
    public String name;
    public long lastModified;
}
