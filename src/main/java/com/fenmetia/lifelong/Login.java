/*
 * Checks that email and password are non-empty, posts them under the login tag with a progress
 * dialog, and handles the JSON reply in processFinish. Reply handling is posted to the main looper
 * because it shows dialogs, writes preferences and starts activities. On SUCC, client_id,
 * client_name and profile are written to CYPHER_DATA before the dashboard starts. On ERR the
 * server's message is shown, and any other status does nothing.
 */
package com.fenmetia.lifelong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form login with email and password; a known account is stored in CYPHER_DATA and opens
 * MyMainDashboard.
 */
public class Login extends AppCompatActivity implements Jawnie_Lib.AsyncAccessServer.AsyncResponse {
    EditText txtEmail;
    EditText txtPassword;
    Button btnLogin;
    Jawnie_Lib lib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lib = new Jawnie_Lib(this);

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = txtEmail.getText().toString();
                String password = txtPassword.getText().toString();
                // Only empty text is refused, so whitespace passes. Email is checked first, so
                // each tap shows at most one error.
                if (email.equals("")) {
                    txtEmail.setError("Enter your email");
                } else if (password.equals("")) {
                    txtPassword.setError("Enter your password");
                } else {
                    RequestParams args = new RequestParams();
                    args.put("email", email);
                    args.put("password", password);
                    // This activity is both the reply delegate and the context for the progress
                    // dialog; the tag "login" is also the URL suffix.
                    new Jawnie_Lib.AsyncAccessServer(Login.this, args, Login.this, "login", true).execute();
                }
            }
        });
    }

    @Override
    public void processFinish(final String output, final String tag_res) {
        // Posting to the main looper makes the body run on the UI thread, whichever thread
        // delivered the reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(output);
                    // getString throws JSONException when status or message is missing or the body
                    // is not JSON, and the catch below turns that into a "Json Error" dialog. The
                    // ERR reply built by AsyncAccessServer always carries both keys.
                    String status = object.getString("status");
                    String message = object.getString("message");
                    if (status.equals("ERR")) {
                        lib.showDiag("Login Failed", message);
                    } else if (status.equals("SUCC")) {
                        SharedPreferences.Editor editor = getSharedPreferences("CYPHER_DATA", Context.MODE_PRIVATE).edit();
                        editor.putString("client_id", object.getString("client_id"));
                        editor.putString("client_name", object.getString("client_name"));
                        // The server's profile_pic is stored under "profile", the key
                        // Jawnie_Lib.getProfile reads.
                        editor.putString("profile", object.getString("profile_pic"));
                        // commit writes synchronously, so the dashboard started next already sees
                        // client_id.
                        editor.commit();

                        Intent intent = new Intent(Login.this, MyMainDashboard.class);
                        // NEW_TASK together with CLEAR_TASK empties the task before the dashboard
                        // starts, so Back from the dashboard does not return to this login form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    lib.showDiag("Json Error : ", e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
}
