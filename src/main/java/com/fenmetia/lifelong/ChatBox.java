/*
 * Shows a fixed list of five identical sample chat rows through ChatAdapter, without any network
 * request.
 */
package com.fenmetia.lifelong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import java.util.ArrayList;

public class ChatBox extends AppCompatActivity {
    ListView messages_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_box);
        messages_list = (ListView)findViewById(R.id.messages_view);

        // The three lists are filled in step, so one index is one row. They are passed as sender,
        // image, message, the order that ChatAdapter's constructor expects.
        ArrayList<String> msgs = new ArrayList<String>();
        ArrayList<String> imgs = new ArrayList<String>();
        ArrayList<String> sndr = new ArrayList<String>();

        msgs.add("How are you today?");
        imgs.add("https://via.placeholder.com/350x150");
        sndr.add("Sam Otieno");


        msgs.add("How are you today?");
        imgs.add("https://via.placeholder.com/350x150");
        sndr.add("Sam Otieno");

        msgs.add("How are you today?");
        imgs.add("https://via.placeholder.com/350x150");
        sndr.add("Sam Otieno");

        msgs.add("How are you today?");
        imgs.add("https://via.placeholder.com/350x150");
        sndr.add("Sam Otieno");

        msgs.add("How are you today?");
        imgs.add("https://via.placeholder.com/350x150");
        sndr.add("Sam Otieno");

        // sndr is the adapter's backing list, so its five entries give five rows.
        ChatAdapter adapter = new ChatAdapter(ChatBox.this, sndr, imgs, msgs);
        messages_list.setAdapter(adapter);
    }
}
