/*
 * Tests ChatAppActivity's history load, sending, sound and polling against the backend. Setup
 * creates a General case holding one client and one doctor message, registers media info for the
 * sent sound so ShadowMediaPlayer can play it, and records every player created. It then opens the
 * chat and waits until msgDtoList holds four rows: two the screen adds itself, the second showing
 * the case description, followed by the two history messages.
 */
package com.fenmetia.lifelong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChatTest extends AppTest {
    private String caseId;
    private ActivityController<ChatAppActivity> screen;
    private ChatAppActivity chat;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void openTheChatOfACase() throws Exception {
        cypherData().edit().putString("client_id", "1").commit();
        caseId = call("create_case", "client", "1", "category", "General", "case_description", "Fever").getString("id");
        call("send_message", "client", "1", "case", caseId, "type", "CLIENT", "seen", "NO", "message", "Since Monday");
        call("send_message", "client", "1", "case", caseId, "type", "DOCTOR", "seen", "YES", "message", "Any cough?");
        // Without MediaInfo registered for this data source, ShadowMediaPlayer cannot prepare it.
        // A 150 ms duration with no preparation delay lets playback finish within one second of
        // idled looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.sent), new ShadowMediaPlayer.MediaInfo(150, 0));
        // The listener adds each new player's shadow to players, so tests can read the first
        // player's state.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        screen = Robolectric.buildActivity(ChatAppActivity.class, new Intent().putExtra("case_id", caseId)
                .putExtra("case_description", "Fever").putExtra("category", "General")).setup();
        chat = screen.get();
        // Four rows: the two opening rows plus the two history messages.
        waitFor(() -> chat.msgDtoList.size() == 4);
    }

    private int rowsSaying(String text) {
        int n = 0;
        for (ChatAppMsgDTO row : chat.msgDtoList) {
            // Counts exact matches of the text, so a message added twice counts as 2.
            n += text.equals(row.getMsgContent()) ? 1 : 0;
        }
        return n;
    }

    private JSONArray serverHistory() throws Exception {
        return call("get_messages", "client", "1", "case", caseId).getJSONArray("data");
    }

    @Test
    public void theHistoryFollowsTheTwoOpeningRows() {
        assertEquals("Fever", chat.msgDtoList.get(1).getMsgContent());
        assertEquals("Since Monday", chat.msgDtoList.get(2).getMsgContent());
        // The CLIENT message shows as MSG_TYPE_SENT; the DOCTOR message at index 3 shows as
        // MSG_TYPE_RECEIVED.
        assertEquals("MSG_TYPE_SENT", chat.msgDtoList.get(2).getMsgType());
        assertEquals("Any cough?", chat.msgDtoList.get(3).getMsgContent());
        assertEquals("MSG_TYPE_RECEIVED", chat.msgDtoList.get(3).getMsgType());
    }

    @Test
    public void aSentMessageShowsReachesTheServerAndPlaysTheSound() throws Exception {
        EditText input = (EditText) chat.findViewById(R.id.chat_input_msg);
        input.setText("Yes, a dry cough");
        chat.findViewById(R.id.chat_send_msg).performClick();
        // The row is added at once on the click, before any server reply.
        assertEquals("Yes, a dry cough", chat.msgDtoList.get(4).getMsgContent());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // One second of looper time lets the 150 ms clip complete; END means the player was
        // released after it finished.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // The server history grows from 2 to 3 messages.
        waitFor(() -> serverHistory().length() == 3);
        assertEquals("Yes, a dry cough", serverHistory().getJSONObject(2).getString("message"));
    }

    @Test
    public void anEmptyMessageSendsNothing() throws Exception {
        chat.findViewById(R.id.chat_send_msg).performClick();
        assertEquals(4, chat.msgDtoList.size());
        assertTrue(players.isEmpty());
        // The pause gives any request time to reach the backend, so a count still at 2 shows that
        // nothing was sent.
        Thread.sleep(300);
        assertEquals(2, serverHistory().length());
    }

    @Test
    public void theDoctorsReplyAppearsAfterThePollOnce() throws Exception {
        call("send_message", "client", "1", "case", caseId, "type", "DOCTOR", "seen", "NO", "message", "Drink water");
        // Advancing scheduled tasks by 18 s runs the screen's poll, whose reply waitFor then lets
        // through.
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
        waitFor(() -> rowsSaying("Drink water") == 1);
        assertEquals("MSG_TYPE_RECEIVED", chat.msgDtoList.get(4).getMsgType());
        // A second 18 s advance runs another poll; the sleep and idle let that reply arrive and be
        // handled, and one row still saying "Drink water" shows it was not added again.
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, rowsSaying("Drink water"));
    }

    @Test
    public void thePollStopsWhenTheScreenCloses() throws Exception {
        // The screen is destroyed before the doctor's message exists, so a running poll would be
        // the only thing that could fetch it.
        screen.pause().stop().destroy();
        call("send_message", "client", "1", "case", caseId, "type", "DOCTOR", "seen", "NO", "message", "Drink water");
        ShadowLooper.idleMainLooper(18, TimeUnit.SECONDS);
        Thread.sleep(500);
        // The test reads a single message still returned by check_new_message as proof that no
        // poll ran after destroy.
        assertEquals(1, call("check_new_message", "client", "1", "case", caseId).getJSONArray("data").length());
    }
}
