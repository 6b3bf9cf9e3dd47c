package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaveto.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class TalkToSupportFragment extends Fragment {


    public TalkToSupportFragment() {
        // Required empty public constructor
    }


    /**
     * This is a static layout only. No arguments are read and no request is made, so it needs no
     * Bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_talk_to_support, container, false);
    }

}
