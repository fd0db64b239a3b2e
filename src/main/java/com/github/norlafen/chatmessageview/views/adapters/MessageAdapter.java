/*
 * Feeds a ListView from a mixed list of Objects. A Message item gets a message row; every other
 * item, either a day string or one of the two marker objects, gets a date row. Both row kinds are
 * recycled with view holders kept in the view's tag, and getItemViewType keeps each kind's
 * recycled views apart. Two loading flags, set by the list, show a spinner on the matching marker
 * row, and a bubble-click listener is wired into every bound message row.
 */
package com.github.norlafen.chatmessageview.views.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.norlafen.chatmessageview.models.Message;
import com.github.norlafen.chatmessageview.models.User;
import com.github.norlafen.chatmessageview.views.RoundImageView;
import com.quavero.chipchip.fbha.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Rows of a message list: a {@link Message} is a message row; anything else is a date row, which
 * shows the date text, or the "load more" and "load newer" rows for the two markers below.
 */
public class MessageAdapter extends ArrayAdapter<Object> {
    /**
     * Markers are matched by identity with ==, so only these two instances count as load rows.
     */
    public static final Object LOAD_MORE = new Object();
    public static final Object LOAD_NEWER = new Object();
    private static final int TYPE_DATE = 0;
    private static final int TYPE_MESSAGE = 1;

    private final LayoutInflater mInflater;
    /**
     * Each of the two setters below refreshes the list, so the spinner on its marker row appears
     * or disappears.
     */
    private boolean mLoading;
    private boolean mLoadingNewer;
    private Message.OnBubbleClickListener mOnBubbleClickListener;

    public MessageAdapter(Context context, int resource, ArrayList<Object> objects) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoadingNewer() {
        return mLoadingNewer;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        notifyDataSetChanged();
    }

    public void setLoadingNewer(boolean loadingNewer) {
        mLoadingNewer = loadingNewer;
        notifyDataSetChanged();
    }

    public void setOnBubbleClickListener(Message.OnBubbleClickListener listener) {
        mOnBubbleClickListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values that getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Day strings and markers share TYPE_DATE, so a recycled date row may arrive for either
        // one.
        return getItem(position) instanceof Message ? TYPE_MESSAGE : TYPE_DATE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof Message) {
            return getMessageView((Message) item, convertView, parent);
        }
        DateViewHolder holder;
        // convertView is either null or a row of the same type, so its tag holds the matching
        // holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.date_row, parent, false);
            holder = new DateViewHolder();
            holder.dateSeparatorText = (TextView) convertView.findViewById(R.id.date_separate_text);
            holder.loadMore = (TextView) convertView.findViewById(R.id.load_more);
            holder.loadMoreIcon = (ProgressBar) convertView.findViewById(R.id.load_more_icon);
            convertView.setTag(holder);
        } else {
            holder = (DateViewHolder) convertView.getTag();
        }
        // Every bind sets each view's visibility, because a recycled date row may have shown the
        // other kind of item.
        boolean isMarker = item == LOAD_MORE || item == LOAD_NEWER;
        holder.dateSeparatorText.setVisibility(isMarker ? View.GONE : View.VISIBLE);
        holder.loadMore.setVisibility(isMarker ? View.VISIBLE : View.GONE);
        if (isMarker) {
            holder.loadMore.setText(item == LOAD_MORE ? R.string.load_more : R.string.load_newer);
        } else {
            // For a day string, toString gives the text itself.
            holder.dateSeparatorText.setText(item.toString());
        }
        // LOAD_MORE follows mLoading and LOAD_NEWER follows mLoadingNewer; a date row gets false,
        // so it never shows the spinner.
        boolean loading = item == LOAD_MORE ? mLoading : item == LOAD_NEWER && mLoadingNewer;
        holder.loadMoreIcon.setVisibility(loading ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private View getMessageView(final Message message, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.message_row, parent, false);
            holder = new MessageViewHolder();
            holder.messageText = (TextView) convertView.findViewById(R.id.message_text);
            holder.messagePicture = (RoundImageView) convertView.findViewById(R.id.message_picture);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.mainMessageContainer = (FrameLayout) convertView.findViewById(R.id.main_message_container);
            holder.iconContainer = (FrameLayout) convertView.findViewById(R.id.icon_container);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // A right message aligns both the row and the time's container to the right; every other
        // message aligns them to the left.
        int side = message.isRightMessage() ? Gravity.RIGHT : Gravity.LEFT;
        ((LinearLayout) convertView).setGravity(side);
        ((LinearLayout) holder.timeText.getParent()).setGravity(side);
        holder.messageText.setText(message.getMessageText());
        holder.timeText.setText(message.getTimeText());
        holder.mainMessageContainer.setBackgroundResource(message.isRightMessage()
                ? R.color.bubbleRight : R.color.bubbleLeft);
        // Set on every bind, so a recycled row reports the message it now shows. The listener
        // field is read at tap time, so a listener set later still applies.
        holder.mainMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBubbleClickListener != null) {
                    mOnBubbleClickListener.onClick(message);
                }
            }
        });
        // Hidden when there are no attachments, because a recycled row may still show an earlier
        // picture. Otherwise only the first attachment is loaded, with an error icon if loading
        // fails.
        if (message.getAttachments().isEmpty()) {
            holder.messagePicture.setVisibility(View.GONE);
        } else {
            holder.messagePicture.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(message.getAttachments().get(0).getUri())
                    .error(R.drawable.ic_error_outline_splash_24dp).into(holder.messagePicture);
        }
        User user = message.getUser();
        // The avatar address comes from formatting avatar_url with the user id.
        if (user != null && user.getUserId() != null) {
            Picasso.with(getContext()).load(getContext().getString(R.string.avatar_url, user.getUserId()))
                    .placeholder(R.drawable.ic_messenger).into(holder.icon);
        }
        // Runs before the next line, which copies the gravity that hideView has just set.
        hideView(holder, message);
        // the time sits under its bubble on the side that hideView gave its text
        ((LinearLayout.LayoutParams) holder.timeText.getLayoutParams()).gravity = holder.timeText.getGravity();
        return convertView;
    }

    /**
     * Hides the time of a grouped message and the icon that the message does not show; the
     * local user's messages have no icon column.
     */
    protected void hideView(MessageViewHolder holder, Message message) {
        holder.timeText.setVisibility(message.isHideTime() ? View.GONE : View.VISIBLE);
        holder.timeText.setGravity(message.isRightMessage() ? Gravity.RIGHT : Gravity.LEFT);
        // Trace: a left message with its icon turned off gets INVISIBLE, which keeps the icon
        // column's width so its bubble lines up with the ones above it; a right message gets GONE.
        holder.iconContainer.setVisibility(message.isRightMessage() ? View.GONE
                : message.isIconVisible() ? View.VISIBLE : View.INVISIBLE);
    }
}
