/*
 * Callbacks raised with the selected favourite, either to edit it or to view its content.
 */
package com.quavero.chipchip.fbha.inf;

import com.quavero.chipchip.fbha.Favourite;

/**
 * Callback on favourite fragment
 */
public interface OnFavouriteListener {
    void onEditFavourite(Favourite currentFavourite);

    void onViewFavouriteContent(Favourite currentFavourite);
}
