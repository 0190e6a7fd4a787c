/*
 * Serves as the landing screen for a user who has not signed in. It sends a user who is already
 * registered straight to MyMainDashboard, shows products fetched from the server, and offers login
 * either through the Login screen or through Facebook. A Facebook login fetches the profile with a
 * Graph request and posts it to the server under the tag "reg_outh", while the product fetch uses
 * the tag "get_products". Both server replies arrive in processFinish, which branches on the tag.
 * The client_id in the "CYPHER_DATA" preferences ties the paths together: processFinish writes it
 * after a successful registration, and onCreate reads it to decide whether to skip this screen.
 */
package com.fenmetia.lifelong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing AsyncResponse lets each AsyncAccessServer created here hand its server reply back
 * through processFinish, together with the tag it was started with.
 */
public class WelcomeDashboard extends AppCompatActivity implements  Jawnie_Lib.AsyncAccessServer.AsyncResponse {
    CardView cdSearch;
    CardView cdEkibanda;
    CardView cdSell;
    CardView cdKnowledgeDashboard;
    Button btnLogin;
    ListView list;
    Jawnie_Lib lib;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private TextView info;
    /**
     * Holds one product id per list row, in the same order as the adapter's rows, so that a
     * clicked row position maps to its id. processFinish clears and refills it on each product
     * reply.
     */
    ArrayList<String> product_ids = new ArrayList<>();
    Button btnRegWelcome;
    Button btnFeedback;
    Runnable runnableCode;
    String client_id;
    /**
     * Set in onCreate and sent as the country field of a Facebook registration. It stays empty
     * until onCreate sets it.
     */
    String country= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        PrefUtil pref = new PrefUtil(getApplicationContext());

        pref.getFacebookUserInfo();
        lib = new Jawnie_Lib(WelcomeDashboard.this);

        //USER LOCATION
        country = lib.getUserCountry(getApplicationContext());

        cdEkibanda = (CardView) findViewById(R.id.cdEKibandaMain);

        btnLogin = (Button) findViewById(R.id.btnLoginMain);

        list = (ListView) findViewById(R.id.list);
        // The clicked position indexes product_ids directly, which holds only while that list is
        // filled in the same loop as the adapter's lists.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WelcomeDashboard.this, ProductDetails.class);
                intent.putExtra("product_id", product_ids.get(position));
                startActivity(intent);
            }
        });

        // Initializes the Facebook SDK and activates app-event logging before the login callback
        // below is registered.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        loginButton = (LoginButton) findViewById(R.id.login_button);

        // Receives the activity results that onActivityResult forwards and routes them to the
        // callback registered on loginButton. Without that forwarding, none of the callback
        // methods would fire.
        callbackManager = CallbackManager.Factory.create();

        Button btFb = (Button) findViewById(R.id.fb);
        btFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom button forwards to the hidden Facebook login button
                loginButton.performClick();
            }
        });


        // Requests the profile and email permissions. The email is what the registration below
        // sends as the account's email.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Toast.makeText(WelcomeDashboard.this, "We have received your request", Toast.LENGTH_SHORT).show();

                // Saves the access token through PrefUtil before the Graph request goes out, so
                // the token is stored even if the profile fetch fails.
                String accessToken = loginResult.getAccessToken().getToken();
                PrefUtil prefUtil = new PrefUtil(getApplicationContext());
                prefUtil.saveAccessToken(accessToken);

// creating the facebook graph request for recieving user info
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Converts the Graph JSON into a Bundle. The keys read below
                                // ("email", "first_name", "last_name", "profile_pic",
                                // "idFacebook") must match the keys this Bundle uses.
                                Bundle facebookData = lib.getFacebookData(object);


                                Toast.makeText(WelcomeDashboard.this, "Name : "+facebookData.getString("email"), Toast.LENGTH_SHORT).show();


                                RequestParams args = new RequestParams();
                                args.put("email", facebookData.getString("email"));
                                // Joins the first and last names with one space, so "Ann" and
                                // "Lee" become "Ann Lee".
                                args.put("full_name", facebookData.getString("first_name")+" "+facebookData.getString("last_name"));
                                args.put("country",country);
                                args.put("profile_link",facebookData.getString("profile_pic"));
                                args.put("oath_provider","Facebook");
                                args.put("oath_id",facebookData.getString("idFacebook"));

                                // Sends the profile to the server under the tag "reg_outh".
                                // processFinish picks that tag up and stores the returned client.
                                new Jawnie_Lib.AsyncAccessServer(WelcomeDashboard.this, args, WelcomeDashboard.this,"reg_outh",true).execute();
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph reply to these fields, and onCompleted reads only what they
                // provide.
                parameters.putString("fields","id,first_name,last_name,email,gender");
                request.setParameters(parameters);
                // Returns at once. onCompleted runs later, once the Graph reply arrives.
                request.executeAsync();
                Toast.makeText(WelcomeDashboard.this, "We have received your request", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(WelcomeDashboard.this, "Canceled by the user", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                Log.d("Error", "Login attempt failed.");
                // Removes the stored access token after a failed login attempt.
                lib.deleteAccessToken();

            }
        });


        SharedPreferences settings = getApplication().getSharedPreferences("CYPHER_DATA", Context.MODE_PRIVATE);

        // The default "NONE" marks a device with no registered client. Any other value was saved
        // by processFinish after a successful registration.
        String client_id = settings.getString("client_id", "NONE");


        // The redirect calls finish(), but onCreate keeps running, so the login listener and the
        // product request below are still set up.
        if(!client_id.equals("NONE")){

                Intent intent = new Intent(WelcomeDashboard.this, MyMainDashboard.class);
                // The activity is started from the application context rather than from this
                // activity, which requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                finish();
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeDashboard.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        });
        getRandomProduct();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the login activity's result to the Facebook SDK, which then calls onSuccess,
        // onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Asks the server for products with a limit of 1. The reply reaches processFinish with the tag
     * "get_products".
     */
    public void getRandomProduct(){
        RequestParams rParams = new RequestParams();
        rParams.put("limit", 1);
        new Jawnie_Lib.AsyncAccessServer(this, rParams, this,"get_products",false).execute();
    }

    //NOTIFIER
    @Override
    public void processFinish(final String output,final String tag_res) {
        // Posting to the main looper runs the dialogs, the activity launch and the adapter update
        // on the UI thread, whichever thread delivered the reply.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                                // Both replies must be JSON objects with "status" and "message". A
                                // missing key throws JSONException, which the dialog at the bottom
                                // reports.
                                JSONObject object = new JSONObject(output);
                                final String status = object.getString("status");
                                final String message = object.getString("message");



                                if(tag_res=="reg_outh") {
                                    if (status.equals("ERR")) {
                                        lib.showDiag("Failed to get products", message);

                                    }
                                    else if(status.equals("SUCC")) {

                                        lib.showDiag("Success", message + " Account : " + object.getString("client_id"));

                                        String client_name = object.getString("client_name");
                                        String client_id = object.getString("client_id");
                                        String profile = object.getString("profile_pic");

                                        // Stores the client in the same preferences file and key
                                        // that onCreate checks, so the next launch skips this
                                        // screen.
                                        SharedPreferences settings = getApplication().getSharedPreferences("CYPHER_DATA", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("client_id", client_id);
                                        editor.putString("client_name", client_name);
                                        editor.putString("profile", profile);

                                        // commit() writes synchronously, so the values are saved
                                        // before MyMainDashboard starts and this activity
                                        // finishes.
                                        editor.commit();

                                        Intent intent = new Intent(getApplication(), MyMainDashboard.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplication().startActivity(intent);
                                        finish();

                                    }
                                }

                                if(tag_res=="get_products"){
                                    if (status.equals("ERR")) {

                                    } else if(status.equals("SUCC")) {
                                        // The lists below are parallel: index i in each one, and
                                        // in product_ids, describes the same product.
                                        JSONArray jResults = object.getJSONArray("data");
                                        ArrayList<String> product_name = new ArrayList<String>();
                                        ArrayList<String> photo = new ArrayList<String>();
                                        ArrayList<String> product_price = new ArrayList<String>();
                                        ArrayList<String> product_category = new ArrayList<String>();
                                        ArrayList<String> location = new ArrayList<String>();
                                        ArrayList<String> time = new ArrayList<String>();
                                        ArrayList<String> rating = new ArrayList<>();
                                        // Clearing product_ids keeps its indexes aligned with the
                                        // new adapter's rows instead of the ones from an earlier
                                        // reply.
                                        product_ids.clear();

                                        for (int i = 0; i < jResults.length(); i++) {
                                            JSONObject q = jResults.getJSONObject(i);
                                            Log.i("DATA : ", q.getString("product_name")+" ID : "+i);
                                            product_name.add(q.getString("product_name"));
                                            // The photo value is URL-decoded and then prefixed
                                            // with lib.URLGEN. For example, "img%2Fa.jpg" becomes
                                            // URLGEN + "img/a.jpg".
                                            photo.add(lib.URLGEN + URLDecoder.decode(q.getString("photo"), "UTF-8"));
                                            product_price.add(q.getString("product_price"));
                                            product_category.add(q.getString("category"));
                                            location.add(q.getString("location"));
                                            product_ids.add(q.getString("product_id"));
                                            time.add(q.getString("time"));
                                            rating.add(q.getString("rating"));
                                        }

                                        // Replaces the list's adapter with one built from this
                                        // reply's lists only.
                                        CustomListAdapter adapter = new CustomListAdapter(WelcomeDashboard.this, product_name, product_price, product_category, location, photo, time, rating);
                                        list.setAdapter(adapter);
                                    }

                                }


                            } catch (JSONException e) {
                                // Shows any JSON parse failure from either reply to the user in a
                                // dialog.
                                lib.showDiag("Jsona Error : ",e.getMessage().toString());
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                // A decoding failure is only printed, so the list keeps its
                                // previous adapter.
                                e.printStackTrace();
                            }
                        }
                    });
                }

}
