/*
 * Holds the views of one chat item so that binding does not search the layout again. Every item
 * carries a left layout for received messages and a right layout for sent ones, each with its own
 * picture and time views; ChatAppMsgAdapter shows one side and hides the other.
 */
package com.fenmetia.lifelong;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatAppMsgViewHolder extends RecyclerView.ViewHolder {

    LinearLayout leftMsgLayout;
    ImageView imgProfile;
    ImageView imgSender;
    TextView leftMsgTextView;

    LinearLayout rightMsgLayout;
    TextView rightMsgTextView;
    TextView txtTimeMe;
    TextView txtTimeOther;
    TextView txtNameOther;


    public ChatAppMsgViewHolder(View view) {
        super(view);
        if (view == null) {
            return;
        }
        // Looked up once per holder; a recycled holder reuses these references for whatever
        // message it is bound to next.
        leftMsgLayout = (LinearLayout) view.findViewById(R.id.chat_left_msg_layout);
        rightMsgLayout = (LinearLayout) view.findViewById(R.id.chat_right_msg_layout);
        leftMsgTextView = (TextView) view.findViewById(R.id.chat_left_msg_text_view);
        rightMsgTextView = (TextView) view.findViewById(R.id.chat_right_msg_text_view);
        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgSender = (ImageView) view.findViewById(R.id.imgSender);
        txtTimeMe = (TextView) view.findViewById(R.id.txtTimeMe);
        txtTimeOther = (TextView) view.findViewById(R.id.txtTimeOther);
        txtNameOther = (TextView) view.findViewById(R.id.txtNameOther);
    }
}
