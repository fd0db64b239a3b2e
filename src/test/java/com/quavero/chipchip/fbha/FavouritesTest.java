/*
 * Robolectric screen tests for favourites: bookmarking a range of shown messages through the
 * quick-action buttons and number picker, the store's limit, paging, search filtering and the row
 * actions. The helpers drive the UI the way a user would. bookmark taps the two floating buttons,
 * fills the picker fragment and idles the main looper. favourites forces a layout so that row can
 * read bound view holders. store builds a DBHandler for USER_ID, and addFavourites writes seeded
 * favourites through it; each seeding test does this before opening the screen that reads the
 * store.
 */
package com.quavero.chipchip.fbha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quavero.chipchip.fbha.activity.ChromiumActivity;
import com.quavero.chipchip.fbha.object.DBHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class FavouritesTest extends ScreenTestBase {
    /**
     * Runs the tasks due on the main looper, so posted work such as showing a dialog fragment or
     * updating the list has finished before the next lookup or assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bookmarks number messages of the shown list, from its beginning or its end. */
    private static void bookmark(ChromiumActivity screen, int number, boolean fromBegin) {
        // fab_base is tapped before fab_bookmark, as a user would tap them; the idle that follows
        // lets the picker fragment attach before it is looked up by its tag.
        screen.findViewById(R.id.fab_base).performClick();
        screen.findViewById(R.id.fab_bookmark).performClick();
        idle();
        View picker = screen.getFragmentManager().findFragmentByTag("numberPickerDialogFragment").getView();
        SwitchCompat fromWhich = (SwitchCompat) picker.findViewById(R.id.from_which);
        // The switch must be visible whenever the picker opens; the case where no picker opens at
        // all is covered by withoutAShownListNothingIsBookmarked.
        assertEquals(View.VISIBLE, fromWhich.getVisibility());
        fromWhich.setChecked(fromBegin);
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(number);
        picker.findViewById(R.id.done_button).performClick();
        idle();
    }

    /**
     * The list is measured and laid out at a fixed 480 by 4000 pixels so that it binds view
     * holders, which row and the paging test read; the tall height leaves room for many rows at
     * once.
     */
    private static RecyclerView favourites(ChromiumActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.favourite_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Each call lays the list out again first, so a row read after an edit or a delete reflects
     * the adapter's current data.
     */
    private static View row(ChromiumActivity screen, int position) {
        return favourites(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static DBHandler store() {
        DBHandler store = new DBHandler(RuntimeEnvironment.getApplication());
        store.setUserId(USER_ID);
        return store;
    }

    /**
     * Favourite i gets the id and timestamp 1400000000000 + i, so for i = 3 both are
     * "1400000000003", with name "name 3", content "content 3" and description "description 3".
     */
    private static void addFavourites(int count) {
        DBHandler store = store();
        for (int i = 1; i <= count; i++) {
            store.addFavourite(new Favourite(String.valueOf(1400000000000L + i), CONVERSATION_ID, USER_ID,
                    "name " + i, "content " + i, "description " + i, String.valueOf(1400000000000L + i), new String[]{USER_ID}));
        }
    }

    /**
     * Opening the conversation page first gives the app a signed-in user and a thread mapping; the
     * drawer's favourites item is then selected.
     */
    private static ChromiumActivity openFavourites() throws Exception {
        ChromiumActivity screen = startApp();
        openPage(screen, MOBILE_CONVERSATION_URL, MAPPING);
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        return screen;
    }

    @Test
    public void bookmarkingTheLastAndFirstMessagesListsThemNewestHighlighted() throws Exception {
        // The messages shown here are "one" to "four". Bookmarking 2 from the end takes "three"
        // and "four"; bookmarking 3 from the beginning takes "one", "two" and "three".
        ChromiumActivity screen = DateQueryTest.showMessagesByDate();
        bookmark(screen, 2, false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.favourite_view).getVisibility());
        assertEquals(1, favourites(screen).getAdapter().getItemCount());
        // Back leaves the favourites view, so the second bookmark starts from the message list
        // again.
        screen.onBackPressed();

        bookmark(screen, 3, true);
        assertEquals(2, favourites(screen).getAdapter().getItemCount());
        // Rows follow the store's order, so the first bookmark sits at 0. Its title is the first
        // message of the range, and its time is that message's timestamp, 1500000003000, passed
        // through Favourite.getDate.
        View last = row(screen, 0);
        assertEquals("three", text(last, R.id.title));
        assertEquals(Favourite.getDate("1500000003000"), text(last, R.id.time));
        View first = row(screen, 1);
        assertEquals("one", text(first, R.id.title));
        // The description counts the messages in the range; this favourite holds three.
        assertEquals("3 messages", text(first, R.id.description));
        // Only the favourite just added gets a TransitionDrawable background, the highlight; the
        // earlier one keeps its plain background.
        assertTrue(first.findViewById(R.id.contentLayout).getBackground() instanceof TransitionDrawable);
        assertFalse(last.findViewById(R.id.contentLayout).getBackground() instanceof TransitionDrawable);

        ArrayList<Favourite> stored = store().getFavorites(screen);
        // The store joins a range's texts with "\n" and its timestamps with ";". The first entry
        // of the thumbnails array is the conversation id.
        assertEquals("three\nfour", stored.get(0).getContent());
        assertEquals("1500000003000;1500000004000", stored.get(0).getTimeStamps());
        assertEquals("one\ntwo\nthree", stored.get(1).getContent());
        assertEquals(CONVERSATION_ID, stored.get(1).getThumbnails()[0]);
    }

    @Test
    public void bookmarkingTheSameMessagesAgainGivesBackTheStoredFavourite() {
        addFavourites(1);
        // The call passes a timestamp that is already stored, with different name, contents and
        // description. The test expects the stored favourite to come back unchanged and the store
        // to still hold a single entry.
        Favourite again = store().bookmarkItem(RuntimeEnvironment.getApplication(), "1400000000001", CONVERSATION_ID,
                "other name", new String[]{"other"}, "other description", new String[]{"1400000000001"}, new String[]{"x"});
        assertEquals(USER_ID, again.getUserId());
        assertEquals("name 1", again.getName());
        assertEquals("content 1", again.getContent());
        assertEquals("description 1", again.getDescription());
        assertEquals(1, store().getFavorites(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void pastTheStoresLimitTheUserIsTold() throws Exception {
        // With 20 favourites already stored, one more bookmark is refused: a toast tells the user,
        // the favourites view stays GONE and the count stays at 20.
        addFavourites(20);
        ChromiumActivity screen = DateQueryTest.showMessagesByDate();
        bookmark(screen, 1, true);
        assertEquals(screen.getString(R.string.bookmark_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.favourite_view).getVisibility());
        assertEquals(20, store().getFavorites(screen).size());
    }

    @Test
    public void theListPagesAtItsEnd() throws Exception {
        addFavourites(101);
        ChromiumActivity screen = openFavourites();
        RecyclerView list = favourites(screen);
        // With 101 stored, the first page holds 100.
        assertEquals(100, list.getAdapter().getItemCount());
        list.scrollToPosition(99);
        // The second layout binds position 99, the last row loaded, and that loads the one
        // remaining favourite; list is the same view that favourites returns.
        favourites(screen);
        assertEquals(101, list.getAdapter().getItemCount());
    }

    @Test
    public void typingFiltersTheRowsAndSubmittingSearchesTheStore() throws Exception {
        addFavourites(12);
        ChromiumActivity screen = openFavourites();
        RecyclerView.Adapter<?> adapter = favourites(screen).getAdapter();
        SearchView search = (SearchView) screen.findViewById(R.id.favourite_search);
        // Of the 12 seeded contents, "content 1" matches 1, 10, 11 and 12, which gives 4 rows.
        // Filtering does not finish at once, so the loop polls up to 50 times with a 50 ms sleep
        // and an idle, at most about 2.5 s, and stops as soon as 4 rows show.
        search.setQuery("content 1", false);
        for (int i = 0; i < 50 && adapter.getItemCount() != 4; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("content 1, 10, 11, 12", 4, adapter.getItemCount());
        // Robolectric filters in one step; on a device this half runs on the filter thread
        ((MyRecyclerAdapter.CustomFilter) ((MyRecyclerAdapter) adapter).getFilter()).performFiltering("content 2");
        // performFiltering only computes a result; the shown rows change only once a result is
        // published, so the count stays at 4.
        assertEquals("the filter thread leaves the shown rows alone", 4, adapter.getItemCount());

        // Submitting, with true as the second argument, searches the store rather than filtering
        // the shown rows. "description 12" matches one favourite, and its row's title shows that
        // description.
        search.setQuery("description 12", true);
        assertEquals(1, adapter.getItemCount());
        assertEquals("description 12", text(row(screen, 0), R.id.title));
        assertEquals("an empty search lists them all", 12, store().getFavoritesByQuery(screen, "").size());
    }

    @Test
    public void focusingOnAFavouriteNotYetListedGivesItsNewPosition() {
        addFavourites(1);
        MyRecyclerAdapter adapter = new MyRecyclerAdapter(Robolectric.buildActivity(Activity.class).get(),
                new ArrayList<Favourite>(), store(), null);
        Favourite stored = store().getFavorites(RuntimeEnvironment.getApplication()).get(0);
        assertEquals(0, adapter.focusOnItem(stored));
    }

    @Test
    public void rowsShareDeleteEditAndOpen() throws Exception {
        addFavourites(2);
        ChromiumActivity screen = openFavourites();

        // Row 0 is seeded favourite 1. open_in_new starts a chooser that wraps a share intent,
        // whose subject is the description and whose text includes the content.
        row(screen, 0).findViewById(R.id.open_in_new).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("description 1", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("content 1"));

        // The star opens an edit dialog. Setting the description to "edited" and confirming
        // changes the title of row 1.
        row(screen, 1).findViewById(R.id.star).performClick();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.getCustomView().findViewById(R.id.edit_description)).setText("edited");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("edited", text(row(screen, 1), R.id.title));

        // The trash button removes favourite 1 from both the adapter and the store.
        row(screen, 0).findViewById(R.id.trash).performClick();
        assertEquals(1, favourites(screen).getAdapter().getItemCount());
        assertEquals(1, store().getFavorites(screen).size());

        // Reopening the favourites view reads the store again. The one favourite left is now at 0
        // and still shows "edited", so the edit was stored and not just shown.
        screen.onBackPressed();
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
        assertEquals("kept after a reload", "edited", text(row(screen, 0), R.id.title));

        // Tapping a row's content opens a dialog with that favourite's full content.
        row(screen, 0).findViewById(R.id.contentLayout).performClick();
        MaterialDialog content = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("content 2", content.getContentView().getText().toString());
    }

    @Test
    public void withoutAShownListNothingIsBookmarked() throws Exception {
        // No page has been opened, so no message list is shown: the bookmark button shows a toast
        // and no picker fragment is added.
        ChromiumActivity screen = startApp();
        screen.findViewById(R.id.fab_base).performClick();
        screen.findViewById(R.id.fab_bookmark).performClick();
        assertEquals(screen.getString(R.string.no_message_to_bookmark), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getFragmentManager().findFragmentByTag("numberPickerDialogFragment"));
    }
}
