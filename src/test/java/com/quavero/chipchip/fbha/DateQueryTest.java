/*
 * Tests the date action. Picking a day and time opens the conversation page. The page then sends a
 * query script that carries the chosen moment as a millisecond timestamp. The returned messages
 * appear under a date header, between a load-older row and a load-newer row. Shared helpers drive
 * both pickers and feed canned replies. A second test checks that loading older messages sends a
 * new query and merges the reply without showing an already displayed message twice.
 */
package com.quavero.chipchip.fbha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.github.norlafen.chatmessageview.views.MessageView;
import com.quavero.chipchip.fbha.activity.ChromiumActivity;
import com.quavero.chipchip.fbha.fragment.MessageViewFragment;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateQueryTest extends ScreenTestBase {
    /**
     * Canned reply holding four messages whose ids and millisecond times step one second apart, in
     * the prefixed JSON shape the response parser is given.
     */
    static final String MESSAGES = "for (;;);{\"payload\":{\"actions\":["
            + MessageRoundTripTest.message("one", "mid.1500000001000:m01", 1500000001000L) + ","
            + MessageRoundTripTest.message("two", "mid.1500000002000:m02", 1500000002000L) + ","
            + MessageRoundTripTest.message("three", "mid.1500000003000:m03", 1500000003000L) + ","
            + MessageRoundTripTest.message("four", "mid.1500000004000:m04", 1500000004000L) + "]}}";

    static void idle() {
        // Runs queued main-looper work, so that dialog fragments opened by clicks are attached
        // before their views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks 2017-07-14 at 08:05 in the date action's pickers and confirms. */
    @SuppressWarnings("deprecation")
    static void pickDateAndTime(ChromiumActivity screen) {
        // The date action only becomes reachable after the base floating button opens its menu.
        screen.findViewById(R.id.fab_base).performClick();
        screen.findViewById(R.id.fab_date).performClick();
        idle();
        View dateView = ((MyCalendarDatePickerDialogFragment) screen.getFragmentManager()
                .findFragmentByTag("datePickerDialogFragment")).getView();
        ((DatePicker) dateView.findViewById(R.id.date_picker)).updateDate(2017, 6, 14);
        Button setTime = (Button) dateView.findViewById(R.id.set_time_button);
        assertEquals(View.VISIBLE, setTime.getVisibility());
        // The time button starts at 21:30 before a time is chosen.
        assertEquals("21:30", setTime.getText().toString());

        setTime.performClick();
        idle();
        View timeView = ((RadialTimePickerDialogFragment) screen.getFragmentManager()
                .findFragmentByTag("timePickerDialogFragment")).getView();
        TimePicker timePicker = (TimePicker) timeView.findViewById(R.id.time_picker);
        timePicker.setCurrentHour(8);
        timePicker.setCurrentMinute(5);
        timeView.findViewById(R.id.done_button).performClick();
        // Done in the time dialog writes the choice back to the date dialog's button as
        // zero-padded 24-hour text.
        assertEquals("08:05", setTime.getText().toString());
        dateView.findViewById(R.id.done_button).performClick();
        idle();
    }

    /** Reads the conversation from the picked moment; the site answers with MESSAGES. */
    static ChromiumActivity showMessagesByDate() throws Exception {
        ChromiumActivity screen = startApp();
        openPage(screen, MOBILE_CONVERSATION_URL, MAPPING);
        pickDateAndTime(screen);
        openPage(screen, CONVERSATION_PAGE_URL, "");
        reply(screen, MESSAGES);
        return screen;
    }

    @Test
    public void theChosenMomentQueriesTheConversationAndShowsItsMessages() throws Exception {
        ChromiumActivity screen = startApp();
        openPage(screen, MOBILE_CONVERSATION_URL, MAPPING);
        pickDateAndTime(screen);
        // Confirming the date dialog navigates to the conversation page; the query script is
        // loaded only after that page finishes loading.
        assertEquals(CONVERSATION_PAGE_URL, lastLoaded(screen));
        openPage(screen, CONVERSATION_PAGE_URL, "");
        String js = lastLoaded(screen);
        assertTrue(js.contains("thread_info.php"));
        // Built in the default time zone: year 2017, month 6 (July), day 14, 08:05, the same
        // moment the pickers chose, sent as a quoted timestamp under the conversation id.
        long moment = new GregorianCalendar(2017, 6, 14, 8, 5).getTimeInMillis();
        assertTrue(js.contains("\"messages[user_ids][" + CONVERSATION_ID + "][timestamp]\":\"" + moment + "\""));

        reply(screen, MESSAGES);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.message_content_view) instanceof MessageViewFragment);
        MessageView list = shownList(screen);
        // Rows are joined with '|': the load-older row, the date header, the messages in time
        // order, then the load-newer row.
        assertEquals("Load older messages|2017/07/14|one|two|three|four|Load newer messages|", rows(list));
        // Position 2 is message "one", after the load-older row and the date header, and its time
        // text is formatted from that message's own timestamp.
        TextView time = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.time_text);
        assertEquals(new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a").format(new Date(1500000001000L)), time.getText().toString());
    }

    @Test
    public void theTopRowLoadsOlderMessagesWithoutRepeatingShownOnes() throws Exception {
        ChromiumActivity screen = showMessagesByDate();
        MessageView list = shownList(screen);
        View top = list.getAdapter().getView(0, null, list);
        // Clicking the top row shows its loading icon and sends a new query whose limit is 30.
        list.performItemClick(top, 0, 0);
        assertEquals("loading shows", View.VISIBLE,
                list.getAdapter().getView(0, null, list).findViewById(R.id.load_more_icon).getVisibility());
        assertTrue(lastLoaded(screen).contains("[limit]\":30"));

        // The reply repeats "one", and the list grows only by "zero" at the top, after which the
        // loading icon is gone.
        reply(screen, "for (;;);{\"payload\":{\"actions\":["
                + MessageRoundTripTest.message("zero", "mid.1500000000000:m00", 1500000000000L) + ","
                + MessageRoundTripTest.message("one", "mid.1500000001000:m01", 1500000001000L) + "]}}");
        list = shownList(screen);
        assertEquals("Load older messages|2017/07/14|zero|one|two|three|four|Load newer messages|",
                rows(list));
        assertEquals("loading ends", View.GONE,
                list.getAdapter().getView(0, null, list).findViewById(R.id.load_more_icon).getVisibility());
    }
}
