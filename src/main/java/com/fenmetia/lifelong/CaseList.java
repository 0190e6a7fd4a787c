/*
 * Lists the cases for lib.getUser() in the category given by the launching intent, and lets the
 * user open a new one. On creation it asks the server for cases under the get_cases tag; the
 * create button sends the typed description under the create_case tag. Both answers come back
 * through processFinish, which posts its work to the main thread. It fills the list from the
 * get_cases data and, after a successful create, opens ChatAppActivity for the new case. Tapping a
 * row opens ChatAppActivity with that case's id, description and category.
 */
package com.fenmetia.lifelong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseList extends AppCompatActivity implements Jawnie_Lib.AsyncAccessServer.AsyncResponse {
    Button btnCaseCreation;
    /**
     * case_ids, dates and case_description are rebuilt together in one loop on each successful
     * get_cases response, so one index names the same case in all three. dates is also the
     * adapter's backing list, so its size sets the row count.
     */
    ArrayList<String> case_ids;
    ArrayList<String> dates;
    ArrayList<String> case_description;
    String casedescription;
    /**
     * Read from the launching intent's category extra, sent with both requests and passed on to
     * ChatAppActivity.
     */
    String category = "";
    ListView listview;
    Jawnie_Lib lib;
    EditText txtCaseDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        lib = new Jawnie_Lib(this);
        category = getIntent().getStringExtra("category");

        listview = (ListView) findViewById(R.id.listview);
        txtCaseDescription = (EditText) findViewById(R.id.txtCaseDescription);
        btnCaseCreation = (Button) findViewById(R.id.btnCaseCreation);

        btnCaseCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Kept in a field rather than a local because the create_case response handler
                // passes this same text to ChatAppActivity as the case description.
                casedescription = txtCaseDescription.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces is still
                // sent.
                if (casedescription.equals("")){
                    txtCaseDescription.setError("Enter your description here");
                }else{
                    RequestParams reg = new RequestParams();
                    reg.put("client", lib.getUser());
                    reg.put("category", category);
                    reg.put("case_description", casedescription);
                    // The create_case tag is the one processFinish checks before opening the chat
                    // for the new case.
                    new Jawnie_Lib.AsyncAccessServer(CaseList.this, reg, CaseList.this, "create_case", true).execute();
                }
            }
        });

        // load in the background
        RequestParams reg = new RequestParams();
        reg.put("client", lib.getUser());
        reg.put("category", category);
        // Sent as soon as the screen is created, so the list fills without any user action.
        new Jawnie_Lib.AsyncAccessServer(CaseList.this, reg, CaseList.this, "get_cases", true).execute();

    }

    @Override
    public void processFinish(final String output, final String tag_res){
        // Posting to the main looper makes the JSON parsing, dialogs, list updates and activity
        // starts run on the UI thread, whatever thread calls processFinish.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsono = new JSONObject(output);
                    // Both keys are read before any branch, so a response that lacks either one,
                    // even a successful one, falls into the catch block and shows the JSON error
                    // dialog.
                    String status = jsono.getString("status");
                    String message = jsono.getString("message");

                    if(tag_res == "create_case") {
                        if(status.equals("ERR")) {
                            lib.showDiag("Failed To Save Product", message);
                        }else if(status.equals("SUCC")) {
                            // The server's id for the new case becomes case_id in ChatAppActivity,
                            // which sends it with every message request.
                            String new_case_id = jsono.getString("id");
                            Intent intent = new Intent(CaseList.this, ChatAppActivity.class);
                            intent.putExtra("case_id", new_case_id);
                            intent.putExtra("case_description", casedescription);
                            intent.putExtra("category", category);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    if(tag_res == "get_cases") {
                        if(status.equals("ERR")) {
                            lib.showDiag("Failed To Save Product", message);
                        }else if(status.equals("SUCC")) {
                            JSONArray jsonarr_data = jsono.getJSONArray("data");
                            // New lists are built on every response, so a second load replaces the
                            // rows rather than adding to them.
                            dates = new ArrayList<String>();
                            case_description = new ArrayList<String>();
                            case_ids = new ArrayList<String>();

                            for (int i=0; i < jsonarr_data.length(); i++)
                            {
                                JSONObject case_data = jsonarr_data.getJSONObject(i);
                                dates.add(case_data.getString("dateentered"));
                                case_description.add(case_data.getString("case_description"));
                                case_ids.add(case_data.getString("client_case_id"));
                            }

                            CasesAdapter adapter = new CasesAdapter(CaseList.this,dates,case_description);
                            listview.setAdapter(adapter);

                            // position indexes the parallel lists: with three cases returned,
                            // tapping the second row (position 1) opens the chat for
                            // case_ids.get(1) with case_description.get(1).
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(CaseList.this, ChatAppActivity.class);
                                    intent.putExtra("case_id", case_ids.get(position));
                                    intent.putExtra("case_description", case_description.get(position));
                                    intent.putExtra("category", category);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });

                        }
                    }

                } catch (JSONException ex) {
                    // The tag is added to the message so the dialog shows which request's response
                    // could not be parsed.
                    lib.showDiag("Jsosn Error : ", ex.getMessage().toString()+ " : " + tag_res);
                    ex.printStackTrace();
                }

            }
        };
        mainHandler.post(myRunnable);
    }

}
