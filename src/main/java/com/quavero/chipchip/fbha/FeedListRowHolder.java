/*
 * Caches the views of one favourite row when the holder is created, so binding a row needs no
 * further lookups.
 */
package com.quavero.chipchip.fbha;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

public class FeedListRowHolder extends RecyclerView.ViewHolder {

	/**
	 * Three fixed slots, filled in order from thumbnail, thumbnail_1 and thumbnail_2; a layout
	 * missing one of these ids leaves that slot null.
	 */
	protected ImageView[] thumbnails = new ImageView[3];
	protected TextView title;
	protected TextView description;
	protected TextView time;
	protected SwipeLayout favouriteRow;
	protected View contentLayout;

	public FeedListRowHolder(View view) {
		super(view);
		thumbnails[0] = (ImageView) view.findViewById(R.id.thumbnail);
		thumbnails[1] = (ImageView) view.findViewById(R.id.thumbnail_1);
		thumbnails[2] = (ImageView) view.findViewById(R.id.thumbnail_2);
		this.title = (TextView) view.findViewById(R.id.title);
		this.description = (TextView) view.findViewById(R.id.description);
		this.time = (TextView) view.findViewById(R.id.time);
		this.favouriteRow = (SwipeLayout) view.findViewById(R.id.favouriteRow);
		this.contentLayout = view.findViewById(R.id.contentLayout);
	}
}
