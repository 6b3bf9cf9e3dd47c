/*
 * Binds notifications to a RecyclerView from three arrays indexed alike: position i shows
 * title[i], message[i] and date[i]. The count comes from title alone, so message and date must be
 * at least as long. Touch handling is opt-in through onRowClick, which reads the position back
 * from the row's tag.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveto.R;

/** One row per notification: its title, message and date, from parallel arrays. */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private String[] title, message, date;
    /** Hears a touched row, whose position is the view's tag; rows take no touch while null. */
    public View.OnClickListener onRowClick;

    /**
     * The context is not kept. The arrays are held by reference, so changes to them show only
     * after the adapter is notified.
     */
    public NotificationAdapter(Context context, String[] title, String[] message, String[] date) {
        this.title = title;
        this.message = message;
        this.date = date;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_title.setText(title[position]);
        holder.tv_message.setText(message[position]);
        holder.tv_date.setText(date[position]);
        // The tag is set on every bind, so a recycled row always reports its current position to
        // the listener.
        holder.itemView.setTag(position);
        // A recycled row keeps any listener set earlier. Assigning onRowClick after binding
        // reaches only rows bound afterwards.
        if (onRowClick != null) {
            holder.itemView.setOnClickListener(onRowClick);
        }
    }

    @Override
    public int getItemCount() {
        return title.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_message, tv_date;

        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_message = (TextView) view.findViewById(R.id.tv_message);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
        }
    }
}
