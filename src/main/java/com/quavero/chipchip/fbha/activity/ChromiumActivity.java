/*
 * Runs a WebView on the site's messages page with native views over it: a drawer, a message panel,
 * a favourites list and three floating quick actions. After each page load, onPageLoaded injects a
 * bundled script that answers through PageBridge; pageInfo then stores fb_dtsg, gives the thread
 * mapping to RequestHandle and runs its queued tasks. The ExecuteMessageTaskListener methods load
 * URLs into the WebView and show parsed messages on the UI thread. Quick actions start a search, a
 * date query or a bookmark; bookmarks are stored by DBHandler and shown in the favourites list.
 * Subclasses override getHomeUrl and onPageLoaded.
 */
package com.quavero.chipchip.fbha.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.github.norlafen.chatmessageview.models.Message;
import com.quavero.chipchip.fbha.Favourite;
import com.quavero.chipchip.fbha.FavouriteViewAction;
import com.quavero.chipchip.fbha.IOUtils;
import com.quavero.chipchip.fbha.MyCalendarDatePickerDialogFragment;
import com.quavero.chipchip.fbha.MyFloatingActionButton;
import com.quavero.chipchip.fbha.MyNumberPickerBuilder;
import com.quavero.chipchip.fbha.MyRecyclerAdapter;
import com.quavero.chipchip.fbha.R;
import com.quavero.chipchip.fbha.enums.SelectionMode;
import com.quavero.chipchip.fbha.fragment.QueryFragment;
import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.inf.InAppBillingUpdateUIListener;
import com.quavero.chipchip.fbha.inf.OnFavouriteListener;
import com.quavero.chipchip.fbha.inf.ParseMessage;
import com.quavero.chipchip.fbha.object.DBHandler;
import com.quavero.chipchip.fbha.object.RequestHandle;
import com.quavero.chipchip.fbha.object.SwitchModeAction;
import com.quavero.chipchip.fbha.task.PynoTaskImpl;
import com.quavero.chipchip.fbha.util.AppBilling;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Scanner;

/**
 * The drawer screen of native mode, on the full site. The web-mode screen,
 * NavigationDrawerActivity1st, is this screen on the mobile site.
 */
public class ChromiumActivity extends Activity implements NavigationView.OnNavigationItemSelectedListener,
        ExecuteMessageTaskListener, QueryFragment.OnFragmentInteractionListener, OnFavouriteListener,
        InAppBillingUpdateUIListener, View.OnClickListener {
    private static final String TAG = "ChromiumActivity";
    /**
     * The name the page's scripts call the app by.
     */
    public static final String JS_BRIDGE = "pyno";
    private static final String FRAG_TAG_DATE_PICKER = "datePickerDialogFragment";

    protected WebView mWebView;
    protected DBHandler mDBHandler;
    protected RequestHandle mRequestHandle;
    protected SwitchModeAction mSwitchModeAction;
    protected AppBilling mAppBilling;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    /**
     * The panel that parsed messages are shown in; its visibility also decides whether bookmarking
     * finds any messages.
     */
    private View mMessageContentView;
    private View mFavouriteView;
    private RecyclerView mFavouriteList;
    private MyRecyclerAdapter mFavouriteAdapter;
    /**
     * The three quick actions; onClick expands or hides them all together.
     */
    private MyFloatingActionButton[] mQuickActions;
    /**
     * True while the quick actions are open; it is flipped only in onClick.
     */
    private boolean mQuickActionsExpanded;
    /**
     * Changed only by updateAdsDisplay.
     */
    private boolean mAdsDisplayed;
    /**
     * Holds page_info.js with its line breaks removed; it runs after every page load.
     */
    private String mPageScript;
    /**
     * Null until the page script calls pageInfo; getFBDtsg hands it out.
     */
    private String mFBDtsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // Must stay ahead of initQuickActions, which creates the first MyFloatingActionButton.
        IOUtils.sDensity = getResources().getDisplayMetrics().density;
        // A static shared with PynoTaskImpl; readAsset gives an empty string if the asset cannot
        // be read.
        PynoTaskImpl.sSendingPostJs = readAsset("send_post.js");
        // Joined onto one line so it can be appended to the javascript: URL used on releases
        // before KitKat.
        mPageScript = readAsset("page_info.js").replaceAll("[\n\r]", "");

        // Created first, because both RequestHandle and the favourites adapter built in
        // initFavouriteView take it.
        mDBHandler = new DBHandler(this);
        mRequestHandle = new RequestHandle(this, mDBHandler);
        mSwitchModeAction = new SwitchModeAction(this);
        mSwitchModeAction.initShareView();
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMessageContentView = findViewById(R.id.message_content_view);
        initFavouriteView();
        initQuickActions();

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Exposes the bridge to the page's scripts as the global object named by JS_BRIDGE; only
        // its @JavascriptInterface methods can be called.
        mWebView.addJavascriptInterface(new PageBridge(), JS_BRIDGE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every finished page, so the script and the cookie check run again
                // after each navigation.
                onPageLoaded(url);
            }
        });

        mAppBilling = new AppBilling(this, this);
        // mAdsDisplayed is still false here unless AppBilling called updateAdsDisplay while it was
        // being constructed.
        if (mAdsDisplayed) {
            mSwitchModeAction.showRecommendBuyNoAds(mAppBilling);
        }
        // Loaded last, once the bridge and the client are in place, so the first page also reaches
        // onPageLoaded.
        mWebView.loadUrl(getString(getHomeUrl()));
    }

    /**
     * The messages page this mode opens on.
     */
    protected int getHomeUrl() {
        return R.string.full_site_messages_url;
    }

    /**
     * Runs the page script, which reports fb_dtsg and the thread mapping through the bridge, and
     * takes the signed-in user from the c_user cookie.
     */
    protected void onPageLoaded(String url) {
        // evaluateJavascript exists from KitKat on; older releases run the same script as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(mPageScript, null);
        } else {
            mWebView.loadUrl("javascript:" + mPageScript);
        }
        // The stored user id and the avatar are updated only when the c_user cookie is present;
        // otherwise both stay as they were.
        String userId = getCookie(url, "c_user");
        if (userId != null) {
            mDBHandler.setUserId(userId);
            Picasso.with(this).load(getString(R.string.avatar_url, userId))
                    .placeholder(R.drawable.ic_messenger).into(mSwitchModeAction.getAvatarImageView());
        }
    }

    /**
     * Example: for the cookies "a=1; c_user=42" and the name c_user, the second piece trims to
     * "c_user=42" and yields "42". The split limit of 2 keeps any '=' inside a value, and no
     * cookies or no match gives null.
     */
    private static String getCookie(String url, String name) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && name.equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // file; an empty file yields "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            // The error is logged and swallowed, and the caller gets an empty script.
            IOUtils.log(TAG, e);
            return "";
        }
    }

    /**
     * What the page's scripts hand the app. They run on the WebView's own thread.
     */
    private class PageBridge {
        @JavascriptInterface
        public void messageRespond(String respondText, String taskId) {
            mRequestHandle.messageRespondCallback(respondText, taskId);
        }

        @JavascriptInterface
        public void pageInfo(final String fbDtsg, final String threadMappings) {
            // Moved to the UI thread because mWebView.getUrl must be called there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stored before the queued tasks run, so any getFBDtsg call they make sees
                    // this page's value.
                    mFBDtsg = fbDtsg;
                    mRequestHandle.extractMappingThreadIds(threadMappings);
                    mRequestHandle.executeQueuedTasks(mWebView.getUrl());
                }
            });
        }
    }

    //////////////////// ExecuteMessageTaskListener /////////////////////////////////
    @Override
    public void doExecute(String rawQuery) {
        mWebView.loadUrl(rawQuery);
    }

    @Override
    public void displayMessages(final List<Message> messages, final ParseMessage parseMessage) {
        // Callers may be off the UI thread, so the panel is shown and filled through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageContentView.setVisibility(View.VISIBLE);
                mRequestHandle.displayMessagesByType(messages, parseMessage);
            }
        });
    }

    @Override
    public String getFBDtsg() {
        return mFBDtsg;
    }

    @Override
    public void loadUrl(String url, boolean b) {
        mWebView.loadUrl(url);
    }

    //////////////////// QueryFragment.OnFragmentInteractionListener /////////////////////////////////
    @Override
    public void seeOlderMessages(String oldestMessageTimestamp, QueryFragment queryFragment) {
        mRequestHandle.loadMoreMessages(queryFragment);
    }

    @Override
    public void seeNewerMessages(QueryFragment queryFragment, String messageId) {
        mRequestHandle.loadNewerMessages(queryFragment, messageId);
    }

    @Override
    public void viewSearchedConversation(String messageId, String conversationId, boolean isThread, QueryFragment queryFragment) {
        mRequestHandle.loadSearchedConversation(messageId, conversationId, isThread, queryFragment);
    }

    //////////////////// Drawer /////////////////////////////////
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Unknown items fall through the switch but still close the drawer.
        switch (item.getItemId()) {
            case R.id.nav_favourites:
                viewFavourites(FavouriteViewAction.RELOAD, null, null);
                break;
            case R.id.nav_info:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.nav_remove_ads:
                mAppBilling.showBuyNoAds();
                break;
        }
        mDrawerLayout.closeDrawers();
        // Returning true marks the item as handled.
        return true;
    }

    @Override
    public void updateAdsDisplay(boolean adsIsDisplayed) {
        mAdsDisplayed = adsIsDisplayed;
        // The remove-ads entry is shown only while ads are displayed.
        mNavigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(adsIsDisplayed);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the favourites list. Otherwise, if RequestHandle allows going back on
        // the web, the WebView goes back, or the activity handles it when there is no history.
        // When canBackWeb returns false, nothing more happens here.
        if (mFavouriteView.getVisibility() == View.VISIBLE) {
            mFavouriteView.setVisibility(View.GONE);
        } else if (mRequestHandle.canBackWeb(mMessageContentView)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    //////////////////// Quick actions /////////////////////////////////
    private void initQuickActions() {
        FloatingActionButton baseFab = (FloatingActionButton) findViewById(R.id.fab_base);
        mQuickActions = new MyFloatingActionButton[]{
                new MyFloatingActionButton(this, R.id.fab_search, this, 1, true, baseFab),
                new MyFloatingActionButton(this, R.id.fab_date, this, 3, true, baseFab),
                new MyFloatingActionButton(this, R.id.fab_bookmark, this, 5, true, baseFab)};
        // The base button shares onClick with the three actions.
        baseFab.setOnClickListener(this);
    }

    /**
     * The base button opens and closes the quick actions; an action closes them too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_search:
                mRequestHandle.showSearchBox(mWebView.getUrl());
                break;
            case R.id.fab_date:
                showDatePicker();
                break;
            case R.id.fab_bookmark:
                showBookmarkPicker();
                break;
        }
        // Trace: when closed and the base is tapped, the flag becomes true and all three expand.
        // When open and an action is tapped, its action runs first, then the flag becomes false
        // and all three hide.
        if (v.getId() == R.id.fab_base || mQuickActionsExpanded) {
            mQuickActionsExpanded = !mQuickActionsExpanded;
            for (MyFloatingActionButton quickAction : mQuickActions) {
                if (mQuickActionsExpanded) {
                    quickAction.expand();
                } else {
                    quickAction.hide();
                }
            }
        }
    }

    private void showDatePicker() {
        final MyCalendarDatePickerDialogFragment datePicker = new MyCalendarDatePickerDialogFragment();
        datePicker.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // The DatePicker month counts from 0, like GregorianCalendar's, so it passes
                // through unchanged; hour and minute come from MyCalendarDatePickerDialogFragment.
                Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth,
                        datePicker.getHourOfDay(), datePicker.getMinute());
                // Milliseconds since the epoch in the device's default time zone, sent as a
                // decimal string together with the current page URL.
                mRequestHandle.queryByTimeStamp(String.valueOf(calendar.getTimeInMillis()), mWebView.getUrl());
            }
        });
        datePicker.show(getFragmentManager(), FRAG_TAG_DATE_PICKER);
    }

    /**
     * Picks how many of the shown messages to keep, from the beginning or the end of the list.
     */
    private void showBookmarkPicker() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.message_content_view);
        // Messages come only from a visible message panel that holds a QueryFragment; anything
        // else counts as none.
        final List<Message> messages = mMessageContentView.getVisibility() == View.VISIBLE
                && fragment instanceof QueryFragment ? ((QueryFragment) fragment).getMessages() : null;
        if (messages == null || messages.isEmpty()) {
            Toast.makeText(this, R.string.no_message_to_bookmark, Toast.LENGTH_SHORT).show();
            return;
        }
        final MyNumberPickerBuilder numberPicker = new MyNumberPickerBuilder();
        // The maximum equals the list size, so the picked number lies between 1 and
        // messages.size().
        numberPicker.setFragmentManager(getFragmentManager()).setMaxNumber(messages.size())
                .setNumberPickerDialogHandler(new NumberPickerDialogFragment.NumberPickerDialogHandler() {
                    @Override
                    public void onDialogNumberSet(int number) {
                        // isFromBegin is read when the number is set, not when the dialog opens.
                        bookmarkMessages(messages, number, numberPicker.isFromBegin()
                                ? SelectionMode.BY_NUMBER_BEGIN : SelectionMode.BY_NUMBER_END);
                    }
                }).show();
    }

    /**
     * The first or last number messages become one favourite, keyed by the first one's timestamp;
     * the favourites list then opens on it.
     */
    protected void bookmarkMessages(List<Message> messages, int number, SelectionMode selectionMode) {
        // Trace: 10 messages and number 3 give indexes 0 to 2 from the beginning, or subList(7,
        // 10) from the end.
        List<Message> picked = selectionMode == SelectionMode.BY_NUMBER_BEGIN
                ? messages.subList(0, number) : messages.subList(messages.size() - number, messages.size());
        // Three parallel arrays: index i holds the text, the timestamp and the author id of the
        // i-th picked message.
        String[] contents = new String[picked.size()];
        String[] timeStamps = new String[picked.size()];
        String[] authors = new String[picked.size()];
        for (int i = 0; i < picked.size(); i++) {
            contents[i] = picked.get(i).getMessageText();
            timeStamps[i] = picked.get(i).getTimestamp();
            authors[i] = picked.get(i).getUser().getUserId();
        }
        // contents[0] doubles as the description, and the name is bookmark_name formatted with the
        // count.
        Favourite favourite = mDBHandler.bookmarkItem(this, timeStamps[0],
                mRequestHandle.getConversationIDIfExist(mWebView.getUrl()),
                getString(R.string.bookmark_name, picked.size()), contents, contents[0], timeStamps, authors);
        // A null result from bookmarkItem is shown as the bookmark limit message.
        if (favourite == null) {
            Toast.makeText(this, R.string.bookmark_limit, Toast.LENGTH_LONG).show();
        } else {
            viewFavourites(FavouriteViewAction.FOCUS_ON, favourite, null);
        }
    }

    //////////////////// Favourites /////////////////////////////////
    private void initFavouriteView() {
        mFavouriteView = findViewById(R.id.favourite_view);
        mFavouriteAdapter = new MyRecyclerAdapter(this, new ArrayList<Favourite>(), mDBHandler, this);
        mFavouriteList = (RecyclerView) findViewById(R.id.favourite_list);
        mFavouriteList.setLayoutManager(new LinearLayoutManager(this));
        mFavouriteList.setAdapter(mFavouriteAdapter);
        mFavouriteList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list can scroll no further down, so
                // each scroll event at the bottom asks for the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    viewFavourites(FavouriteViewAction.LOAD_WITH_PAGING, null, null);
                }
            }
        });
        ((SearchView) findViewById(R.id.favourite_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting asks the store for matching favourites, while typing only filters the
                // adapter's current items.
                viewFavourites(FavouriteViewAction.SEARCH_TEXT, null, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mFavouriteAdapter.getFilter().filter(newText);
                return true;
            }
        });
    }

    /**
     * Shows the favourites list: reloaded, with its next page, focused on one favourite, or with
     * the store's answer to a search.
     */
    protected void viewFavourites(FavouriteViewAction action, Favourite favourite, String query) {
        // The list is made visible for every action, before its content is loaded.
        mFavouriteView.setVisibility(View.VISIBLE);
        switch (action) {
            case RELOAD:
                mFavouriteAdapter.loadMoreByLastItem(true);
                break;
            case LOAD_WITH_PAGING:
                mFavouriteAdapter.loadMoreByLastItem(false);
                break;
            case FOCUS_ON:
                mFavouriteAdapter.loadMoreByLastItem(true);
                // Reloaded first, then the list scrolls to the position that focusOnItem returns
                // for the favourite.
                mFavouriteList.scrollToPosition(mFavouriteAdapter.focusOnItem(favourite));
                break;
            case SEARCH_TEXT:
                mFavouriteAdapter.loadByQuery(query);
                break;
        }
    }

    @Override
    public void onEditFavourite(final Favourite currentFavourite) {
        // Inflated with no parent because the dialog becomes its container.
        View view = LayoutInflater.from(this).inflate(R.layout.favourite_edit, null);
        final EditText description = (EditText) view.findViewById(R.id.edit_description);
        final EditText name = (EditText) view.findViewById(R.id.edit_name);
        description.setText(currentFavourite.getDescription());
        name.setText(currentFavourite.getName());
        new MaterialDialog.Builder(this)
                .title(R.string.edit_favourite)
                .customView(view, true)
                .positiveText(R.string.ok)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.splashEnd)
                .negativeColorRes(R.color.splashEnd)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The favourite changes only when OK is tapped; it is then saved through
                        // DBHandler and the list is redrawn. Cancel leaves it as it was.
                        currentFavourite.setDescription(description.getText().toString());
                        currentFavourite.setName(name.getText().toString());
                        mDBHandler.updateFavourite(ChromiumActivity.this, currentFavourite);
                        mFavouriteAdapter.notifyDataSetChanged();
                    }
                })
                .show();
    }

    @Override
    public void onViewFavouriteContent(Favourite currentFavourite) {
        // Read-only: the description is the title and the stored content is the body.
        new MaterialDialog.Builder(this)
                .title(currentFavourite.getDescription())
                .content(currentFavourite.getContent())
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.splashEnd)
                .show();
    }
}
