package com.quavero.chipchip.fbha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.github.norlafen.chatmessageview.views.MessageView;

import com.quavero.chipchip.fbha.activity.ChromiumActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app as its users do, from SplashActivity, and plays the site's part: a page that
 * finishes loading, and the page's scripts calling the app's JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected static final String USER_ID = "100001111111";
    protected static final String CONVERSATION_ID = "100002222222";
    protected static final String MOBILE_CONVERSATION_URL =
            "https://m.facebook.com/messages/read/?tid=cid.c." + USER_ID + "%3A" + CONVERSATION_ID;
    protected static final String CONVERSATION_PAGE_URL = "https://www.facebook.com/messages/t/" + CONVERSATION_ID;
    protected static final String MAPPING = USER_ID + "_" + CONVERSATION_ID;

    @Before
    public void keepNoAdsOfferAway() {
        // the no-ads offer is random; tests that count dialogs start without it
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_MODE", Context.MODE_PRIVATE)
                .edit().putBoolean("NEVER_SHOW_RECOMMEND_BUY_NOADS", true).commit();
    }

    protected static <T extends Activity> T startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static ChromiumActivity startApp() throws Exception {
        return startNext(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    protected static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    /**
     * The site: the page at url finishes loading for the signed-in user, and its script reports
     * the token and the thread mapping.
     */
    protected static void openPage(ChromiumActivity activity, String url, String mapping) throws Exception {
        CookieManager.getInstance().setCookie(url, "c_user=" + USER_ID);
        WebView webView = webView(activity);
        webView.loadUrl(url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        callBridge(activity, "pageInfo", "token123", mapping);
    }

    protected static void callBridge(Activity activity, String method, String first, String second) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface(ChromiumActivity.JS_BRIDGE);
        Method call = bridge.getClass().getMethod(method, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, first, second);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The site: the post the app sent last is answered with reply, for the task id it carried.
     */
    protected static void reply(Activity activity, String reply) throws Exception {
        Matcher taskId = Pattern.compile("messageRespond\\(request.responseText, '([^']*)'\\)")
                .matcher(shadowOf(webView(activity)).getLastLoadedUrl());
        taskId.find();
        // the page's JS engine reads the \\uXXXX escapes of the string literal
        Matcher escape = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(taskId.group(1));
        StringBuffer id = new StringBuffer();
        while (escape.find()) {
            escape.appendReplacement(id, String.valueOf((char) Integer.parseInt(escape.group(1), 16)));
        }
        callBridge(activity, "messageRespond", reply, escape.appendTail(id).toString());
    }

    protected static String lastLoaded(ChromiumActivity screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    protected static MessageView shownList(ChromiumActivity screen) {
        return (MessageView) screen.getFragmentManager().findFragmentById(R.id.message_content_view).getView();
    }

    /** The texts of the list's rows: message texts, date texts and the paging rows. */
    protected static String rows(MessageView list) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.message_text);
            if (text == null) {
                text = (TextView) row.findViewById(row.findViewById(R.id.load_more).getVisibility() == View.VISIBLE
                        ? R.id.load_more : R.id.date_separate_text);
            }
            rows.append(text.getText()).append('|');
        }
        return rows.toString();
    }
}
