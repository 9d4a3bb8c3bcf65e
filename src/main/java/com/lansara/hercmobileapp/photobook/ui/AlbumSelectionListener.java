/*
 * Single-method callback that is handed an Album through onAlbumSelected.
 */
package com.lansara.hercmobileapp.photobook.ui;

import com.lansara.hercmobileapp.photobook.model.Album;

public interface AlbumSelectionListener {
    void onAlbumSelected(Album album);
}
