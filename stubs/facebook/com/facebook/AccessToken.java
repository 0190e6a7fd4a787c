// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the token of a sign-in and
// the profile that the sign-in answer carried.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String token;
    /**
     * The SDK's AccessToken holds no profile; here GraphRequest answers from it.
     */
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }
}
