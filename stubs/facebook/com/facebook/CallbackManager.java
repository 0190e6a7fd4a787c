// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): hands the sign-in answer
// that comes back through onActivityResult to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> callback;

    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The answer carries "access_token" and "profile" (the signed-in profile as JSON), or "error". */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginButton.REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.hasExtra("error")) {
            callback.onError(new FacebookException(data == null ? "No answer" : data.getStringExtra("error")));
        } else {
            try {
                // The SDK's sign-in answer carries no profile; this stub reads it from the
                // "profile" extra.
                JSONObject profile = new JSONObject(data.getStringExtra("profile"));
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"), profile)));
            } catch (JSONException | NullPointerException e) {
                callback.onError(new FacebookException("Bad profile: " + e.getMessage()));
            }
        }
        return true;
    }
}
