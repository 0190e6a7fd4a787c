/*
 * Binds each ChatAppMsgDTO to a two-sided chat row. A received message fills the left layout with
 * its own profile picture, text, time and name. A sent message fills the right layout with its
 * text, time and the picture from lib.getProfile(). The adapter holds the activity's own list, so
 * the activity's notifyItemInserted calls are enough to show new entries.
 */
package com.fenmetia.lifelong;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ChatAppMsgAdapter extends RecyclerView.Adapter<ChatAppMsgViewHolder> {
    /**
     * ctx and lib are set in onCreateViewHolder; RecyclerView always creates a holder before
     * binding it, so onBindViewHolder can rely on both.
     */
    public  Context ctx;
    Jawnie_Lib lib;
    // The messages shown in the RecyclerView
    private List<ChatAppMsgDTO> msgDtoList = null;

    public ChatAppMsgAdapter(List<ChatAppMsgDTO> msgDtoList){
        this.msgDtoList = msgDtoList;
    }

    @Override
    public void onBindViewHolder(ChatAppMsgViewHolder holder, int position) {
        ChatAppMsgDTO msgDto = this.msgDtoList.get(position);
        // Each branch sets both layouts' visibility because holders are recycled: a row last used
        // for a received message must hide its left layout when it shows a sent one. A type that
        // matches neither string leaves the row as it was.
        if("MSG_TYPE_RECEIVED".equals(msgDto.getMsgType())){
            holder.leftMsgLayout.setVisibility(View.VISIBLE);
            holder.leftMsgTextView.setText(msgDto.getMsgContent());

            // Loads the message's own profile URL into the sender image, showing the launcher icon
            // while loading and on failure, and caching the result on disk.
            Glide.with(ctx)
                    .load(msgDto.getProfile())
                    .crossFade()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .bitmapTransform(new GlideCircleTransformation(ctx))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imgSender);
            holder.rightMsgLayout.setVisibility(View.GONE);
            holder.txtTimeOther.setText(msgDto.getTime());
            holder.txtNameOther.setText(msgDto.getName());
        }else if("MSG_TYPE_SENT".equals(msgDto.getMsgType())){
            holder.rightMsgLayout.setVisibility(View.VISIBLE);
            holder.rightMsgTextView.setText(msgDto.getMsgContent());
            holder.txtTimeMe.setText(msgDto.getTime());

            // Sent rows take the picture from lib.getProfile() and ignore the profile stored in
            // the message.
            Glide.with(ctx)
                    .load(lib.getProfile())
                    .crossFade()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .bitmapTransform(new GlideCircleTransformation(ctx))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imgProfile);


            holder.leftMsgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public ChatAppMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ctx = parent.getContext();
        lib = new Jawnie_Lib(parent.getContext());
        View msgItemView = layoutInflater.inflate(R.layout.activity_chat_app_item_view, parent, false);
        return new ChatAppMsgViewHolder(msgItemView);
    }

    @Override
    public int getItemCount() {
        // A null list is replaced with an empty one, so a missing list shows no rows.
        if(msgDtoList==null){
            msgDtoList = new ArrayList<ChatAppMsgDTO>();
        }
        return msgDtoList.size();
    }
}
