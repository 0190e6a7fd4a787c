/*
 * Gathers helpers that screens create per Context: reads of the signed-in client from CYPHER_DATA,
 * an OK dialog, a Bundle built from a Graph API profile, removal of the stored Facebook token, a
 * country lookup and the nested request runner. AsyncAccessServer calls processFinish from both
 * onSuccess and onFailure, so callers parse a single JSON shape. Its optional progress dialog is
 * closed in onFinish, which follows either callback.
 */
package com.fenmetia.lifelong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Locale;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the screens: the signed-in client from CYPHER_DATA, dialogs, the Facebook
 * profile, and AsyncAccessServer, which posts every request to server_url + tag.
 */
public class Jawnie_Lib {
    /**
     * Read once at construction; AsyncAccessServer reads the server_url resource itself instead of
     * this field.
     */
    public final String URLGEN;
    private final Context context;

    public Jawnie_Lib(Context context) {
        this.context = context;
        URLGEN = context.getString(R.string.server_url);
    }

    private SharedPreferences data() {
        return context.getSharedPreferences("CYPHER_DATA", Context.MODE_PRIVATE);
    }

    /**
     * "NONE" comes back when no client_id was stored, so callers test for that string, not for
     * null.
     */
    public String getUser() {
        return data().getString("client_id", "NONE");
    }

    /**
     * Returns an empty string when no profile picture address was stored.
     */
    public String getProfile() {
        return data().getString("profile", "");
    }

    /**
     * A null listener on the OK button means a tap only closes the dialog.
     */
    public void showDiag(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** The Graph API profile as the Bundle WelcomeDashboard reads; absent fields become "". */
    public Bundle getFacebookData(JSONObject object) {
        Bundle bundle = new Bundle();
        String id = object.optString("id");
        bundle.putString("idFacebook", id);
        bundle.putString("profile_pic", "https://graph.facebook.com/" + id + "/picture?width=200&height=150");
        for (String key : new String[]{"first_name", "last_name", "email"}) {
            bundle.putString(key, object.optString(key));
        }
        return bundle;
    }

    /**
     * Removes only the token key from the "facebook" file; CYPHER_DATA is untouched, so client_id
     * stays stored.
     */
    public void deleteAccessToken() {
        context.getSharedPreferences(PrefUtil.PREFS, Context.MODE_PRIVATE).edit().remove(PrefUtil.ACCESS_TOKEN).apply();
    }

    /** The SIM's country, else the network's, else the device locale's, as an ISO code. */
    public String getUserCountry(Context context) {
        // Each source that is null or empty falls through to the next. Example: no SIM country but
        // network "ke" gives "KE". A missing TelephonyManager goes straight to the locale.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? "" : tm.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = tm == null ? "" : tm.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Upper-casing with Locale.US avoids locale-specific case rules, such as the Turkish
        // dotted and dotless i.
        return country.toUpperCase(Locale.US);
    }

    /**
     * Posts params as a form to server_url + tag and hands the reply body, with the same tag
     * object, to delegate.processFinish; a failed request becomes a status ERR reply.
     */
    public static class AsyncAccessServer {
        public interface AsyncResponse {
            void processFinish(String output, String tag);
        }

        private final AsyncResponse delegate;
        private final RequestParams params;
        private final Context context;
        private final String tag;
        private final boolean showProgress;

        public AsyncAccessServer(AsyncResponse delegate, RequestParams params, Context context, String tag, boolean showProgress) {
            this.delegate = delegate;
            this.params = params;
            this.context = context;
            this.tag = tag;
            this.showProgress = showProgress;
        }

        public void execute() {
            // The dialog is created before the request so that onFinish can close it; it is null
            // when showProgress is false, and onFinish checks for that.
            final ProgressDialog progress = showProgress ? ProgressDialog.show(context, null, "Please wait...") : null;
            // The tag is appended with no separator, so "login" becomes server_url + "login";
            // server_url itself must end in whatever separator the paths need.
            new AsyncHttpClient().post(context, context.getString(R.string.server_url) + tag, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String body) {
                    // The body is passed on unparsed; a non-2xx status goes to onFailure instead.
                    delegate.processFinish(body, tag);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                    JSONObject reply = new JSONObject();
                    try {
                        // The message is the throwable's message, or "HTTP <code>" when there is
                        // no throwable; String.valueOf turns a null message into "null". put never
                        // fails for these string values, so the empty catch is not reached.
                        reply.put("status", "ERR").put("message", error == null ? "HTTP " + statusCode : String.valueOf(error.getMessage()));
                    } catch (JSONException ignored) {
                    }
                    delegate.processFinish(reply.toString(), tag);
                }

                @Override
                public void onFinish() {
                    // The checks avoid dismissing a dialog that was never created or is no longer
                    // showing.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            });
        }
    }
}
