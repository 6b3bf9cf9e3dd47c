/*
 * Lists the chats stored in Firebase under chat_list/<user_id>, where user_id comes from the
 * fragment arguments. onCreateView attaches a value listener. Each snapshot refills chatListModels
 * in place; the single adapter already wraps that list. init then chooses between showing the list
 * and the empty-state layout. onDestroyView detaches the listener attached in onCreateView.
 */
package fragments;

import adapters.ChatListAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaveto.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import util.ChatListModel;

public class ChatListFragment extends Fragment {

    ChatListAdapter chatListAdapter;
    RecyclerView chat_list_recycler_view;
    String user_id;
    List<ChatListModel> chatListModels =new ArrayList<>();


    DatabaseReference myRef;
    ValueEventListener valueEventListener;

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container
            ,Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
        // Requires a "user_id" string argument, and getArguments() must not be null.
        user_id=getArguments().getString("user_id");
        Log.d("user_id",user_id);
        myRef = FirebaseDatabase.getInstance().getReference("chat_list")
                .child(user_id);
        // One adapter over chatListModels, which each change refills.
        chatListAdapter = new ChatListAdapter(getActivity(), chatListModels, null, null);
        // Fires with the current contents when attached and again after every change under the
        // path.
        valueEventListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // One row per chat: the partner's name (stored as "message") and user code.
                chatListModels.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                {
                    Log.d("lists", postSnapshot.getKey() + "-" + postSnapshot.getValue());
                    // Each row takes the child's message and user_code as text, with true and an
                    // empty fourth argument. A missing field becomes "null".
                    chatListModels.add(new ChatListModel(String.valueOf(postSnapshot.child("message").getValue()),
                            String.valueOf(postSnapshot.child("user_code").getValue()), true, ""));
                }

                // Runs on each snapshot, even one with no children.
                init();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        myRef.addValueEventListener(valueEventListener);

        return rootView;
    }

    /**
     * Rebinds the same adapter on every call. Because the list was refilled in place, the rows
     * show the latest snapshot.
     */
    public void init()
    {

        RecyclerView li= (RecyclerView) getView().findViewById(R.id.chat_list_recycler_view);

        ProgressBar progressBar=(ProgressBar)getView().findViewById(R.id.progressBar_chat);
        // Shown here, then hidden later in the same call in both branches, so it ends hidden.
        progressBar.setVisibility(View.VISIBLE);


        if(chatListModels.size()>0)
        {
            li.setVisibility(View.GONE);


            li.setVisibility(View.VISIBLE);
            // The adapter is set before the layout manager; RecyclerView lays out once both are
            // present.
            li.setAdapter(chatListAdapter);
            li.setLayoutManager(new LinearLayoutManager(getActivity()));
            progressBar.setVisibility(View.GONE);
            getView().findViewById(R.id.rs_no_offer_found).setVisibility(View.GONE);

        }
        else
        {
            progressBar.setVisibility(View.GONE);
            RelativeLayout rl_no_data_found=(RelativeLayout)getView().findViewById(R.id.rs_no_offer_found);
            rl_no_data_found.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the attach in onCreateView, which sets myRef before the view is returned.
        myRef.removeEventListener(valueEventListener);
        super.onDestroyView();
    }
}
