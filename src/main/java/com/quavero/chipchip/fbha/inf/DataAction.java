package com.quavero.chipchip.fbha.inf;

import android.content.Context;

import com.quavero.chipchip.fbha.Favourite;

import java.util.ArrayList;

/**
 * Favourite and bookmark operations, most taking a Context. The user id is stored and read through
 * setUserId and getUserId.
 */
public interface DataAction {
    void setUserId(String userId);
    boolean isValidatedUser();

    ArrayList<Favourite> getFavorites(Context context);

    ArrayList<Favourite> getFavoritesByQuery(Context context, String query);

    ArrayList<Favourite> getFavoritesFollowBy(Context context, Favourite currentFavourite);

    boolean isBookmarked(Context context, String key, String mid);

    Favourite bookmarkItem(Context context, String md5, String title, String content, String[] tags, String snippet, String[] highlights, String[] hashs);

    boolean checkBookmarkPossibility(Context context);

    void addFavorite(Context context, Favourite favorite);

    void removeFavorite(Context context, Favourite favourite);

    void clear(Context context);

    void updateFavourite(Context context, Favourite currentFav);

    String getUserId();
}
