package com.luck.picture.lib.observable;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the preview selection for the life of the process, so a recreated page can restore it.
 */
public class ImagesObservable {
    private static ImagesObservable instance;

    private final List<LocalMedia> previewSelectData = new ArrayList<>();

    public static synchronized ImagesObservable getInstance() {
        if (instance == null) {
            instance = new ImagesObservable();
        }
        return instance;
    }

    public List<LocalMedia> readPreviewSelectData() {
        return previewSelectData;
    }
}
