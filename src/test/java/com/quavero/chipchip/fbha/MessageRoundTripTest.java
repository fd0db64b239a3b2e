/*
 * End-to-end tests of message search through the WebView. For each request the app loads a
 * javascript: URL that posts to the site, and ScreenTestBase.reply plays the site's answer back
 * through the JS bridge with the task id the post carried. SNIPPETS, OLDER_SNIPPETS and CONTEXT
 * copy the site's JSON replies, including the "for (;;);" prefix; message builds one message
 * object for them. sendSearch shows that a search started on the mobile conversation page first
 * navigates to the conversation page and sends its post only after that page finishes loading. The
 * tests then cover paging, the context list, back handling, input errors, group threads and
 * replies that cannot be parsed.
 */
package com.quavero.chipchip.fbha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.norlafen.chatmessageview.views.MessageView;
import com.quavero.chipchip.fbha.activity.ChromiumActivity;
import com.quavero.chipchip.fbha.adapter.SearchSnippetAdapter;
import com.quavero.chipchip.fbha.fragment.SearchContextFragment;
import com.quavero.chipchip.fbha.fragment.SearchSnippetFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageRoundTripTest extends ScreenTestBase {
    /**
     * One hit for the query "hello" in CONVERSATION_ID. OLDER_SNIPPETS is the next page of older
     * hits, and CONTEXT holds the hit with one earlier message before it.
     */
    static final String SNIPPETS = "for (;;);{\"payload\":{\"search_snippets\":{\"hello\":{\"" + CONVERSATION_ID
            + "\":{\"snippets\":[" + message("hello there", "mid.1500000000000:abc", 1500000000000L) + "]}}}}}";
    static final String OLDER_SNIPPETS = "for (;;);{\"payload\":{\"search_snippets\":{\"hello\":{\"" + CONVERSATION_ID
            + "\":{\"snippets\":[" + message("hello again", "mid.1400000000000:old", 1400000000000L) + "]}}}}}";
    static final String CONTEXT = "for (;;);{\"payload\":{\"mercury_payload\":{\"actions\":["
            + message("before it", "mid.1499999990000:aaa", 1499999990000L) + ","
            + message("hello there", "mid.1500000000000:abc", 1500000000000L) + "]}}}";

    /**
     * The author is "fbid:" followed by CONVERSATION_ID, and the timestamp is a bare JSON number,
     * not a string.
     */
    static String message(String body, String messageId, long timestamp) {
        return "{\"author\":\"fbid:" + CONVERSATION_ID + "\",\"body\":\"" + body + "\",\"message_id\":\""
                + messageId + "\",\"timestamp\":" + timestamp + "}";
    }

    /**
     * The two floating buttons open the search input dialog; the text is typed and the positive
     * button sends it.
     */
    static void search(ChromiumActivity screen, String text) {
        screen.findViewById(R.id.fab_base).performClick();
        screen.findViewById(R.id.fab_search).performClick();
        MaterialDialog box = (MaterialDialog) ShadowDialog.getLatestDialog();
        box.getInputEditText().setText(text);
        box.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Searches "hello" in the conversation; the post goes once the conversation page loads. */
    static ChromiumActivity sendSearch() throws Exception {
        ChromiumActivity screen = startApp();
        openPage(screen, MOBILE_CONVERSATION_URL, MAPPING);
        search(screen, "hello");
        // At first the app only navigates to the conversation page. Once openPage reports that
        // page as finished, this time with an empty mapping, the post is loaded.
        assertEquals("the search waits for the conversation page", CONVERSATION_PAGE_URL, lastLoaded(screen));
        openPage(screen, CONVERSATION_PAGE_URL, "");
        return screen;
    }

    static ChromiumActivity showSnippets() throws Exception {
        ChromiumActivity screen = sendSearch();
        reply(screen, SNIPPETS);
        return screen;
    }

    @Test
    public void searchSendsThePostThroughThePageAndShowsTheSnippets() throws Exception {
        ChromiumActivity screen = sendSearch();
        String js = lastLoaded(screen);
        // The query, the token "token123" that openPage reported and the conversation id must all
        // be filled into the script, and none of the strings yyyyy, xxxxx or zzzzz may be left in
        // it.
        assertTrue(js.startsWith("javascript:(function () {var data = {"));
        assertTrue(js.contains("'https://www.facebook.com/ajax/mercury/search_snippets.php?dpr=1.5'"));
        assertTrue(js.contains("\"query\":\"hello\""));
        assertTrue(js.contains("\"fb_dtsg\":\"token123\""));
        assertTrue(js.contains("\"other_user_fbid\":\"" + CONVERSATION_ID + "\""));
        assertFalse(js.contains("yyyyy") || js.contains("xxxxx") || js.contains("zzzzz"));

        reply(screen, SNIPPETS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_content_view).getVisibility());
        MessageView list = shownList(screen);
        assertTrue(list.getAdapter() instanceof SearchSnippetAdapter);
        // rows joins each row's text with "|": the paging row, the date row and then the hit.
        assertEquals("Load older messages|2017/07/14|hello there|", rows(list));

        // the top row pages older hits
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The first page of older hits asks from offset 10.
        assertTrue(lastLoaded(screen).contains("\"snippetOffset\":10"));
        reply(screen, "<html>error</html>");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // After an error reply the same offset 10 is sent again, so a failed page does not move
        // the offset on.
        assertTrue("a failed page is asked again", lastLoaded(screen).contains("\"snippetOffset\":10"));
        reply(screen, OLDER_SNIPPETS);
        // The older hit goes above the first one, each under its own date row.
        assertEquals("Load older messages|2014/05/13|hello again|2017/07/14|hello there|", rows(shownList(screen)));
    }

    @Test
    public void tappingASnippetOpensItsContextWithOlderAndNewerRows() throws Exception {
        ChromiumActivity screen = showSnippets();
        MessageView snippets = shownList(screen);
        // Position 2 is the hit "hello there", after the paging row at 0 and the date row at 1.
        // Tapping it posts to search_context.php with the hit's message id.
        snippets.getAdapter().getView(2, null, snippets).findViewById(R.id.main_message_container).performClick();
        String js = lastLoaded(screen);
        assertTrue(js.contains("search_context.php"));
        assertTrue(js.contains("\"message_id\":\"mid.1500000000000:abc\""));

        reply(screen, CONTEXT);
        // The context list replaces the snippet list in the same container.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.message_content_view) instanceof SearchContextFragment);
        MessageView context = shownList(screen);
        // The context list has a paging row at each end, with the older message above the hit.
        assertEquals("Load older messages|2017/07/14|before it|hello there|Load newer messages|", rows(context));

        int last = context.getAdapter().getCount() - 1;
        // The last row asks for newer messages: the post goes "down" from the hit's message id,
        // and the reply is added just above "Load newer messages".
        context.performItemClick(context.getAdapter().getView(last, null, context), last, 0);
        js = lastLoaded(screen);
        assertTrue(js.contains("\"direction\":\"down\""));
        assertTrue(js.contains("\"message_id\":\"mid.1500000000000:abc\""));
        reply(screen, "for (;;);{\"payload\":{\"mercury_payload\":{\"actions\":["
                + message("after it", "mid.1500000010000:zzz", 1500000010000L) + "]}}}");
        assertEquals("Load older messages|2017/07/14|before it|hello there|after it|Load newer messages|", rows(shownList(screen)));
    }

    @Test
    public void backClosesTheListsBeforeTheWebViewGoesBack() throws Exception {
        ChromiumActivity screen = showSnippets();
        MessageView snippets = shownList(screen);
        snippets.getAdapter().getView(2, null, snippets).findViewById(R.id.main_message_container).performClick();
        reply(screen, CONTEXT);
        // The WebView is told it can go back, so the test can check that the message lists take
        // back presses before it does.
        shadowOf(webView(screen)).setCanGoBack(true);

        // The first back press returns from the context list to the snippet list without calling
        // goBack on the WebView.
        back(screen);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.message_content_view) instanceof SearchSnippetFragment);
        assertEquals(0, shadowOf(webView(screen)).getGoBackInvocations());
        // The second press hides the content view, and the WebView goes back once.
        back(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.message_content_view).getVisibility());
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        shadowOf(webView(screen)).setCanGoBack(false);
        // With nowhere left to go back to, the third press finishes the activity.
        back(screen);
        assertTrue(screen.isFinishing());
    }

    private static void back(ChromiumActivity screen) {
        screen.onBackPressed();
        // The idle lets fragment changes from the back press finish before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchInputErrorsAreToldAndSendNothing() throws Exception {
        ChromiumActivity screen = startApp();
        screen.findViewById(R.id.fab_base).performClick();
        screen.findViewById(R.id.fab_search).performClick();
        // No page has been opened, so no user is known; the search button only shows a toast.
        assertEquals("no signed-in user", screen.getString(R.string.try_again_with_refresh), ShadowToast.getTextOfLatestToast());

        openPage(screen, MOBILE_CONVERSATION_URL, MAPPING);
        // A one-character query is refused with a toast.
        search(screen, "h");
        assertEquals(screen.getString(R.string.more_2character), ShadowToast.getTextOfLatestToast());

        // The thread's ids in this URL are not the ones in MAPPING. The search is told as
        // undefined, no javascript: URL is loaded and the waiting dialog is closed.
        openPage(screen, "https://m.facebook.com/messages/read/?tid=cid.c.100003333333%3A100004444444", MAPPING);
        search(screen, "hello");
        assertEquals(screen.getString(R.string.conversation_undefined), ShadowToast.getTextOfLatestToast());
        assertFalse(lastLoaded(screen).startsWith("javascript:"));
        assertFalse("no waiting dialog is left", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGroupConversationIsSearchedByItsThreadId() throws Exception {
        ChromiumActivity screen = startApp();
        // A group thread URL carries "id." and a bare thread id. The search goes to messages/t/
        // with that id, and the post names it as thread_fbid.
        openPage(screen, "https://m.facebook.com/messages/read/?tid=id.555666777888", "555666777888_555666777888");
        search(screen, "hello");
        assertEquals("https://www.facebook.com/messages/t/555666777888", lastLoaded(screen));
        openPage(screen, lastLoaded(screen), "");
        assertTrue(lastLoaded(screen).contains("\"thread_fbid\":\"555666777888\""));
    }

    @Test
    public void aReplyThatCannotBeParsedIsToldAndShowsNothing() throws Exception {
        ChromiumActivity screen = sendSearch();
        // An HTML reply cannot be parsed, so an error toast is shown and no fragment is added to
        // the content view.
        reply(screen, "<html>error</html>");
        assertEquals(screen.getString(R.string.error_respond_message), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getFragmentManager().findFragmentById(R.id.message_content_view));
    }
}
