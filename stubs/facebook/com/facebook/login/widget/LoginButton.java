// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a click starts the sign-in
// with startActivityForResult; its answer comes back through the activity's onActivityResult.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A click unwraps ContextWrapper base contexts until it reaches an Activity, then sends an intent
 * with a copy of the permission list; registerCallback just passes the callback to the manager.
 */
public class LoginButton extends Button {
    public static final int REQUEST_CODE = 0xFB;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private List<String> permissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                while (!(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                Intent intent = new Intent(ACTION_LOGIN);
                intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(callback);
    }
}
