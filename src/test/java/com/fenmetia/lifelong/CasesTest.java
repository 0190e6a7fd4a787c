/*
 * Tests the path from the category hub through CaseList to the chat. Setup marks client 1 as
 * signed in and creates two Nutrition cases and one General case directly on the backend, keeping
 * the first case's id so that the extra passed to the chat can be checked. Robolectric drives the
 * screens, and waitFor is used wherever a screen depends on a server reply.
 */
package com.fenmetia.lifelong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CasesTest extends AppTest {
    private String firstCase;

    @Before
    public void signInWithTwoCases() throws Exception {
        // commit writes before any screen is built, so CaseList reads client 1 as the signed-in
        // user.
        cypherData().edit().putString("client_id", "1").commit();
        firstCase = call("create_case", "client", "1", "category", "Nutrition", "case_description", "Poor appetite").getString("id");
        call("create_case", "client", "1", "category", "Nutrition", "case_description", "Weight loss");
        call("create_case", "client", "1", "category", "General", "case_description", "Headache");
    }

    private static CaseList openCategory(String category) {
        // setup() runs create, start and resume, so CaseList has already sent its request when it
        // is returned.
        return Robolectric.buildActivity(CaseList.class, new Intent().putExtra("category", category)).setup().get();
    }

    @Test
    public void aCategoryOpensItsCaseList() {
        MyMainDashboard hub = Robolectric.buildActivity(MyMainDashboard.class).setup().get();
        // Position 3 of case_categories is Nutrition, as the next assertions check.
        shadowOf((ListView) hub.findViewById(R.id.lstCategories)).performItemClick(3);
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(CaseList.class.getName(), next.getComponent().getClassName());
        assertEquals("Nutrition", next.getStringExtra("category"));
    }

    @Test
    public void theCategorysCasesAreListedAndATapOpensTheChat() throws Exception {
        CaseList cases = openCategory("Nutrition");
        final ListView list = (ListView) cases.findViewById(R.id.listview);
        // The adapter is only set once the cases reply has been handled, so a non-null adapter
        // means the list has loaded.
        waitFor(() -> list.getAdapter() != null);
        // Two rows, because only the Nutrition cases are listed; the General "Headache" case is
        // not.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent chat = shadowOf(cases).getNextStartedActivity();
        assertEquals(ChatAppActivity.class.getName(), chat.getComponent().getClassName());
        // Row 0 is the first case created, which relies on the server returning cases in creation
        // order.
        assertEquals(firstCase, chat.getStringExtra("case_id"));
        assertEquals("Poor appetite", chat.getStringExtra("case_description"));
    }

    @Test
    public void aNewCaseOpensTheChatAndAnEmptyOneIsRefused() throws Exception {
        final CaseList cases = openCategory("General");
        EditText description = cases.txtCaseDescription;
        cases.findViewById(R.id.btnCaseCreation).performClick();
        // An empty description sets an error on the field and sends nothing, so the server still
        // holds the one General case.
        assertNotNull(description.getError());
        assertEquals(1, call("get_cases", "client", "1", "category", "General").getJSONArray("data").length());

        description.setText("Back pain");
        cases.findViewById(R.id.btnCaseCreation).performClick();
        final Intent[] chat = new Intent[1];
        // A one-element array lets the lambda keep the started intent, since a lambda can only
        // capture effectively final locals.
        waitFor(() -> (chat[0] = shadowOf(cases).getNextStartedActivity()) != null);
        assertEquals(ChatAppActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals("Back pain", chat[0].getStringExtra("case_description"));
        // The one General case from setup plus "Back pain" gives 2.
        assertEquals(2, call("get_cases", "client", "1", "category", "General").getJSONArray("data").length());
    }
}
