/*
 * Robolectric tests of the two sign-in paths: the Facebook button on WelcomeDashboard and the
 * email form on Login. Facebook tests answer the started sign-in with a result intent holding a
 * token and a JSON profile, while form tests fill the fields and click the button. Success shows
 * in the client values of cypherData() and a started MyMainDashboard, and failure in a dialog or
 * toast text and a client_id left at its "NONE" default.
 */
package com.fenmetia.lifelong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /** Taps "fb" and answers the sign-in it starts with the given result. */
    private static void signInWithFacebook(int resultCode, Intent answer) {
        WelcomeDashboard welcome = Robolectric.buildActivity(WelcomeDashboard.class).setup().get();
        welcome.findViewById(R.id.fb).performClick();
        Intent signIn = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(LoginButton.ACTION_LOGIN, signIn.getAction());
        shadowOf(welcome).receiveResult(signIn, resultCode, answer);
    }

    private static Intent facebookAnswer(String email) {
        return new Intent().putExtra("access_token", "token-1")
                .putExtra("profile", "{\"id\":\"42\",\"first_name\":\"Juma\",\"last_name\":\"Otieno\"" + email + "}");
    }

    /**
     * ProgressDialog extends AlertDialog, so a running request's progress dialog gives null just
     * like no dialog at all, letting waitFor poll until a dialog with a real message appears.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void facebookSignInRegistersTheClientAndOpensTheHub() throws Exception {
        signInWithFacebook(Activity.RESULT_OK, facebookAnswer(",\"email\":\"juma@example.com\""));
        waitFor(() -> !cypherData().getString("client_id", "NONE").equals("NONE"));
        assertEquals("Juma Otieno", cypherData().getString("client_name", null));
        // The URL is built from the profile id 42, since the answer holds no picture field.
        assertEquals("https://graph.facebook.com/42/picture?width=200&height=150", cypherData().getString("profile", null));
        assertEquals("token-1", new PrefUtil(RuntimeEnvironment.getApplication()).getFacebookUserInfo());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyMainDashboard.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelledOrRefusedFacebookSignInStoresNoClient() throws Exception {
        signInWithFacebook(Activity.RESULT_CANCELED, null);
        // The stub CallbackManager checks RESULT_CANCELED before it looks at the null data, so
        // this toast comes from the cancel path, not the error path.
        assertEquals("Canceled by the user", ShadowToast.getTextOfLatestToast());

        // no email in the profile: the server refuses the registration
        signInWithFacebook(Activity.RESULT_OK, facebookAnswer(""));
        waitFor(() -> latestDialogMessage() != null);
        // This is the err text that Backend's reg_outh case returns for an absent or empty email.
        assertEquals("An email is needed to register", latestDialogMessage());
        assertEquals("NONE", cypherData().getString("client_id", "NONE"));
    }

    private static Login loginWith(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void formLoginStoresTheAccountAndOpensTheHub() throws Exception {
        Login login = loginWith("amina@example.com", "lifelong");
        waitFor(login::isFinishing);
        // Backend numbers ids from 1 and reads its accounts before its products, so "1" is the
        // first account of its data file.
        assertEquals("1", cypherData().getString("client_id", null));
        assertEquals("Amina Wanjiru", cypherData().getString("client_name", null));
        assertEquals("profiles/amina.png", cypherData().getString("profile", null));
        assertEquals(MyMainDashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formLoginRefusesAWrongPasswordAndEmptyFields() throws Exception {
        loginWith("amina@example.com", "wrong");
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("Wrong email or password", latestDialogMessage());
        assertEquals("NONE", cypherData().getString("client_id", "NONE"));

        // Clears the wrong-password dialog so that the closing assertNull sees only what the two
        // empty-field attempts opened.
        ShadowDialog.reset();
        Login login = loginWith("", "lifelong");
        assertNotNull(((EditText) login.findViewById(R.id.txtEmail)).getError());
        login = loginWith("amina@example.com", "");
        assertNotNull(((EditText) login.findViewById(R.id.txtPassword)).getError());
        assertNull("no request, so no progress dialog", ShadowDialog.getLatestDialog());
    }
}
