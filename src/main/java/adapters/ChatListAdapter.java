/*
 * Renders a chat conversation as left or right bubbles, choosing the side and sender name from
 * each message's type code and the current user's code kept in shared preferences. Types "4" and
 * "5" hold a JSON product link: showJSONforProductLink parses it into the adapter's shared product
 * fields and returns its url, which is shown underlined. When the stored user code is "1", tapping
 * a left link bubble parses that message again and opens ViewcartActivity with the product fields
 * as extras. Any other message type is shown as plain text.
 */
package adapters;

import Config.ConstValue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveto.R;
import com.quaveto.ViewcartActivity;
import com.google.firebase.database.DatabaseReference;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ChatListModel;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    private JSONArray users = null;
    DatabaseReference myRef;
    String store_name, uName;
    Activity activity;
    List<ChatListModel> messages;
    String user_code;
    public String responseurl;
    String newurl, url;
    /**
     * Filled by showJSONforProductLink and shared by every row, so each parse overwrites them with
     * the latest product seen.
     */
    String
            price, gmqty, qty, discount, title, image, currency, merchant_id, category_id, type, product_id, totalprice, package_properties;
    public SharedPreferences settings;
    public String[] urls;

    public ChatListAdapter(Activity activity, List<ChatListModel> messages, String store_name, String uName) {
        this.activity = activity;
        this.messages = messages;
        this.store_name = store_name;
        this.uName = uName;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Read on every bind; a missing "user_code" falls back to "3".
        settings = activity.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        user_code = settings.getString("user_code", "3");
        final ChatListModel data = messages.get(position);
        // Types 4 and 5 carry a product link as JSON
        if (data.getType().compareTo("4") == 0 || data.getType().compareTo("5") == 0) {
            responseurl = data.getMessage();
            // newurl is null when the JSON cannot be parsed or lacks any expected key.
            newurl = showJSONforProductLink(responseurl);

            // Only user code "2" viewing a type "4" link gets it on the right; for example user
            // code "1" with type "4", or any user with type "5", shows it on the left.
            if (user_code.equalsIgnoreCase("2") && data.getType().compareTo("4") == 0) {
                holder.rl_left.setVisibility(View.GONE);
                holder.rl_rigth.setVisibility(View.VISIBLE);
                holder.tv_right.setPaintFlags(holder.tv_right.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.tv_right.setText(newurl);
                holder.tv_right_time.setText(data.getTime());
            } else {
                holder.rl_rigth.setVisibility(View.GONE);
                holder.rl_left.setVisibility(View.VISIBLE);
                holder.tv_left.setPaintFlags(holder.tv_left.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                holder.tv_left.setText(newurl);
                holder.tv_left_time.setText(data.getTime());
            }
            if(user_code.equalsIgnoreCase("1")){
                holder.tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parsing again here resets the shared fields to this row's product,
                        // because binding other rows after this one overwrote them; a failed parse
                        // leaves the tap doing nothing.
                        if (showJSONforProductLink(data.getMessage()) == null) return;
                        Intent send=new Intent(activity, ViewcartActivity.class);
                        send.putExtra("price",price);
                        send.putExtra("gmqty",gmqty);
                        send.putExtra("qty",qty);
                        send.putExtra("discount",discount);
                        send.putExtra("title",title);
                        send.putExtra("image",image);
                        send.putExtra("currency",currency);
                        send.putExtra("category_id",category_id);
                        send.putExtra("merchant_id",merchant_id);
                        send.putExtra("type",type);
                        send.putExtra("product_id",product_id);
                        send.putExtra("totalprice",totalprice);
                        send.putExtra("package_properties",package_properties);
                        send.putExtra("flag","linkactivity");
                        activity.startActivity(send);
                        // The chat screen closes once the cart screen starts.
                        activity.finish();
                    }
                });

            }
            // Type "4" links are labelled with the store name and type "5" links with "Support
            // Team", on both sides since only one side is visible.
            if (data.getType().compareTo("4") == 0) {
                holder.tv_right_name.setText(store_name);
                holder.tv_left_name.setText(store_name);
            } else {
                holder.tv_right_name.setText("Support Team");
                holder.tv_left_name.setText("Support Team");
            }

        } else {
            // A recycled holder may have shown an underlined, clickable link, so the underline and
            // the tap listener are cleared before plain text is shown.
            holder.tv_left.setPaintFlags(holder.tv_left.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.tv_right.setPaintFlags(holder.tv_right.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.tv_left.setOnClickListener(null);
            // A message whose type equals the stored user code is shown on the right; for example
            // with user code "2", a type "2" message goes right under store_name and a type "1"
            // message goes left under uName.
            if (data.getType().compareTo(user_code) == 0) {
                holder.rl_left.setVisibility(View.GONE);
                holder.rl_rigth.setVisibility(View.VISIBLE);
                holder.tv_right.setText(data.getMessage());
                holder.tv_right_time.setText(data.getTime());
                if (data.getType().compareTo("1") == 0) {
                    holder.tv_right_name.setText(uName);
                } else if (data.getType().compareTo("2") == 0) {
                    holder.tv_right_name.setText(store_name);
                } else if (data.getType().compareTo("3") == 0) {
                    holder.tv_right_name.setText("Support Team");
                }
            } else {
                holder.rl_rigth.setVisibility(View.GONE);
                holder.rl_left.setVisibility(View.VISIBLE);
                holder.tv_left.setText(data.getMessage());
                holder.tv_left_time.setText(data.getTime());
                if (data.getType().compareTo("1") == 0) {
                    holder.tv_left_name.setText(uName);
                } else if (data.getType().compareTo("2") == 0) {
                    holder.tv_left_name.setText(store_name);
                } else {
                    holder.tv_left_name.setText("Support Team");
                }
            }
        }
    }


    /**
     * Each row holds both a left and a right bubble, and binding makes exactly one of them
     * visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_left, tv_right, tv_left_time, tv_right_time, tv_left_name, tv_right_name;
        RelativeLayout rl_rigth, rl_left;

        public ViewHolder(View v) {
            super(v);
            tv_left = (TextView) v.findViewById(R.id.tv_left);
            tv_right = (TextView) v.findViewById(R.id.tv_right);
            tv_left_time = (TextView) v.findViewById(R.id.tv_left_time);
            tv_right_time = (TextView) v.findViewById(R.id.tv_right_time);
            tv_left_name = (TextView) v.findViewById(R.id.tv_left_name);
            tv_right_name = (TextView) v.findViewById(R.id.tv_right_name);
            rl_rigth = (RelativeLayout) v.findViewById(R.id.rl_rigth);
            rl_left = (RelativeLayout) v.findViewById(R.id.rl_left);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * getString throws when a key is absent, so one missing key makes this return null; fields
     * assigned before that key keep their new values. The JSON keys "pay" and "dis" fill price and
     * discount.
     */
    private String showJSONforProductLink(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            url = jsonObject.getString("url");
            price = jsonObject.getString("pay");
            gmqty = jsonObject.getString("gmqty");
            qty = jsonObject.getString("qty");
            discount = jsonObject.getString("dis");
            title = jsonObject.getString("title");
            image = jsonObject.getString("image");
            currency = jsonObject.getString("currency");
            merchant_id = jsonObject.getString("merchant_id");
            category_id = jsonObject.getString("category_id");
            type = jsonObject.getString("type");
            product_id = jsonObject.getString("product_id");
            totalprice = jsonObject.getString("totalprice");
            package_properties = jsonObject.getString("package_properties");
        } catch (JSONException e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }
}
