/*
 * Shows one store's details taken entirely from the fragment arguments. Each TextView is set from
 * a named argument string. Universal Image Loader loads the store image from
 * ConstValue.STORES_IMAGE_BIG_PATH plus the Store_image argument. No other network call is made,
 * and the arguments must be set before the view is created.
 */
package fragments;

import Config.ConstValue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import imgLoader.AnimateFirstDisplayListener;

/**
 * A simple {@link Fragment} subclass.
 */
public class StoresAboutFragment extends Fragment {


    TextView tv_store_name,tv_store_type,tv_store_address,tv_store_city,tv_store_state,tv_store_country,tv_store_phone,tv_store_email;
    LinearLayout ll_main;
    RelativeLayout rs_no_internet;
    ImageView iv_image;
    ImageLoaderConfiguration imgconfig;
    /**
     * Built in onCreateView: the loading drawable also serves as the placeholder for an empty URI
     * and for a failed load.
     */
    DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    public StoresAboutFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_stores_about, container, false);

        // Caching in memory and on disk lets a repeat visit reuse the bitmap; EXACTLY scales the
        // decoded image to the ImageView's target size.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.loading) // resource or drawable
                .showImageOnFail(R.drawable.loading) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        imgconfig = new ImageLoaderConfiguration.Builder(getActivity()).build();
        // The ImageLoader singleton must be initialised before displayImage; on later calls it
        // stays initialised and keeps its first configuration.
        ImageLoader.getInstance().init(imgconfig);



        ll_main=(LinearLayout)view.findViewById(R.id.ll_main);
        rs_no_internet=(RelativeLayout)view.findViewById(R.id.rs_no_internet);
        tv_store_name = (TextView)view.findViewById(R.id.tv_store_name);
        tv_store_type = (TextView)view.findViewById(R.id.tv_store_type);
        tv_store_address = (TextView)view.findViewById(R.id.tv_store_address);
        tv_store_city = (TextView)view.findViewById(R.id.tv_store_city);
        tv_store_state= (TextView)view.findViewById(R.id.tv_store_state);
        tv_store_country = (TextView)view.findViewById(R.id.tv_store_country);
        tv_store_phone = (TextView)view.findViewById(R.id.tv_store_phone);
        tv_store_email = (TextView)view.findViewById(R.id.tv_store_email);
        iv_image=(ImageView)view.findViewById(R.id.iv_image);


        // getArguments() must be non-null; a missing key gives null, which TextView shows as empty
        // text.
        tv_store_name.setText(getArguments().getString("store_name"));
        tv_store_type.setText(getArguments().getString("store_type"));
        tv_store_address.setText(getArguments().getString("store_address"));
        tv_store_city.setText(getArguments().getString("store_city"));
        // The state field shows the statezip argument.
        tv_store_state.setText(getArguments().getString("statezip"));
        tv_store_country.setText(getArguments().getString("country"));
        tv_store_phone.setText(getArguments().getString("phone"));
        tv_store_email.setText(getArguments().getString("email"));

        // Java string concatenation turns a missing Store_image into the text null appended to the
        // base path.
        ImageLoader.getInstance().displayImage(ConstValue.STORES_IMAGE_BIG_PATH +  getArguments().getString("Store_image"),
                iv_image, options, animateFirstListener);


        return view;
    }




}
