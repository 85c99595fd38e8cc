/*
 * Shows the channels passed through arguments as a vertical list and forwards a tapped channel to
 * the host activity through ChannelListener. The host is checked in onAttach and released in
 * onDetach, and the activity title is set each time the view is created.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.xunta.dogmob.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.ChannelListAdapter;
import app.model.Channel;

public class ChannelListFragment extends Fragment {

    /**
     * Filled in onCreate from the "canales" argument and handed directly to the adapter.
     */
    private final List<Channel> channels = new ArrayList<>();

    private ChannelListener listener;

    public static ChannelListFragment newInstance(List<Channel> channels) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList, which is Serializable, so the bundle can hold it.
        args.putSerializable("canales", new ArrayList<>(channels));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChannelListener) {
            this.listener = (ChannelListener) context;
        } else {
            // Fails on attach if the host activity does not implement ChannelListener.
            throw new RuntimeException(context + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ArrayList<Channel> result = (ArrayList<Channel>) getArguments().getSerializable("canales");
            this.channels.addAll(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.title_activity_canales);

        View view = inflater.inflate(R.layout.fragment_listado_canales, container, false);

        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.canales_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the activity listener captured in onAttach, which runs before view
        // creation.
        recyclerView.setAdapter(new ChannelListAdapter(channels, listener));

        return view;
    }

    public interface ChannelListener {
        void onChannelSelected(Channel channel);
    }
}
