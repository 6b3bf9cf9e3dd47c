/*
 * Feeds a list or grid of product categories from a list of maps held by reference. Each position
 * shows its entry's name and loads its icon from the product image folder through the shared
 * ImageLoader. Rows are recycled, so each bind overwrites both the text and the image of a reused
 * row.
 */
package adapters;

import Config.ConstValue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaveto.R;

import java.util.ArrayList;
import java.util.HashMap;

/** One cell per product category (maps with "name" and "icon"), icon above name. */
public class CategoryAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<HashMap<String, String>> categoryArray;
    DisplayImageOptions options;

    public CategoryAdapter(Activity activity, ArrayList<HashMap<String, String>> categoryArray) {
        this.activity = activity;
        this.categoryArray = categoryArray;
        // The loading drawable shows both while an icon downloads and when the download fails;
        // decoded icons are cached in memory only.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory(true).build();
        // Configures the process-wide ImageLoader singleton each time an adapter is built;
        // Universal Image Loader ignores a second init while a configuration is already set.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity).build());
    }

    @Override
    public int getCount() {
        return categoryArray.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_category, parent, false);
        }
        HashMap<String, String> category = categoryArray.get(position);
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(category.get("name"));
        // The icon value is appended as is; a missing "icon" key makes the path end in the text
        // "null".
        ImageLoader.getInstance().displayImage(ConstValue.PRO_IMAGE_BIG_PATH + category.get("icon"),
                (ImageView) convertView.findViewById(R.id.imageView1), options);
        return convertView;
    }
}
