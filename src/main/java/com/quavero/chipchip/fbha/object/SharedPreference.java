/*
 * Keeps each user's favourites as one JSON array, encoded with Gson and stored in the
 * Product_Favorite preferences file under the current user id as key. Every change reads the whole
 * list through getFavorites, edits it in memory and writes it back through saveFavorites with a
 * blocking commit. Entries are matched by timestamp and conversation id through Favourite.exist,
 * and the first match wins. Calling setUserId changes which stored list later calls read and
 * write.
 */
package com.quavero.chipchip.fbha.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavero.chipchip.fbha.Favourite;
import com.quavero.chipchip.fbha.inf.DataAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SharedPreference implements DataAction {
	public static final String FAVORITES = "Product_Favorite";
	/**
	 * Preference key for this user's list; getFavorites treats null or empty as having no
	 * favourites.
	 */
	protected String mUserId;

	public SharedPreference(String userId) {
		this.mUserId = userId;
	}

	@Override
	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	@Override
	public String getUserId() {
		return mUserId;
	}

	/**
	 * Replaces the whole stored list for the current user with the given one; commit writes
	 * synchronously before returning.
	 */
	public void saveFavorites(Context context, List<Favourite> favorites) {
		SharedPreferences settings = context.getSharedPreferences(FAVORITES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		Gson gson = new Gson();
		String jsonFavorites = gson.toJson(favorites);

		editor.putString(mUserId, jsonFavorites);

		editor.commit();
	}

	@Override
	public void addFavorite(Context context, Favourite favourite) {
		// No duplicate check here, so an item added twice is stored twice; bookmarkItem looks for
		// an existing match before calling this.
		List<Favourite> favorites = getFavorites(context);
		if (favorites == null)
			favorites = new ArrayList<Favourite>();
		favorites.add(favourite);
		saveFavorites(context, favorites);
	}

	@Override
	public void removeFavorite(Context context, Favourite item) {
		ArrayList<Favourite> favorites = getFavorites(context);
		Favourite oldFavourite = null;
		int idx = 0;
		if (favorites != null) {
			for (Favourite favourite : favorites) {
				if (favourite.exist(item.getTimeStamp(), item.getConversationId())) {
					oldFavourite = favourite;
					oldFavourite.setIsRecentlyAdded(false);
					item.setIsRecentlyAdded(false);
					break;
				}
				idx++;
			}
		}

		if (oldFavourite != null) {
			// By position: favourites kept here all have id 0, and equals compares ids.
			favorites.remove(idx);
			saveFavorites(context, favorites);
		}
	}

	@Override
	public ArrayList<Favourite> getFavorites(Context context) {
		ArrayList<Favourite> favorites = null;
		// Returns null, not an empty list, when there is no user id or nothing is stored yet, so
		// callers check for null.
		if (mUserId != null && mUserId.length() > 0) {
			SharedPreferences settings = context.getSharedPreferences(FAVORITES,
					Context.MODE_PRIVATE);

			if (settings.contains(mUserId)) {
				String jsonFavorites = settings.getString(mUserId, null);
				Gson gson = new Gson();
				Favourite[] favoriteItems = gson.fromJson(jsonFavorites,
						Favourite[].class);

				// Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can
				// add to and remove from.
				List<Favourite> favoritesList = Arrays.asList(favoriteItems);
				favorites = new ArrayList<Favourite>(favoritesList);
			}
		}
		return favorites;
	}

	@Override
	public boolean isBookmarked(Context context, String timestamp, String conversationId) {
		ArrayList<Favourite> favorites = getFavorites(context);
		if (favorites != null) {
			for (Favourite favourite : favorites) {
				if (favourite.exist(timestamp, conversationId)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void clear(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FAVORITES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Clears every key in the file, so the favourites of all user ids are removed, not only
		// the current one.
		editor.clear().commit();
	}

	@Override
	public ArrayList<Favourite> getFavoritesFollowBy(Context context,
			Favourite favourite) {
		return null;
	}

	@Override
	public ArrayList<Favourite> getFavoritesByQuery(Context context,
			String query) {
		return null;
	}

	@Override
	public boolean checkBookmarkPossibility(Context context) {
		return true;
	}

	@Override
	public boolean isValidatedUser() {
		// Requires more than five characters: "abc123" (6) passes, while "abcde" (5), null and
		// empty fail.
		return !TextUtils.isEmpty(mUserId) && mUserId.length() > 5;
	}

	@Override
	public Favourite bookmarkItem(Context context, String timeStamp, String conversationId, String title, String []contents, String description, String[] timeStamps, String[] thumbnails) {
		Favourite latestFavourite = null;

		ArrayList<Favourite> favorites = getFavorites(context);
		if (favorites != null) {
			for (Favourite favourite : favorites) {
				// An existing match is returned as stored, with its recently-added flag cleared,
				// and nothing new is saved.
				if (favourite.exist(timeStamp, conversationId)) {
					latestFavourite = favourite;
					latestFavourite.setIsRecentlyAdded(false);
					return latestFavourite;
				}
			}
		}

		// Contents are joined with line breaks and timestamps with semicolons, so
		// {"10:01","10:05"} becomes "10:01;10:05".
		String content = TextUtils.join("\n", contents);
		String timeStampsText = TextUtils.join(";", timeStamps);
		Favourite recent =  new Favourite(timeStamp, conversationId, mUserId, title, content, description, timeStampsText, thumbnails);
		// Only a newly created entry is marked recently added, which lets callers tell a new
		// bookmark from an existing one.
		recent.setIsRecentlyAdded(true);
		addFavorite(context, recent);

		return recent;
	}

	@Override
	public void updateFavourite(Context context, Favourite updateFavourite) {
		ArrayList<Favourite> favorites = getFavorites(context);
		String timeStamp = updateFavourite.getTimeStamp();
		String conversationId = updateFavourite.getConversationId();

		Favourite oldFavourite = null;
		int idx = 0;
		if (favorites != null) {
			for (Favourite favourite : favorites) {
				if (favourite.exist(timeStamp, conversationId)) {
					oldFavourite = favourite;
					oldFavourite.setIsRecentlyAdded(false);
					break;
				}
				idx++;
			}
		} else {
			// With no stored list, the update is appended to a new one.
			favorites = new ArrayList<Favourite>();
		}

		if (oldFavourite != null) {
			// Inserting before the old entry shifts it to idx+1, so after it is removed the update
			// keeps the same position. Removed by position, as in removeFavorite.
			favorites.add(idx, updateFavourite);

			// For [A, B, C] with B at idx 1: adding gives [A, B', B, C], and removing index 2
			// leaves [A, B', C].
			favorites.remove(idx + 1);
		} else {
			favorites.add(updateFavourite);
		}
		saveFavorites(context, favorites);
	}
}
