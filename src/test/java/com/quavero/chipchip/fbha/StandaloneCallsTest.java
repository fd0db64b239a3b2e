/*
 * Tests two parts outside any screen. LoadMessageTask is driven through Page, a fake
 * ExecuteMessageTaskListener that records the script it is asked to run and the messages it is
 * asked to show. SharedPreference is a favourites store kept per user id. The task's post script
 * is read whole from the send_post.js asset into PynoTaskImpl.sSendingPostJs before the task runs.
 */
package com.quavero.chipchip.fbha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.github.norlafen.chatmessageview.models.Message;
import com.quavero.chipchip.fbha.inf.ExecuteMessageTaskListener;
import com.quavero.chipchip.fbha.inf.ParseMessage;
import com.quavero.chipchip.fbha.object.SharedPreference;
import com.quavero.chipchip.fbha.parser.PynoParseMessageV3;
import com.quavero.chipchip.fbha.task.LoadMessageTask;
import com.quavero.chipchip.fbha.task.PynoTaskImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class StandaloneCallsTest {
    private static final String CONVERSATION_ID = "100002222222";

    /**
     * Keeps only the last script and the last message list; getFBDtsg returns a fixed token, and
     * loadUrl does nothing.
     */
    static class Page implements ExecuteMessageTaskListener {
        String executed;
        List<Message> shown;

        @Override
        public void doExecute(String rawQuery) {
            executed = rawQuery;
        }

        @Override
        public void displayMessages(List<Message> messages, ParseMessage parseMessage) {
            shown = messages;
        }

        @Override
        public String getFBDtsg() {
            return "token123";
        }

        @Override
        public void loadUrl(String url, boolean b) {
        }
    }

    /**
     * One graph message node: the sender id, the text, and the precise timestamp as a string.
     */
    private static String node(String sender, String text, long timestamp) {
        return "{\"message_sender\":{\"id\":\"" + sender + "\"},\"snippet\":\"" + text
                + "\",\"timestamp_precise\":\"" + timestamp + "\"}";
    }

    @Test
    public void loadMessageTaskPostsABatchQueryAndGroupsTheReply() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The "\\A" delimiter makes the Scanner return the whole asset as one token.
        PynoTaskImpl.sSendingPostJs = new Scanner(app.getAssets().open("send_post.js"), "UTF-8").useDelimiter("\\A").next();
        Page page = new Page();
        LoadMessageTask task = new LoadMessageTask(CONVERSATION_ID, "1500000000", page, null,
                new PynoParseMessageV3("100001111111", CONVERSATION_ID, false));
        task.execute();
        // Without a docId, execute leaves executed null, so nothing is sent.
        assertNull("no docId yet: nothing is sent", page.executed);

        task.setDocId("1234567890");
        task.execute();
        assertTrue(page.executed.contains("'https://www.facebook.com/api/graphqlbatch/'"));
        // The "before" value given as "1500000000" is sent as "1500000000000", and its quotes
        // appear escaped with backslashes inside the script.
        assertTrue(page.executed.contains("\\\"before\\\":\\\"1500000000000\\\""));

        // The reply is two JSON lines separated by "\r\n": the batch result first, then a status
        // line. With three messages, renderResult returns false.
        assertFalse(task.renderResult("{\"o0\":{\"data\":{\"message_thread\":{\"messages\":{\"nodes\":["
                + node("100002222222", "hi", 1500000000000L) + "," + node("100002222222", "there", 1500000001000L) + ","
                + node("100001111111", "mine", 1500000002000L) + "]}}}}}\r\n{\"successful_results\":1}"));
        assertEquals(3, page.shown.size());
        Message first = page.shown.get(0);
        Message second = page.shown.get(1);
        // The second message comes from the same sender one second later, so it hides its time.
        // The third comes from the user id given to the parser, so it is shown on the right.
        assertFalse("same minute, same author: one icon", first.isIconVisible());
        assertTrue(second.isHideTime());
        assertTrue(page.shown.get(2).isRightMessage());
        // A result with no message data makes renderResult return true.
        assertTrue(task.renderResult("{\"o0\":{}}"));
    }

    @Test
    public void sharedPreferenceKeepsEachUsersFavourites() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreference store = new SharedPreference("100001111111");
        // Each favourite's contents are joined with "\n", and its range of timestamps is kept.
        Favourite first = store.bookmarkItem(app, "1500000001000", CONVERSATION_ID, "first",
                new String[]{"one", "two"}, "description", new String[]{"1500000001000", "1500000002000"}, new String[]{"a"});
        Favourite second = store.bookmarkItem(app, "1500000003000", CONVERSATION_ID, "second",
                new String[]{"three"}, "description", new String[]{"1500000003000"}, new String[]{"a"});
        assertEquals("one\ntwo", first.getContent());
        // A timestamp inside a stored range counts as bookmarked, not just the range's first one.
        // Bookmarking it again returns the stored favourite, not the new name.
        assertTrue(store.isBookmarked(app, "1500000002000", CONVERSATION_ID));
        assertEquals("a stored match comes back", "first", store.bookmarkItem(app, "1500000002000", CONVERSATION_ID,
                "other", new String[]{"x"}, "other", new String[]{"1500000002000"}, new String[]{"b"}).getName());
        // Favourites are kept per user id; another user gets null, not an empty list.
        assertNull("another user sees none", new SharedPreference("100003333333").getFavorites(app));

        second.setDescription("edited");
        // Updating a favourite keeps the order of entries and stores the new description.
        store.updateFavourite(app, second);
        assertEquals("first", store.getFavorites(app).get(0).getName());
        assertEquals("edited", store.getFavorites(app).get(1).getDescription());

        // Removing the second favourite leaves the first one, still at position 0.
        store.removeFavorite(app, second);
        assertEquals(1, store.getFavorites(app).size());
        assertEquals("first", store.getFavorites(app).get(0).getName());
    }
}
