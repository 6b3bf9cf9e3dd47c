/*
 * Lists the clients an admin has chatted with, one card per client showing the model's message
 * text as the name. Tapping a card opens AdminClientChat with that client's id, name, user code
 * and GCM code, plus the admin id given to the constructor. Unlike the other chat screens, the
 * current Activity stays open underneath.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveto.AdminClientChat;
import com.quaveto.R;

import java.util.List;

import util.ChatListWithClientsModel;

public class ChatListAdminClientAdapter extends RecyclerView.Adapter<ChatListAdminClientAdapter.ViewHolder> {
    Activity activity;
    List<ChatListWithClientsModel> chatListWithClientsModels;
    String admin_id;
    /**
     * id is not read here; it is forwarded unchanged as the "admin_id" extra on every card tap.
     */
    public ChatListAdminClientAdapter(Activity activity, List<ChatListWithClientsModel> chatListWithClientsModels,String id) {
        this.activity = activity;
        this.chatListWithClientsModels=chatListWithClientsModels;
        admin_id=id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ChatListWithClientsModel data = chatListWithClientsModels.get(position);
        // The model's message text is what is shown as the client's name, and it is also sent as
        // "user_name_c".
        holder.tv_chat_name.setText(data.getMessage());

        // The listener looks up the list by the bound position when tapped, so it reads whatever
        // entry sits at that index at tap time.
        holder.card_id_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send=new Intent(activity, AdminClientChat.class);
                send.putExtra("user_id",chatListWithClientsModels.get(position).getUser_id());
                send.putExtra("user_name_c",chatListWithClientsModels.get(position).getMessage());
                send.putExtra("user_code_c",chatListWithClientsModels.get(position).getUser_code());
                send.putExtra("user_gcm_c",chatListWithClientsModels.get(position).getGcm_code());
                send.putExtra("admin_id",admin_id);
                // The "adminclientchat" flag is passed on to AdminClientChat as a plain string
                // extra.
                send.putExtra("flag","adminclientchat");
                activity.startActivity(send);

            }
        });


    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_chat_name, tv_message;
        LinearLayout ll_chat;
        CardView card_id_chat;

        public ViewHolder(View v) {
            super(v);
            tv_chat_name = (TextView) v.findViewById(R.id.tv_chat_name);
            tv_message = (TextView) v.findViewById(R.id.tv_message);
            ll_chat = (LinearLayout) v.findViewById(R.id.ll_chat);
            card_id_chat = (CardView) v.findViewById(R.id.card_id_chat);

        }
    }

    /**
     * The count comes from the list passed to the constructor, so the caller's later changes to
     * that list show up here.
     */
    @Override
    public int getItemCount() {
        return chatListWithClientsModels.size();
    }
}
