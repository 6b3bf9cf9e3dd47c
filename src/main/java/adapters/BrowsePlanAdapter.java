/*
 * Shows a list of telecom operators, each row with a logo and a name, and opens
 * SelectstateActivity when a logo is tapped. Rows come from three parallel arrays read by
 * position. The tap passes that row's operator code plus the mobile or datacard choice given to
 * the constructor, then finishes the current screen.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveto.R;
import com.quaveto.SelectstateActivity;

public class BrowsePlanAdapter extends BaseAdapter{

    /**
     * imgs, texts and ocode_ad are read by the same index, so they must keep the same length and
     * order; getCount uses imgs.length, so a shorter companion array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Integer[] imgs ={
            R.drawable.airtel,
            R.drawable.aircell,
            R.drawable.bsnl,
            R.drawable.idea,
            R.drawable.mtnl,
            R.drawable.mts,
            R.drawable.reliance,
            R.drawable.t24,
            R.drawable.tatadocomo,
            R.drawable.telenor,
            R.drawable.videocon,
            R.drawable.virgin,
            R.drawable.vodafone
    };

    public String[] texts ={
            "Airtel",
            "Aircell",
            "BSNL",
            "Idea",
            "MTNL",
            "MTS",
            "Reliance",
            "T24",
            "Tata Docomo",
            "Telenor",
            "Videocon",
            "Virgin",
            "Vodafone"
    };
    /**
     * The entry at a row's index is sent unchanged as the "ocode_ad" extra when that row's logo is
     * tapped.
     */
    public String[] ocode_ad ={
            "28",
            "1",
            "3",
            "8",
            "6",
            "10",
            "13",
            "33",
            "17",
            "19",
            "5",
            "30",
            "22"
    };
    private Activity context;
    String mobile;
    /**
     * mobile must be non-null because onClick calls equalsIgnoreCase on it.
     */
    public BrowsePlanAdapter(Activity cxt,String mobile) {
        this.context = cxt;
        this.mobile=mobile;

    }

    @Override
    public int getCount() {
        return imgs.length;
    }

    @Override
    public Object getItem(int position) {
        return imgs[position];
    }

    /**
     * Every row reports id 0, so row ids cannot tell operators apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; only a new row is inflated, and without a parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(R.layout.row_category, null);
        }
            Log.d("COMPANY",texts[position]+"-"+ocode_ad[position]);

            final ImageView imgImage= (ImageView) convertView.findViewById(R.id.imageView1);
            TextView txtTitle=(TextView) convertView.findViewById(R.id.txtTitle);
            imgImage.setImageResource(imgs[position]);
            txtTitle.setText(texts[position]);

            // A fresh listener is set on each bind so a recycled row captures its current position
            // rather than the one it was first built for.
            imgImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent send=new Intent(context, SelectstateActivity.class);
                    send.putExtra("ocode_ad", ocode_ad[position]);
                    send.putExtra("flag", "1");
                    // "Mobile" or "MOBILE" sends "mobile"; any other value, such as "datacard",
                    // sends "datacard".
                    if(mobile.equalsIgnoreCase("mobile"))
                        send.putExtra("mobile", "mobile");
                    else
                        send.putExtra("mobile", "datacard");
                    context.startActivity(send);
                    // The operator list is closed once the next screen starts.
                    context.finish();
                }
            });

        return convertView;
    }

}
