/*
 * Binds a list of Favourite records to swipeable rows in a RecyclerView and lets the user search,
 * page, share, edit and delete them. Two lists are kept: feedItemList is what the rows show, while
 * dictionaryWords holds the full loaded set that the filter searches. Reloading and appending keep
 * both lists in step, while loadByQuery and filtering change only the shown list. Data comes from
 * the DataAction passed in, row actions go to it or to the OnFavouriteListener, and each change to
 * the lists ends with notifyDataSetChanged so the rows redraw.
 */
package com.quavero.chipchip.fbha;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;
import com.quavero.chipchip.fbha.inf.DataAction;
import com.quavero.chipchip.fbha.inf.OnFavouriteListener;

import java.util.ArrayList;
import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<FeedListRowHolder> implements Filterable {
    /**
     * The caller's list is stored by reference, not copied, so every clear and add made here also
     * changes the caller's list.
     */
    private List<Favourite> feedItemList;
    /**
     * Separate copy of every loaded item, so filtering can shrink feedItemList without losing the
     * items it hides.
     */
    private List<Favourite> dictionaryWords;
    private Context mContext;
    private Activity mNavigationDrawerActivity;
    private OnFavouriteListener mFavouriteListener;
    private final DataAction mDataAction;
    private CustomFilter mFilter;

    public MyRecyclerAdapter(Context context, List<Favourite> feedItemList, DataAction dataAction, OnFavouriteListener listener) {
        this.feedItemList = feedItemList;
        dictionaryWords = new ArrayList<>();
        dictionaryWords.addAll(feedItemList);
        this.mContext = context;
        // The constructor throws ClassCastException unless the context is an Activity, which
        // DataAction calls and sharing need.
        mNavigationDrawerActivity = (Activity) context;
        mFavouriteListener = listener;
        mDataAction = dataAction;
        this.mFilter = new CustomFilter(this);
    }

    @Override
    public long getItemId(int position) {
        // Returns the Favourite's own id when a row exists; otherwise it falls back to the base
        // class, which returns NO_ID.
        if(feedItemList!=null) {
            Favourite item = feedItemList.get(position);
            if (item != null) return item.getId();
        }
        return super.getItemId(position);
    }

    //Getter method for the Filter class
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public FeedListRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.favourite_row, null);
        return new FeedListRowHolder(v);
    }


    @Override
    public void onBindViewHolder(final FeedListRowHolder feedListRowHolder, final int position) {
        // Positions past the end of the shown list leave the row as it was.
        if (position < feedItemList.size()) {
            final Favourite favourite = feedItemList.get(position);
            int visibility;
            ArrayList<String> thumbnails = getThumbnail(favourite);
            // The extra avatar slots show only when more than one id comes back. With two ids
            // every slot is visible; with one id only slot 0 is used and the rest are hidden.
            if (thumbnails != null && thumbnails.size() > 1)
                visibility = View.VISIBLE;
            else
                visibility = View.GONE;

            if (thumbnails != null && thumbnails.size() > 0) {
                // Each image URL is made by formatting the avatar_url string resource with one id,
                // with a placeholder shown while loading and an error icon on failure.
                Picasso.with(mContext)
                        .load(mContext.getString(R.string.avatar_url, thumbnails.get(0)))
                        .error(R.drawable.ic_error_outline_splash_24dp)
                        .placeholder(R.drawable.ic_bookmark_splash_24dp).into(feedListRowHolder.thumbnails[0]);
                for (int index = 1; index < feedListRowHolder.thumbnails.length; index++) {
                    feedListRowHolder.thumbnails[index].setVisibility(visibility);
                    if (visibility == View.VISIBLE)
                        Picasso.with(mContext)
                                .load(mContext.getString(R.string.avatar_url, thumbnails.get(index)))
                                .error(R.drawable.ic_error_outline_splash_24dp)
                                .placeholder(R.drawable.ic_bookmark_splash_24dp).into(feedListRowHolder.thumbnails[index]);
                }
            }
            feedListRowHolder.title.setText(favourite.getDescription());
            feedListRowHolder.description.setText(favourite.getName());
            feedListRowHolder.time.setText(favourite.getTime());

            feedListRowHolder.favouriteRow.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Dragging from the right edge reveals the bottom view tagged "Bottom2", which holds
            // the share, trash and star buttons.
            feedListRowHolder.favouriteRow.addDrag(SwipeLayout.DragEdge.Right, feedListRowHolder.favouriteRow.findViewWithTag("Bottom2"));

            // One listener serves all four controls and picks the action by view id; it captures
            // this row's favourite and the position it was bound at.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.open_in_new:
                            favourite.shareContent(mNavigationDrawerActivity);
                            break;
                        case R.id.trash: {
                            // The shown list is trimmed by position but the full list by object,
                            // and the record is deleted through DataAction before the rows redraw.
                            feedItemList.remove(position);
                            if (dictionaryWords != null && dictionaryWords.size() > 0)
                                dictionaryWords.remove(favourite);
                            mDataAction.removeFavorite(mNavigationDrawerActivity, favourite);
                            notifyDataSetChanged();
                            Snackbar.make(v, R.string.deleted_favourite, Snackbar.LENGTH_LONG).show();
                        }
                        break;
                        case R.id.star:
                            if (mFavouriteListener != null) mFavouriteListener.onEditFavourite(favourite);
                            break;
                        case R.id.contentLayout:
                            if (mFavouriteListener != null) mFavouriteListener.onViewFavouriteContent(favourite);
                            break;
                    }
                }
            };
            feedListRowHolder.favouriteRow.findViewById(R.id.open_in_new).setOnClickListener(listener);
            feedListRowHolder.favouriteRow.findViewById(R.id.trash).setOnClickListener(listener);
            feedListRowHolder.favouriteRow.findViewById(R.id.star).setOnClickListener(listener);
            feedListRowHolder.contentLayout.setOnClickListener(listener);
            // A recently added row plays its background transition over 2000 ms. The flag is then
            // cleared so the highlight plays once each time the item is focused.
            if (favourite.isRecentlyAdded()) {
                feedListRowHolder.contentLayout.setBackgroundResource(R.drawable.bg_transition_color);
                TransitionDrawable transition = (TransitionDrawable) feedListRowHolder.contentLayout.getBackground();
                transition.startTransition(2000);
                favourite.setIsRecentlyAdded(false);
            } else
                feedListRowHolder.contentLayout.setBackgroundResource(R.drawable.bg_border_bottom);
        }
    }


    /**
     * Returns null when the user id is missing or shorter than 3 characters, so no avatars load.
     * Otherwise it keeps the ids that are not the user's own and adds the user's id back when zero
     * or several others remain. With uid "abc": [abc, x] gives [x], [abc, x, y] gives [x, y, abc],
     * and [abc] gives [abc].
     */
    private ArrayList<String> getThumbnail(Favourite favourite) {
        String uid = mDataAction.getUserId();
        ArrayList<String> fuids = null;
        if (uid != null && uid.length() >= 3) {
            String[] thumbnails = favourite.getThumbnails();
            fuids = new ArrayList<>();
            for (int i = 0; i < thumbnails.length; i++) {
                if (!uid.equals(thumbnails[i])) {
                    fuids.add(thumbnails[i]);
                }
            }
            if (fuids.size() > 1 || fuids.size() == 0)
                fuids.add(uid);
        }
        return fuids;
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void loadByQuery(String query) {
        // Only the shown list is replaced, so a later empty filter brings back the full set. A
        // null or empty result leaves the rows unchanged.
        ArrayList<Favourite> fas = mDataAction.getFavoritesByQuery(mNavigationDrawerActivity, query);
        if (fas != null && fas.size() > 0) {
            feedItemList.clear();
            feedItemList.addAll(fas);
            notifyDataSetChanged();
        }
    }

    public void updateDataSet(ArrayList<Favourite> fas) {
        // Resets both lists from the given items, and a null argument empties them.
        feedItemList.clear();
        if (fas != null) feedItemList.addAll(fas);
        dictionaryWords.clear();
        dictionaryWords.addAll(feedItemList);
        notifyDataSetChanged();
    }

    public void refresh() {
        // Reloads every favourite through DataAction and replaces both lists.
        ArrayList<Favourite> fas = mDataAction.getFavorites(mNavigationDrawerActivity);
        updateDataSet(fas);
    }

    public void addDataSet(ArrayList<Favourite> fas) {
    }

    /**
     * Marks the favourite as recently added, or appends it if it is new, and returns its position.
     */
    public int focusOnItem(Favourite favourite) {
        // The item is added or marked in both lists so it stays after later filtering. The index
        // is that of the existing item matched by id, or of the newly appended one.
        Favourite found = add2List(feedItemList, favourite);
        add2List(dictionaryWords, favourite);
        notifyDataSetChanged();
        return feedItemList.indexOf(found != null ? found : favourite);
    }

    /**
     * Matches by getId rather than equals and flags the item as recently added. Returns the
     * existing match, or null when the given favourite had to be appended.
     */
    private Favourite add2List(List<Favourite> list, Favourite favourite) {
        Favourite found = null;
        for (Favourite item : list) {
            if (item.getId() == favourite.getId()) {
                found = item;
                found.setIsRecentlyAdded(true);
                break;
            }
        }
        if (found == null) {
            favourite.setIsRecentlyAdded(true);
            list.add(favourite);
        } else
            found.setIsRecentlyAdded(true);
        return found;
    }

    /**
     * Pages by passing the last shown item to getFavoritesFollowBy; the item is null when the list
     * is empty or was just cleared. New items go into both lists, and the anchor item is returned.
     */
    public Favourite loadMoreByLastItem(boolean isClearFirst) {
        if (isClearFirst) {
            feedItemList.clear();
            dictionaryWords.clear();
        }
        Favourite favourite = null;
        if (feedItemList.size() > 0) {
            favourite = feedItemList.get(feedItemList.size() - 1);
        }
        ArrayList<Favourite> fas = mDataAction.getFavoritesFollowBy(mNavigationDrawerActivity, favourite);
        if (fas != null && fas.size() > 0) {
            feedItemList.addAll(fas);
            dictionaryWords.addAll(fas);
            notifyDataSetChanged();
        }
        return favourite;
    }


    public class CustomFilter extends Filter {
        /**
         * The adapter is kept so that publishing results can redraw its rows.
         */
        private MyRecyclerAdapter mAdapter;

        public CustomFilter(MyRecyclerAdapter adapter) {
            this.mAdapter = adapter;
        }

        /**
         * Builds the matching items of dictionaryWords on the filter thread. An empty query
         * restores everything. The query is lowercased and trimmed, so an all-space query matches
         * every item. Description, name and content must be non-null.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            final List<Favourite> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (charSequence.length() == 0) {
                filtered.addAll(dictionaryWords);
            } else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (final Favourite dictionaryWord : dictionaryWords) {
                    // Matching is a case-insensitive substring test on description, name and
                    // content, so the query "Cat" matches the name "concatenate".
                    if (dictionaryWord.getDescription().toLowerCase().contains(filterPattern)
                            || dictionaryWord.getName().toLowerCase().contains(filterPattern)
                            || dictionaryWord.getContent().toLowerCase().contains(filterPattern)
                            ) {
                        filtered.add(dictionaryWord);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        /**
         * Replaces feedItemList with the results on the UI thread. When filtering threw, Filter
         * hands results without values and the shown list stays as it was.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.values != null) {
                feedItemList.clear();
                feedItemList.addAll((List<Favourite>) filterResults.values);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
}
