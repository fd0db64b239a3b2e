/*
 * Stores bookmarked conversation items (favourites) in one SQLite table and serves them through
 * the DataAction interface. extractFields writes rows from a Favourite. The readers rebuild a
 * Favourite by column position, so indexes 0 to 8 depend on the column order shared by sAllFields
 * and the CREATE TABLE statement. List queries are limited to the user id set through setUserId,
 * so setUserId must be called first or they return empty lists. A row is found either by its
 * integer id, assigned on insert, or by the pair of timeStamp and conversation_id in sWhereKey.
 * Any version change drops the table and recreates it empty.
 */
package com.quavero.chipchip.fbha.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quavero.chipchip.fbha.Favourite;
import com.quavero.chipchip.fbha.inf.DataAction;

import java.util.ArrayList;

public class DBHandler extends SQLiteOpenHelper implements DataAction {

    /**
     * checkBookmarkPossibility compares with <, so adding stops at 20 stored rows.
     */
    private static final int MAXIMUM_BOOKMARK_NUMBER = 20;
    /**
     * Raising this number makes onUpgrade run, which discards every stored favourite.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Caps the rows returned per call by getFavoritesFollowBy and getFavoritesByQuery; it is
     * concatenated into the SQL text.
     */
    private static final int LIMIT = 100;
    // Database Name
    private static final String DATABASE_NAME = "favouritesManager";
    // Favourites table name
    private static final String TABLE_FAVOURITE = "favourite";
    // Favourites Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_TIMESTAMP = "timeStamp";
    private static final String KEY_CONVERSATION_ID = "conversation_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_TIMESTAMPS = "timeStamps";
    private static final String KEY_THUMBNAIL = "thumbnail";
    /**
     * The readers use positions 0 to 8 rather than names, so this order must match the CREATE
     * TABLE order.
     */
    private static final String[] sAllFields = {KEY_ID, KEY_TIMESTAMP, KEY_CONVERSATION_ID, KEY_USER_ID, KEY_NAME, KEY_CONTENT, KEY_DESCRIPTION, KEY_TIMESTAMPS, KEY_THUMBNAIL};
    /**
     * Selects one item by its timeStamp and conversation_id; callers bind the two values in that
     * order.
     */
    private static final String sWhereKey = KEY_TIMESTAMP + " = ? and " + KEY_CONVERSATION_ID + " = ? ";
    /**
     * Stays null until setUserId gets more than 5 letters and digits. While it is null, list
     * queries return an empty list.
     */
    protected String mUserId;

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SELECT * returns columns in this order: user_id comes before name here, as in
        // sAllFields.
        String CREATE_FAVOURITE_TABLE = "CREATE TABLE " + TABLE_FAVOURITE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TIMESTAMP + " TEXT,"
                + KEY_CONVERSATION_ID + " TEXT," + KEY_USER_ID + " TEXT,"
                + KEY_NAME + " TEXT," + KEY_CONTENT + " TEXT,"
                + KEY_DESCRIPTION + " TEXT," + KEY_TIMESTAMPS + " TEXT,"
                + KEY_THUMBNAIL + " TEXT" + ")";
        db.execSQL(CREATE_FAVOURITE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        // Create tables again
        onCreate(db);
    }

    // Adding new favourite
    public long addFavourite(Favourite favourite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = extractFields(favourite);
        // Insert Row
        long id = db.insert(TABLE_FAVOURITE, null, values);
        // closing database
        db.close();
        // The new row id is written back so later id-based update and delete calls reach this row;
        // SQLiteDatabase.insert gives -1 when the insert fails, and that value is stored and
        // returned too.
        favourite.setId(id);
        return id;
    }


    // Getting single favourite
    public Favourite getFavouriteById(int favourite_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // When no row has this id the cursor is empty, and getFavouriteFromCursor turns that into
        // null.
        Cursor cursor = db.query(TABLE_FAVOURITE, sAllFields, KEY_ID + "=?",
                new String[]{String.valueOf(favourite_id)}, null, null, null, null);
        return getFavouriteFromCursor(cursor);
    }

    public ArrayList<Favourite> getFavouritesByUserWithQuery(String selectQuery) {
        // selectQuery is appended as SQL text after the user filter, and the user id is the only
        // bound argument.
        return getFavouritesByUserWithQuery(selectQuery, new String[0]);
    }

    private ArrayList<Favourite> getFavouritesByUserWithQuery(String selectQuery, String[] selectionArgs) {
        ArrayList<Favourite> favouritesList = new ArrayList<Favourite>();

        // Uses the same more-than-5 rule as validate, so with no valid user no query runs.
        if (mUserId != null && mUserId.length() > 5) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Every list is limited to rows whose user_id equals mUserId. The extra condition is
            // joined with AND, so it can also carry the ORDER BY and LIMIT clauses that the
            // callers below append.
            String userQuery = "SELECT  * FROM " + TABLE_FAVOURITE + " WHERE " + KEY_USER_ID + "=? ";
            if (selectQuery != null && selectQuery.length() > 0) {
                userQuery += " AND " + selectQuery;
            }

            // The user id takes placeholder 1, so the caller's arguments shift by one; for
            // example, two LIKE patterns give an args array of length 3: user id, pattern,
            // pattern.
            String[] args = new String[1 + selectionArgs.length];
            args[0] = mUserId;
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            Cursor cursor = db.rawQuery(userQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    // Positions follow the table order: id, timeStamp, conversation_id, user_id,
                    // name, content, description, timeStamps, thumbnail.
                    Favourite favourite = new Favourite(cursor.getLong(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getString(6),
                            cursor.getString(7), cursor.getString(8));

                    // adding to favourites list
                    favouritesList.add(favourite);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return favouritesList;
    }

    /// Getting favourites Count
    public int getFavouritesCount(String user_id) {
        // count(*) yields one row, so column 0 of that row holds the count; the getCount value is
        // kept only if no row comes back.
        String countQuery = "SELECT  count(*) as number FROM " + TABLE_FAVOURITE;
        String[] countArgs = null;
        // A null or empty user id counts the rows of all users.
        if (user_id != null && user_id.length() > 0) {
            countQuery += " WHERE " + KEY_USER_ID + " = ?";
            countArgs = new String[]{user_id};
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, countArgs);
        int number = cursor.getCount();
        if (cursor.moveToFirst()) {
            number = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return number;
    }

    // Updating single favourite
    public int updateFavouriteById(Favourite favourite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = extractFields(favourite);
        // Returns the number of changed rows, 0 when no row has this id; every column but id,
        // user_id included, is overwritten from the object.
        return db.update(TABLE_FAVOURITE, values, KEY_ID + " = ?",
                new String[]{String.valueOf(favourite.getId())});
    }

    // Updating single favourite
    public int updateFavouriteByKey(Favourite favourite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = extractFields(favourite);

        // updating row
        return db.update(TABLE_FAVOURITE, values, sWhereKey,
                new String[]{favourite.getTimeStamp(), favourite.getConversationId()});
    }

    /**
     * Every column but id is set, so SQLite assigns the id on insert and updates leave it alone;
     * the thumbnail is stored as text from getThumbnailAsString.
     */
    private ContentValues extractFields(Favourite favourite) {
        ContentValues values = new ContentValues();
        values.put(KEY_TIMESTAMP, favourite.getTimeStamp());
        values.put(KEY_CONVERSATION_ID, favourite.getConversationId());
        values.put(KEY_USER_ID, favourite.getUserId());

        values.put(KEY_NAME, favourite.getName());
        values.put(KEY_CONTENT, favourite.getContent());
        values.put(KEY_DESCRIPTION, favourite.getDescription());
        values.put(KEY_TIMESTAMPS, favourite.getTimeStamps());
        values.put(KEY_THUMBNAIL, favourite.getThumbnailAsString());
        return values;
    }


    // Deleting single favourite by id
    public void deleteFavouriteById(Favourite favourite) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the row with this id; nothing happens when that id is not stored.
        db.delete(TABLE_FAVOURITE, KEY_ID + " = ?",
                new String[]{String.valueOf(favourite.getId())});
        db.close();
    }


    // Deleting single favourite by primary Key
    public void deleteFavouriteByKeys(Favourite favourite) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this timeStamp and conversation_id, for any user.
        db.delete(TABLE_FAVOURITE, sWhereKey,
                new String[]{favourite.getTimeStamp(), favourite.getConversationId()});
        db.close();
    }


    // get Favourite by primary Key
    public Favourite getFavouriteByKeys(String timeStamp, String conversationId) {
        // A cursor with no rows is closed and comes back null, which getFavouriteFromCursor turns
        // into a null result.
        Cursor cursor = getFavouriteCursor(timeStamp, conversationId);
        return getFavouriteFromCursor(cursor);
    }

    private Cursor getFavouriteCursor(String timeStamp, String conversationId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_FAVOURITE, sAllFields, sWhereKey,
                new String[]{timeStamp, conversationId}, null, null, null, null);
        if (cursor != null && cursor.getCount() <= 0) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Reads only the first row, then closes the cursor. Returns null for a null or empty cursor.
     */
    private Favourite getFavouriteFromCursor(Cursor cursor) {
        Favourite favourite = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            favourite = new Favourite(cursor.getLong(0),
                    cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8));
        }
        if (cursor != null) cursor.close();
        return favourite;
    }

    private Cursor searchFirstFavouriteByKeys(String timeStamp, String conversationId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        // Short input gives a null cursor with no query: conversationId needs 5 or more characters
        // and timeStamp 2 or more.
        if (conversationId != null && conversationId.length() >= 5 && timeStamp != null && timeStamp.length() >= 2) {
            // The timeStamp is searched anywhere inside the joined timeStamps text, not compared
            // with the timeStamp column, and only the conversation is matched, not the user.
            cursor = db.query(
                    TABLE_FAVOURITE, sAllFields, KEY_CONVERSATION_ID + " = ? and " + KEY_TIMESTAMPS + " LIKE ? ",
                    new String[]{conversationId, "%" + timeStamp + "%"}, null, null, null, null);
        }
        return cursor;
    }

    private Favourite getFavouriteMatching(String timeStamp, String conversationId) {
        // Returns the first matching row, or null when the search was skipped or found nothing.
        Cursor cursor = searchFirstFavouriteByKeys(timeStamp, conversationId);
        return getFavouriteFromCursor(cursor);
    }


    /// data action
    @Override
    public void setUserId(String userId) {
        // An id that fails validation sets mUserId to null; the previous user is not kept.
        this.mUserId = validate(userId);

    }

    private String validate(String userId) {
        // Non-alphanumerics are stripped, e.g. "user.12345" becomes "user12345". What is left
        // must be longer than 5 characters, or the result is null.
        String validated = userId != null ? userId.replaceAll("[^A-Za-z0-9]", "") : null;
        return validated != null && validated.length() > 5 ? validated : null;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public void addFavorite(Context context, Favourite favourite) {
        // Stamps the current user on the favourite before the insert and replaces any user id it
        // carried; with no user set, this is null.
        favourite.setUserId(mUserId);
        addFavourite(favourite);
    }

    @Override
    public void removeFavorite(Context context, Favourite favourite) {

        // Deletes by timeStamp and conversation_id, not by row id.
        deleteFavouriteByKeys(favourite);
    }

    @Override
    public ArrayList<Favourite> getFavorites(Context context) {
        // With no extra condition, this returns all rows of the current user, in the order SQLite
        // returns them.
        return getFavouritesByUserWithQuery(null);
    }

    @Override
    public boolean isBookmarked(Context context, String timeStamp, String conversationId) {
        // Uses the timeStamps LIKE search, so an item counts as bookmarked when its timeStamp
        // appears inside a stored timeStamps text of that conversation.
        Cursor cursor = searchFirstFavouriteByKeys(timeStamp, conversationId);
        boolean bookmarked = cursor != null && cursor.getCount() > 0;
        if (cursor != null) cursor.close();
        return bookmarked;
    }

    @Override
    public Favourite bookmarkItem(Context context, String timeStamp, String conversationId,
                                  String name, String[] contents, String description, String[] timeStamps, String[] thumbnails) {
        Favourite favourite = null;
        // An item already found returns its stored favourite. A new one is built and added only
        // while the count is under the cap; otherwise null is returned, for example when this user
        // already has 20 rows.
        if (!isBookmarked(context, timeStamp, conversationId)) {
            boolean canBookmark = checkBookmarkPossibility(context);
            if (canBookmark) {
                // The content and timeStamps arrays are each joined into a single text column,
                // with newlines and semicolons as separators.
                String contentText = TextUtils.join("\n", contents);
                String timeStampsText = TextUtils.join(";", timeStamps);
                favourite = new Favourite(timeStamp, conversationId, mUserId, name,
                        contentText, description, timeStampsText, thumbnails);
                favourite.setIsRecentlyAdded(true);

                // addFavourite stores the row and sets the new id on this object before it is
                // returned.
                addFavourite(favourite);
            }
        } else {
            favourite = getFavouriteMatching(timeStamp, conversationId);
        }
        return favourite;
    }

    @Override
    public void updateFavourite(Context context, Favourite updateFavourite) {
        // Matches rows by timeStamp and conversation_id; the number of changed rows is dropped.
        updateFavouriteByKey(updateFavourite);
    }

    @Override
    public void clear(Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        // extractFields never sets id, so SQLite assigns the ids and id > 0 matches them all; rows
        // of every user are removed.
        db.delete(TABLE_FAVOURITE, KEY_ID + " > ?", new String[]{"0"});
        db.close();
    }

    @Override
    public ArrayList<Favourite> getFavoritesFollowBy(Context context, Favourite favourite) {
        // Pages by id: rows after the given favourite's id in ascending order, at most LIMIT of
        // them; a null favourite starts from 0. For example, after a favourite with id 100 the
        // next call returns ids from 101 on.
        String selectQuery = KEY_ID + " > " + (favourite != null ? favourite.getId() : 0) + " ORDER BY " + KEY_ID + " ASC LIMIT " + LIMIT;
        return getFavouritesByUserWithQuery(selectQuery);
    }

    @Override
    public ArrayList<Favourite> getFavoritesByQuery(Context context, String constraint) {
        // The always-true base condition lets the optional search filter start with AND.
        String selectQuery = KEY_ID + " > 0";
        String[] selectionArgs = new String[0];
        if (constraint != null && constraint.length() > 0) {
            // the search text is bound as a parameter of both LIKE patterns
            String pattern = "%" + constraint + "%";
            selectQuery += " AND (" + KEY_DESCRIPTION + " like ? OR " + KEY_CONTENT + " like ?)";
            selectionArgs = new String[]{pattern, pattern};
        }
        selectQuery += " ORDER BY " + KEY_ID + " ASC LIMIT " + LIMIT;
        return getFavouritesByUserWithQuery(selectQuery, selectionArgs);
    }

    @Override
    public boolean checkBookmarkPossibility(Context context) {
        // Counts only the current user's rows; with mUserId null, getFavouritesCount counts the
        // rows of every user.
        return getFavouritesCount(mUserId) < MAXIMUM_BOOKMARK_NUMBER;
    }

    @Override
    public boolean isValidatedUser() {
        // Needs more than 5 characters, as validate does.
        return !TextUtils.isEmpty(mUserId) && mUserId.length() > 5;
    }
}
