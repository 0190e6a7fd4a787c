/*
 * Shows the conversation for one case and keeps it up to date. onCreate reads the case from the
 * intent, requests the stored messages under get_messages, and starts a poll that requests
 * check_new_message right away and then every 18 seconds. Two local entries are placed at the top
 * of the list; server messages are appended after them in processFinish. Sent text is shown at
 * once, sent to the server under send_message, and followed by a short sound. Every change goes to
 * the list it shares with ChatAppMsgAdapter, followed by notifyItemInserted.
 */
package com.fenmetia.lifelong;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAppActivity extends AppCompatActivity implements Jawnie_Lib.AsyncAccessServer.AsyncResponse {
    RecyclerView msgRecyclerView;
    /**
     * This is the same list object the adapter holds, so appending here and calling
     * notifyItemInserted updates the screen without building a new adapter.
     */
    List<ChatAppMsgDTO> msgDtoList;
    ChatAppMsgAdapter chatAppMsgAdapter;
    Jawnie_Lib lib;
    /**
     * case_id, case_description and category come from the launching intent's extras; case_id
     * identifies the conversation in every request.
     */
    String case_id;
    String case_description;
    String category;
    Runnable runnableCode;
    Handler pollHandler;


    /**
     * Requests the messages for this case under the check_new_message tag; processFinish appends
     * every entry in the returned data array.
     */
    public void checkNewMessage() {
        RequestParams reg = new RequestParams();
        reg.add("client", lib.getUser());
        reg.add("case", case_id);
        new Jawnie_Lib.AsyncAccessServer(ChatAppActivity.this, reg, ChatAppActivity.this, "check_new_message", false).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_app);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lib = new Jawnie_Lib(this);
        case_description = getIntent().getStringExtra("case_description");
        case_id  = getIntent().getStringExtra("case_id");
        category  = getIntent().getStringExtra("category");

        // load in the background
        RequestParams reg = new RequestParams();
        reg.put("client", lib.getUser());
        reg.put("case", case_id);
        // The response is handled through a post to the main looper. That post cannot run until
        // onCreate returns on the main thread, so msgDtoList and the adapter created further down
        // already exist when it runs.
        new Jawnie_Lib.AsyncAccessServer(ChatAppActivity.this, reg, ChatAppActivity.this, "get_messages", false).execute();


        // Created in onCreate on the main thread, so it uses the main looper. The first post below
        // therefore also runs only after onCreate returns.
        pollHandler = new Handler();
        // The runnable reposts itself, so polling continues until onDestroy removes the callback
        // from pollHandler.
        runnableCode = new Runnable() {
            @Override
            public void run() {
                checkNewMessage();

                // Poll again every 18 seconds
                pollHandler.postDelayed(runnableCode, 18000);
            }
        };

        // Start the initial runnable task by posting through the handler
        pollHandler.post(runnableCode);

        msgRecyclerView = (RecyclerView) findViewById(R.id.chat_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(linearLayoutManager);

        msgDtoList = new ArrayList();

        // These two entries are built locally, not fetched: a received greeting and the case
        // description shown as a sent message. They always sit above the server messages.
        ChatAppMsgDTO msgDto = new ChatAppMsgDTO("MSG_TYPE_RECEIVED", "Hello, how are you doing today?", "https://graph.facebook.com/100000000000000/picture?type=large", "Now", "Dr. Sam Otieno");
        msgDtoList.add(msgDto);

        msgDto = new ChatAppMsgDTO("MSG_TYPE_SENT", case_description, "https://graph.facebook.com/100000000000000/picture?type=large", "Now", "Dr. Sam Otieno");
        msgDtoList.add(msgDto);



        chatAppMsgAdapter = new ChatAppMsgAdapter(msgDtoList);
        msgRecyclerView.setAdapter(chatAppMsgAdapter);

        final EditText msgInputText = (EditText) findViewById(R.id.chat_input_msg);
        Button msgSendButton = (Button) findViewById(R.id.chat_send_msg);
        msgSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msgContent = msgInputText.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text; a message made only of
                // spaces is still sent.
                if (!TextUtils.isEmpty(msgContent)) {
                    // h:mm a gives 12-hour time with an AM/PM marker; for example, 14:05 shows as
                    // 2:05 PM in an English locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                    String currentDateTime = sdf.format(Calendar.getInstance().getTime());

                    ChatAppMsgDTO msgDto = new ChatAppMsgDTO("MSG_TYPE_SENT", msgContent, "https://graph.facebook.com/100000000000000/picture?type=large", currentDateTime, "Dr. Sam Otieno");
                    // The message is added to the screen before the server call, so it appears
                    // whether or not the send succeeds.
                    msgDtoList.add(msgDto);
                    int position = msgDtoList.size() - 1;
                    chatAppMsgAdapter.notifyItemInserted(position);
                    msgRecyclerView.scrollToPosition(position);
                    msgInputText.setText("");

                    send_text(msgContent);
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.sent);
                    // A volume of 0.2 on both channels plays the clip at a fifth of the player's
                    // full level. The completion listener releases each player once its clip ends,
                    // since a new player is created for every send.
                    mp.setVolume(0.2f, 0.2f);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Only pending posts are removed; a check_new_message request that is already running is
        // not cancelled by this.
        pollHandler.removeCallbacks(runnableCode);
        super.onDestroy();
    }

    /**
     * The type CLIENT is the value processFinish maps to MSG_TYPE_SENT, so when the server later
     * returns this message it is drawn on the sent side. processFinish has no send_message branch:
     * the response is only parsed, and a dialog appears only if parsing fails.
     */
    public void send_text(String message) {
        RequestParams reg = new RequestParams();
        reg.put("client", lib.getUser());
        reg.put("case", case_id);
        reg.put("category", category);
        reg.put("seen", "NO");
        reg.put("sent", "YES");
        reg.put("type", "CLIENT");
        reg.put("message", message);
        new Jawnie_Lib.AsyncAccessServer(ChatAppActivity.this, reg, ChatAppActivity.this, "send_message", false).execute();
    }

    @Override
    public void processFinish(final String output, final String tag_res) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsono = new JSONObject(output);
                    String status = jsono.getString("status");
                    // Both keys must be present in every response, including send_message and
                    // polling responses; if either is missing, the catch block shows the error
                    // dialog.
                    String message = jsono.getString("message");

                    // Unlike get_messages, a status other than SUCC is ignored here, so a failed
                    // poll changes nothing on screen.
                    if (tag_res == "check_new_message") {
                        if (status.equals("SUCC")) {
                            JSONArray jsonarr_data = jsono.getJSONArray("data");
                            for (int i = 0; i < jsonarr_data.length(); i++)
                            {
                                JSONObject data_obj_i = jsonarr_data.getJSONObject(i);
                                ChatAppMsgDTO msgDto;
                                // Every returned entry is appended in order, each with its own
                                // insert notice and scroll, so the view ends on the newest one. A
                                // type of CLIENT becomes a sent message; any other type becomes a
                                // received one.
                                String pic_url = data_obj_i.getString("profile");
                                String timestamp = data_obj_i.getString("timestamp");
                                String userid = data_obj_i.getString("userid");
                                String chat_type = data_obj_i.getString("type");
                                String newMessage = data_obj_i.getString("message");
                                if (chat_type.equals("CLIENT")) {
                                    msgDto = new ChatAppMsgDTO("MSG_TYPE_SENT", newMessage,pic_url , timestamp, userid);
                                }else {
                                    msgDto = new ChatAppMsgDTO("MSG_TYPE_RECEIVED", newMessage, pic_url, timestamp, userid);
                                }

                                msgDtoList.add(msgDto);
                                int position = msgDtoList.size() - 1;
                                chatAppMsgAdapter.notifyItemInserted(position);
                                msgRecyclerView.scrollToPosition(position);
                            }

                        }
                    }

                    if (tag_res == "get_messages") {
                        if (status.equals("ERR")) {
                            lib.showDiag("Failed To Save Product", message);
                        } else if (status.equals("SUCC")) {
                            JSONArray jsonarr_data = jsono.getJSONArray("data");
                            // The top-level profile is used for CLIENT messages and each entry's
                            // own profile for the rest. ChatAppMsgAdapter draws sent messages with
                            // lib.getProfile() rather than the stored URL.
                            String pic_url = jsono.getString("profile");

                            for (int i = 0; i < jsonarr_data.length(); i++)
                            {
                                JSONObject data_obj_i = jsonarr_data.getJSONObject(i);
                                ChatAppMsgDTO msgDto;
                                String timestamp = data_obj_i.getString("timestamp");
                                String userid = data_obj_i.getString("userid");
                                String sender_pic_url = data_obj_i.getString("profile");
                                String chat_type = data_obj_i.getString("type");
                                String newMessage = data_obj_i.getString("message");
                                if (chat_type.equals("CLIENT")) {
                                    msgDto = new ChatAppMsgDTO("MSG_TYPE_SENT", newMessage,pic_url , timestamp, userid);
                                }else {
                                    msgDto = new ChatAppMsgDTO("MSG_TYPE_RECEIVED", newMessage, sender_pic_url, timestamp, userid);
                                }

                                msgDtoList.add(msgDto);
                                int position = msgDtoList.size() - 1;
                                chatAppMsgAdapter.notifyItemInserted(position);
                                msgRecyclerView.scrollToPosition(position);
                            }

                        }
                    }

                } catch (JSONException ex) {
                    // The tag is added so the dialog shows which request's response could not be
                    // parsed.
                    lib.showDiag("Jsosn Error : ", ex.getMessage().toString() + " : " + tag_res);
                    ex.printStackTrace();
                }

            }
        };
        mainHandler.post(myRunnable);
    }

}
