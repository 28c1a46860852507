package com.luck.picture.lib.listener;

import java.util.List;

/**
 * What a list page hears from its adapter: the selection changed, an item was tapped to play.
 */
public interface OnPhotoSelectChangedListener<T> {
    void onTakePhoto();

    void onChange(List<T> data);

    void onPictureClick(T media, int position);
}
