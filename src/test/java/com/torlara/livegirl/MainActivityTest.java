/*
 * Runs MainActivity under Robolectric with native graphics against the chat API from
 * ChatApi.start. Group messages are seeded through the server's answer method, and the rows the
 * adapters draw are then read. openRoom stores ann as a logged-in female before the activity
 * starts, so onResume goes straight to the room, and the test waits for the expected number of
 * message rows. The tests cover the log-in form, how own and others' messages and the user strip
 * look, and opening a private chat by tapping a sender.
 */
package com.torlara.livegirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    SharedPreferences prefrance;

    @Before
    public void startApi() throws Exception {
        ChatApi.start();
        prefrance = RuntimeEnvironment.getApplication().getSharedPreferences(ApiUrl.shareUserDetail, Context.MODE_PRIVATE);
    }

    MainActivity openRoom(int rows) throws Exception {
        // commit finishes before setupActivity, whose onResume reads these values.
        prefrance.edit().putString("username", "ann").putString("gender", "female").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // getChildCount counts the rows laid out so far, not the adapter's items.
        ChatApi.idleUntil(() -> main.recyclerGroupChat.getChildCount() == rows);
        return main;
    }

    View row(RecyclerView list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    String text(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i, id)).getText().toString();
    }

    int icon(RecyclerView list, int i, int id) {
        // Identifies the drawable by the resource it was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageView) row(list, i, id)).getDrawable()).getCreatedFromResId();
    }

    void say(String from, String message, String gender) {
        // The time is always "10:00 AM"; the group reply hands it back as datetime.
        ChatApi.server.answer(Map.of("action", "sendgroupchat", "sendername", from, "message", message, "time", "10:00 AM", "gender", gender));
    }

    @Test
    public void logInRefusesAnEmptyNameAndKeepsNameAndGender() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, main.layLogin.getVisibility());
        // Only spaces, trimmed to nothing, must be refused with a toast, and nothing is stored.
        main.editName.setText("  ");
        main.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        assertNull(prefrance.getString("username", null));
        main.editName.setText("ann");
        // Choosing female leaves radioMale unchecked, which MainActivity stores as "female".
        main.findViewById(R.id.radioFemale).performClick();
        main.findViewById(R.id.btnLogin).performClick();
        assertEquals("ann", prefrance.getString("username", null));
        assertEquals("female", prefrance.getString("gender", null));
        // Log-in swaps the two layouts within the same click, without restarting the activity.
        assertEquals(View.GONE, main.layLogin.getVisibility());
        assertEquals(View.VISIBLE, main.layRoom.getVisibility());
    }

    @Test
    public void roomShowsYourMessagesAsYouOthersByNameAndEachUserOnce() throws Exception {
        // Three messages from two senders, bob twice, so the user strip must list bob only once.
        say("bob", "one", "male");
        say("bob", "two", "male");
        say("cat", "three", "female");
        MainActivity main = openRoom(3);
        main.messageArea.setText("four");
        main.sendButton.performClick();
        assertEquals("", main.messageArea.getText().toString());
        // The fourth row appears only after the send's reply triggers a full reload.
        ChatApi.idleUntil(() -> main.recyclerGroupChat.getChildCount() == 4);
        RecyclerView room = main.recyclerGroupChat, users = main.recyclerUser;
        assertEquals("bob 10:00 AM one", text(room, 0, R.id.username) + " " + text(room, 0, R.id.datetime) + " " + text(room, 0, R.id.message));
        assertEquals(R.drawable.if_male_icon, icon(room, 0, R.id.advertImage));
        // The own message hides the layout used for others and fills the views ending in "me",
        // labelled "You : -".
        assertEquals(View.GONE, row(room, 3, R.id.layAllUser).getVisibility());
        assertEquals("You : - four", text(room, 3, R.id.usernameme) + " " + text(room, 3, R.id.messageme));
        assertEquals(R.drawable.if_female_icon, icon(room, 3, R.id.advertImageme));
        // Four rows and a set of four drawables means every row has a different background.
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            colours.add(shadowOf(row(room, i, i < 3 ? R.id.userback : R.id.userbackme).getBackground()).getCreatedFromResId());
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.iconone1, R.drawable.icontwo2, R.drawable.iconthree3, R.drawable.iconfour4)), colours);
        // The users are bob and cat from the seed, then ann, who joins by sending; each appears
        // once, in first-message order.
        assertEquals(3, users.getChildCount());
        String[] names = {"bob", "cat", "ann"};
        int[] icons = {R.drawable.if_male_icon, R.drawable.if_female_icon, R.drawable.if_female_icon};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(users, i, R.id.advertTitle));
            assertEquals(icons[i], icon(users, i, R.id.advertImage));
        }
    }

    @Test
    public void tappingASenderOpensChatWithThem() throws Exception {
        say("bob", "hi", "male");
        MainActivity main = openRoom(1);
        // Tapping the sender's name must start Chat and put the partner's name and gender into
        // UserDetails.
        row(main.recyclerGroupChat, 0, R.id.username).performClick();
        assertEquals(Chat.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob", UserDetails.chatWith);
        assertEquals("male", UserDetails.chatWithGender);
    }
}
