/*
 * Binds a list of StoreModel records to store rows in a RecyclerView. Each row shows name, type,
 * address, city, opening and closing times, and a store image fetched through the Universal Image
 * Loader singleton. The constructor builds the display options and initialises the global
 * ImageLoader before any row is bound, because displayImage needs an initialised loader. Tapping a
 * row's visit button opens VisitStoreActivity with the store's fields as string extras, plus the
 * category position given to the constructor.
 */
package adapters;

import Config.ConstValue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveto.R;
import com.quaveto.VisitStoreActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import imgLoader.AnimateFirstDisplayListener;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import util.ConnectionDetector;
import util.StoreModel;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> implements Serializable {
    /**
     * Read by index in onBindViewHolder and by size in getItemCount. Changes made to this list are
     * only shown once the adapter is notified.
     */
    List<StoreModel> storeModel;
    ImageLoaderConfiguration imgconfig;
    DisplayImageOptions options;
    Activity activity;
    int cat_position;
    public ConnectionDetector cd;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public StoreAdapter(Activity activity, List<StoreModel> storeModel, int cat_position) {
        this.activity = activity;
        this.storeModel = storeModel;
        this.cat_position = cat_position;

        // The loading drawable stands in while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk, so a row scrolled back into view is served from cache.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY);
        options = builder.build();

        imgconfig = new ImageLoaderConfiguration.Builder(this.activity).build();
        // Initialises the process-wide loader singleton with a default configuration built from
        // this activity.
        ImageLoader.getInstance().init(imgconfig);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        cd = new ConnectionDetector(activity);
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_stores, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can capture the record for this row.
        final StoreModel data = storeModel.get(position);
        String d1 = "";
        String d2 = "";
        for (int i = 0; i < storeModel.size(); i++) {
            try {
                // Converts 24-hour store times into a 12-hour form. For example, "18:30" parses
                // and formats as "6:30 PM". Because K counts hours 0 to 11, "12:15" comes out as
                // "0:15 PM".
                SimpleDateFormat sdf1 = new SimpleDateFormat("H:mm");
                Date dateObj1 = sdf1.parse(data.getStore_opening_time());
                Date dateObj2 = sdf1.parse(data.getStore_closing_time());
                d1 = new SimpleDateFormat("K:mm a").format(dateObj1);
                d2 = new SimpleDateFormat("K:mm a").format(dateObj2);
            } catch (ParseException e) {
                // On a parse failure, the failing time and any time after it keep their earlier
                // value, which is "" for this bind, so that label shows blank rather than the raw
                // text.
                e.printStackTrace();
            }
            holder.tv_store_name.setText(data.getStore_name());
            holder.tv_closing_time.setText(d2);
            holder.tv_opening_time.setText(d1);
            holder.tv_store_address.setText(data.getStore_address());
            holder.tv_store_city.setText(data.getStore_city());
            holder.tv_store_type.setText(data.getStore_type());

            // The image URL is the configured base path followed by the store's image name. An
            // empty name gets the empty-URI placeholder.
            ImageLoader.getInstance().displayImage(
                    ConstValue.STORES_IMAGE_BIG_PATH + data.getStore_image(),
                    holder.iv_stores, options, animateFirstListener);

            holder.bt_visit_store.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VisitStoreActivity.class);
                    intent.putExtra("city", data.getStore_city());
                    intent.putExtra("address", data.getStore_address());
                    intent.putExtra("store_type", data.getStore_type());
                    intent.putExtra("image", data.getStore_image());
                    // Extras are read back by key in VisitStoreActivity, so a key renamed here
                    // must be renamed there too.
                    intent.putExtra("statezip", data.getStatezip());
                    intent.putExtra("country", data.getCountry());
                    intent.putExtra("phone", data.getPhone());
                    intent.putExtra("opening_time", data.getStore_opening_time());
                    intent.putExtra("closing_time", data.getStore_closing_time());
                    intent.putExtra("store_name", data.getStore_name());
                    intent.putExtra("merchant_id", data.getMerchant_id());
                    intent.putExtra("email", data.getEmail());
                    intent.putExtra("store_gcm_code", data.getStore_gcm_code());

                    // The category position from the constructor, which is the same for every
                    // store in this adapter.
                    intent.putExtra("position", cat_position);
                    activity.startActivity(intent);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        return storeModel.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_store_name, tv_store_type, tv_store_address, tv_store_city,
                tv_opening_time, tv_closing_time;
        ImageView iv_stores;
        Button bt_visit_store;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_store_name = (TextView) itemView.findViewById(R.id.tv_store_name);
            tv_store_type = (TextView) itemView.findViewById(R.id.tv_store_type);
            tv_store_address = (TextView) itemView.findViewById(R.id.tv_store_address);
            tv_store_city = (TextView) itemView.findViewById(R.id.tv_store_city);
            tv_opening_time = (TextView) itemView.findViewById(R.id.tv_opening_time);
            tv_closing_time = (TextView) itemView.findViewById(R.id.tv_closing_time);
            iv_stores = (ImageView) itemView.findViewById(R.id.iv_stores);
            bt_visit_store = (Button) itemView.findViewById(R.id.bt_visit_store);
        }
    }

}
