/*
 * Robolectric tests of where the app goes at start. WelcomeDashboard forwards to MyMainDashboard
 * and finishes when cypherData() holds a client_id, and otherwise stays open with a button that
 * opens Login; a third test checks the rows of ChatBox's message list.
 */
package com.fenmetia.lifelong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void storedClientGoesOnToMyMainDashboard() {
        // commit writes synchronously, so the client_id is already stored when WelcomeDashboard is
        // created.
        cypherData().edit().putString("client_id", "1").commit();
        WelcomeDashboard welcome = Robolectric.buildActivity(WelcomeDashboard.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyMainDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Starting the forwarded activity with that very intent checks that MyMainDashboard sets
        // up from it without throwing.
        Robolectric.buildActivity(MyMainDashboard.class, next).setup();
    }

    @Test
    public void withoutClientTheLoginButtonOpensLogin() {
        WelcomeDashboard welcome = Robolectric.buildActivity(WelcomeDashboard.class).setup().get();
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.btnLoginMain).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(Login.class, next).setup();
    }

    @Test
    public void chatBoxShowsItsFiveRows() {
        ChatBox chatBox = Robolectric.buildActivity(ChatBox.class).setup().get();
        ListView messages = (ListView) chatBox.findViewById(R.id.messages_view);
        assertEquals(5, messages.getAdapter().getCount());
        // getView(0, null, messages) inflates row 0 so that its sender text can be read.
        assertEquals("Sam Otieno", ((android.widget.TextView) messages.getAdapter().getView(0, null, messages)
                .findViewById(R.id.message_sender)).getText().toString());
    }
}
