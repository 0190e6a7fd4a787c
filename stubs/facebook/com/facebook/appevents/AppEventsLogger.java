// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Empty here, while the SDK's activateApp logs an app activation event.
     */
    public static void activateApp(Context context) {
    }
}
