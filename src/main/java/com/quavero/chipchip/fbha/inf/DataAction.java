/*
 * Contract for a user's favourites: setting and validating the user, reading all favourites, those
 * matching a query or those following a given one, bookmarking by timestamp and conversation, and
 * adding, removing, updating or clearing entries. Each data call receives a Context from the
 * caller.
 */
package com.quavero.chipchip.fbha.inf;

import android.content.Context;

import com.quavero.chipchip.fbha.Favourite;

import java.util.ArrayList;

public interface DataAction {
    void setUserId(String userId);
    boolean isValidatedUser();

    ArrayList<Favourite> getFavorites(Context context);

    ArrayList<Favourite> getFavoritesByQuery(Context context, String query);

    ArrayList<Favourite> getFavoritesFollowBy(Context context, Favourite currentFavourite);

    boolean isBookmarked(Context context, String timeStamp, String conversationId);

    Favourite bookmarkItem(Context context, String timeStamp, String conversationId, String name, String[] contents, String description, String[] timeStamps, String[] thumbnails);

    boolean checkBookmarkPossibility(Context context);

    void addFavorite(Context context, Favourite favorite);

    void removeFavorite(Context context, Favourite favourite);

    void clear(Context context);

    void updateFavourite(Context context, Favourite currentFav);

    String getUserId();
}
