/*
 * Shows one row per ChatListWithClientsModel, labelled with that model's message text, and opens
 * ChatWithMerchant when a row's card is tapped. The adapter keeps four strings from its creator:
 * flag, store_name, user_id and store_gcm. These go into every launch intent next to the tapped
 * row's user id, code and gcm value. The list is read by index both when a row is bound and when a
 * tap builds the intent.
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

import com.quaveto.ChatWithMerchant;
import com.quaveto.R;

import java.util.List;

import util.ChatListWithClientsModel;

public class ChatListWithClientsAdapter extends RecyclerView.Adapter<ChatListWithClientsAdapter.ViewHolder> {

    /**
     * These are the same for every row: they are set once in the constructor and passed unchanged
     * into each intent.
     */
    String flag,store_name,user_id,store_gcm;
    Activity activity;
    List<ChatListWithClientsModel> chatListWithClientsModels;

    public ChatListWithClientsAdapter(Activity activity, List<ChatListWithClientsModel> chatListWithClientsModels, String flag, String store_name, String user_id,String store_gcm) {
        this.activity = activity;
        this.chatListWithClientsModels = chatListWithClientsModels;
        this.flag = flag;
        this.store_name = store_name;
        this.user_id = user_id;
        this.store_gcm=store_gcm;
    }

    @Override
    public ChatListWithClientsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_list, parent, false);
        return new ChatListWithClientsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatListWithClientsAdapter.ViewHolder holder, final int position) {

        final ChatListWithClientsModel data = chatListWithClientsModels.get(position);
        // Only the model's message is shown on the row, and the same text is sent below as the
        // client name.
        holder.tv_chat_name.setText(data.getMessage());

        holder.card_id_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, ChatWithMerchant.class);
                intent.putExtra("flag", flag);
                intent.putExtra("store_name", store_name);
                intent.putExtra("store_gcm", store_gcm);
                // The adapter's own user_id is sent under the key "store_id". The tapped row's
                // user id takes the "user_id" key on the next line.
                intent.putExtra("store_id", user_id);
                // position is the value captured when the row was bound, so the tap reads
                // whichever model sits at that index in the list.
                intent.putExtra("user_id", chatListWithClientsModels.get(position).getUser_id());
                // The row's message is sent as "user_name_c", which matches the text the user saw
                // on the tapped row.
                intent.putExtra("user_name_c", chatListWithClientsModels.get(position).getMessage());
                intent.putExtra("user_code_c", chatListWithClientsModels.get(position).getUser_code());
                intent.putExtra("user_gcm_c",chatListWithClientsModels.get(position).getGcm_code());

                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per model, with no header or footer rows.
        return chatListWithClientsModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_chat_name,tv_message;
        CardView card_id_chat;
        LinearLayout ll_chat;
        public ViewHolder(View view) {
            super(view);
            // Each view is looked up once per inflated row, so later binds reuse the holder's
            // references.
            tv_chat_name = (TextView) view.findViewById(R.id.tv_chat_name);
            tv_message=(TextView) view.findViewById(R.id.tv_message);
            ll_chat=(LinearLayout) view.findViewById(R.id.ll_chat);
            card_id_chat = (CardView) view.findViewById(R.id.card_id_chat);

        }
    }
}
