/*
 * Represents one saved favourite item: its id, conversation, author, texts, a display time and a
 * list of thumbnail paths. Thumbnails arrive either as an array, which is de-duplicated, or as one
 * semicolon-joined string, and getThumbnailAsString joins them back the same way. The display time
 * is formatted once from the constructor's timestamp. Equality and hashing depend on id alone, and
 * exist matches an item by conversation and timestamp.
 */
package com.quavero.chipchip.fbha;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Favourite {
	private long id;
	private String name;
	private String content;
	private String description;
	private String[] thumbnails;

	/**
	 * Formatted text of the constructor's timestamp; a later setTimeStamp does not recompute it.
	 */
	private String time;
	private String timeStamp;
	private String conversationId;
	private String userId;
	/**
	 * Semicolon-separated list of timestamps, split by getTimeStampArray and searched by exist.
	 */
	private String timeStamps;

	private boolean mIsRecentlyAdded;

	public Favourite(String pTimeStamp, String conversationId, String author,
			String name, String content, String description,
			String timeStamps, String[] thumbnails) {
		this.timeStamp = pTimeStamp;
		this.conversationId = conversationId;
		this.userId = author;
		this.name = name;
		this.content = content;
		this.description = description;
		this.timeStamps = timeStamps;
		mIsRecentlyAdded = false;
		// A HashSet drops repeated thumbnail paths but does not keep their order, so {"a","b","a"}
		// may come back as {"b","a"}.
		Set<String> mySet = new HashSet<String>(
				Arrays.asList(thumbnails));
		this.thumbnails = mySet.toArray(new String[0]);
		setTime(pTimeStamp);
	}

	/**
	 * Takes the thumbnails as one semicolon-joined string, the form getThumbnailAsString produces;
	 * the other constructor leaves id at 0.
	 */
	public Favourite(long pId, String pTimeStamp, String pConversationId,
			String pAuthor, String pName, String pContent,
			String pDescription, String pTimeStamps, String thumbnails) {
		this.id = pId;
		this.timeStamp = pTimeStamp;
		this.conversationId = pConversationId;
		this.userId = pAuthor;
		this.name = pName;
		this.content = pContent;
		this.description = pDescription;
		this.timeStamps = pTimeStamps;
		// split drops trailing empty entries: "a.jpg;b.jpg;" gives two paths, while an empty
		// string gives one empty path.
		this.thumbnails = thumbnails.split(";");
		mIsRecentlyAdded = false;
		setTime(pTimeStamp);
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isRecentlyAdded() {
		return mIsRecentlyAdded;
	}

	public void setIsRecentlyAdded(boolean pIsRecentlyAdded) {
		mIsRecentlyAdded = pIsRecentlyAdded;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	private void setTime(String pTimeStamp) {
		this.time = getDate(pTimeStamp);
	}

	public String getTime() {
		return time;
	}

	public long getId() {
		return id;
	}

	public void setId(long pId) {
		this.id = pId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String pContent) {
		this.content = pContent;
	}

	/**
	 * Splits again on every call; an empty timeStamps gives a one-element array holding an empty
	 * string.
	 */
	public String[] getTimeStampArray() {
		return timeStamps.split(";");
	}

	public String getTimeStamps() {
		return timeStamps;
	}

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		this.name = pName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	@Override
	public int hashCode() {
		// The hash is 31 plus the id cast to int, so id 5 gives 36. This stays consistent with
		// equals, which compares the id alone.
		final int prime = 31;
		return (int) (prime + id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Favourite other = (Favourite) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Favourite [timeStamp=" + timeStamp + ", conversationId="
				+ conversationId + ", userId=" + userId + ", name=" + name
				+ ", content=" + content
				+ ", time=" + time + ", timeStamps=" + timeStamps + "]";
	}

	/**
	 * pTimeStamp is read as epoch milliseconds and formatted in the default locale and time zone.
	 * A null or non-numeric value gives "---".
	 */
	public static String getDate(String pTimeStamp) {
		String fDate = "---";
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"MMMM d, yyyy 'at' h:mm a");
			fDate = format.format(new Date(Long.valueOf(pTimeStamp)));
		} catch (Exception e) {
		}
		return fDate;
	}

	/**
	 * Returns true when both arguments are non-empty, pConversationId equals this conversation and
	 * pTimeStamp is one of the semicolon-separated entries of timeStamps. A null or empty argument
	 * gives false.
	 */
	public boolean exist(String pTimeStamp, String pConversationId) {
		if (pTimeStamp != null && pConversationId != null
				&& pTimeStamp.length() > 0 && pConversationId.length() > 0) {
			if (pConversationId.equals(conversationId)
					&& (pTimeStamp.equals(id) || Arrays.asList(
							getTimeStampArray()).contains(pTimeStamp))){
				return true;
			}
		}
		return false;
	}

	public String[] getThumbnails() {
		return thumbnails;
	}

	/**
	 * Joins with the same separator the second constructor splits on, so a saved string rebuilds
	 * the same array.
	 */
	public String getThumbnailAsString() {
		return TextUtils.join(";", thumbnails);
	}

	/**
	 * Opens a share chooser with the description as the subject and a text built from the name,
	 * the display time and the content.
	 */
	public void shareContent(Activity activity) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getDescription());
		shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_content,
				getName(), getTime(), getContent()));
		activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.open_in_new)));
	}

}
