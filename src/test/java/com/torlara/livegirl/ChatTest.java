/*
 * Drives the one-to-one Chat activity under Robolectric against the in-process chat API that
 * ChatApi.start brings up before each test, with ann logged in and bob as the partner. Messages
 * are put on the server directly through its answer method, without HTTP. The activity is then
 * opened and awaited with ChatApi.idleUntil. The tests cover the action bar, bubble layout and
 * icons, polling, a reply slower than the poll, sending, a failed send and how often the
 * interstitial shows.
 */
package com.torlara.livegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    String me = "ann", them = "bob";
    /**
     * Kept so a test can destroy the activity it opened.
     */
    ActivityController<Chat> controller;

    @Before
    public void logIn() throws Exception {
        ChatApi.start();
        // commit writes synchronously, so the values are in place before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(ApiUrl.shareUserDetail, Context.MODE_PRIVATE).edit()
                .putString("username", me).putString("gender", "female").commit();
        // These are static fields, so each test sets them again instead of inheriting them from an
        // earlier test.
        UserDetails.chatWith = them;
        UserDetails.chatWithGender = "male";
    }

    void say(String from, String to, String message, String time) {
        // Calls the server's answer method on the test thread, so the message is stored before the
        // next request. The key is spelled "recivername" because answer looks it up that way, and
        // the gender is always "male".
        ChatApi.server.answer(Map.of("action", "sendsingleuserchat", "sendername", from, "recivername", to, "message", message, "time", time, "gender", "male"));
    }

    Chat open() throws Exception {
        controller = Robolectric.buildActivity(Chat.class).setup();
        Chat chat = controller.get();
        // Open counts as done when chat.length is "0" or the layout has at least one child, so it
        // returns as soon as the first bubble exists.
        ChatApi.idleUntil(() -> chat.length.equals("0") || chat.layout.getChildCount() > 0);
        return chat;
    }

    String bubble(Chat chat, int i) {
        return ((TextView) chat.layout.getChildAt(i)).getText().toString();
    }

    void send(Chat chat, String text) {
        chat.messageArea.setText(text);
        chat.sendButton.performClick();
    }

    @Test
    public void opensWithActionBarAndUpClosesIt() throws Exception {
        Chat chat = open();
        ActionBar bar = chat.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(chat.messageArea.isShown() && chat.sendButton.isShown());
        // Simulates the Up button; the activity must then be finishing.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
        controller.destroy();
        // After destroy, a new incoming message and a 3.5 s wait must add no bubble, which checks
        // that polling no longer updates the destroyed activity.
        say(them, me, "too late", "10:05 AM");
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chat.layout.getChildCount());
    }

    @Test
    public void historyShowsYoursRightAndTheirsLeft() throws Exception {
        say(me, them, "hello", "10:00 AM");
        say(them, me, "hi back", "10:01 AM");
        Chat chat = open();
        assertEquals(2, chat.layout.getChildCount());
        // Own messages are labelled "You:-" plus five spaces before the time; the partner's show
        // their name plus three spaces.
        assertEquals("You:-     10:00 AM\nhello", bubble(chat, 0));
        assertEquals(them + "   10:01 AM\nhi back", bubble(chat, 1));
        // For each bubble: gravity, background and left compound icon. The own message is on the
        // right with bubble_in and ann's female icon; the partner's is on the left with bubble_out
        // and bob's male icon.
        int[][] expected = {{Gravity.RIGHT, R.drawable.bubble_in, R.drawable.iconfinder_female}, {Gravity.LEFT, R.drawable.bubble_out, R.drawable.iconfinder_male}};
        for (int i = 0; i < 2; i++) {
            TextView bubble = (TextView) chat.layout.getChildAt(i);
            assertEquals(expected[i][0], ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity);
            assertEquals(expected[i][1], shadowOf(bubble.getBackground()).getCreatedFromResId());
            assertEquals(expected[i][2], shadowOf(bubble.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }

    @Test
    public void pollingAppendsWhatCameLater() throws Exception {
        say(them, me, "first", "10:00 AM");
        Chat chat = open();
        // Counts Volley's network dispatcher threads before the poll, so the test can check
        // afterwards that polling started no new request queue.
        long dispatchers = dispatchers();
        say(them, me, "later", "10:05 AM");
        ChatApi.idleUntil(() -> chat.layout.getChildCount() == 2);
        assertEquals(them + "   10:05 AM\nlater", bubble(chat, 1));
        // Expected to be the string "2", matching the two bubbles.
        assertEquals("2", chat.length);
        assertEquals(dispatchers, dispatchers());
    }

    long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aReplySlowerThanThePollIsShownOnce() throws Exception {
        say(them, me, "hello", "10:00 AM");
        Chat chat;
        // Holding the server's monitor blocks answer, which is synchronized, so every request
        // waits 4 s while polls pile up. Once the monitor is released, the single message must
        // still be shown only once.
        synchronized (ChatApi.server) {
            chat = Robolectric.setupActivity(Chat.class);
            Thread.sleep(4000);
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chat.layout.getChildCount());
    }

    @Test
    public void sendPostsTheTextAndClearsTheField() throws Exception {
        Chat chat = open();
        // An empty text must send nothing, so only one message reaches the server.
        send(chat, "");
        send(chat, "hey there");
        assertEquals("", chat.messageArea.getText().toString());
        ChatApi.idleUntil(() -> chat.layout.getChildCount() == 1);
        // The time comes from the clock, so only its shape is matched, for example "You:-
        // 03:27 PM\nhey there".
        assertTrue(bubble(chat, 0).matches("You:-     \\d\\d:\\d\\d [AP]M\nhey there"));
        String onServer = ChatApi.server.answer(Map.of("action", "receivesingleuserchat", "sendername", me, "recivername", them));
        // Splitting the raw reply on "message_by" and subtracting one counts the stored messages;
        // exactly one shows the empty send added none.
        assertEquals(1, onServer.split("message_by").length - 1);
    }

    @Test
    public void failedSendShowsAToast() throws Exception {
        Chat chat = open();
        // Moves the HTTPS proxy off the tunnel's port, so the send fails and must raise a toast.
        System.setProperty("https.proxyPort", "9");
        send(chat, "lost");
        ChatApi.idleUntil(() -> ShadowToast.shownToastCount() == 1);
    }

    @Test
    public void interstitialOnOpeningAndAfterEveryFourthSend() throws Exception {
        Chat chat = open();
        // The interstitial class in use logs under this tag on each show(), so one entry means one
        // show on opening.
        ChatApi.idleUntil(() -> ShadowLog.getLogsForTag("InterstitialAd").size() == 1);
        for (int i = 1; i <= 4; i++) {
            send(chat, "message " + i);
            shadowOf(Looper.getMainLooper()).idle();
            // The count stays at 1 for the first three sends and reaches 2 on the fourth.
            assertEquals(i < 4 ? 1 : 2, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
        // All four messages must still reach the server and be shown, whatever the ads did.
        ChatApi.idleUntil(() -> chat.layout.getChildCount() == 4);
    }
}
