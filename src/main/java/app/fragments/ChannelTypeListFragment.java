/*
 * Lists the types of one channel, both passed through arguments, and reports a tapped type to the
 * host activity through ChannelTypeListener. The activity title is the channel's title, so the
 * channel argument must be present before the view is created. The list is attached only when the
 * inflated root is itself a RecyclerView.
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

import app.ui.adapter.ChannelTypeListAdapter;

import app.model.Channel;
import app.model.ChannelType;

public class ChannelTypeListFragment extends Fragment {

    /**
     * Filled in onCreate from the "canales" argument; the adapter shares this list.
     */
    private final List<ChannelType> channelTypes = new ArrayList<>();
    private Channel channel;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null while the view is built.
     */
    private ChannelTypeListener listener;

    /**
     * channel is the Channel whose title is shown; channelTypes is copied into an ArrayList for the
     * bundle.
     */
    public static ChannelTypeListFragment newInstance(List<? extends ChannelType> channelTypes, Channel channel) {
        ChannelTypeListFragment fragment = new ChannelTypeListFragment();
        Bundle args = new Bundle();
        args.putSerializable("canales", new ArrayList<>(channelTypes));
        args.putSerializable("tipoCanal", channel);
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
        if (context instanceof ChannelTypeListener) {
            this.listener = (ChannelTypeListener) context;
        } else {
            // Any host that does not implement ChannelTypeListener fails here on attach.
            throw new RuntimeException(context + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            List<ChannelType> result = (List<ChannelType>) getArguments().getSerializable("canales");
            // Without arguments the channel stays null and onCreateView fails on getTitle.
            this.channel = (Channel) getArguments().getSerializable("tipoCanal");
            channelTypes.addAll(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        requireActivity().setTitle(this.channel.getTitle());

        View view = inflater.inflate(R.layout.fragment_listado_tipos_canal, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recycler = (RecyclerView) view;
            recycler.setLayoutManager(new LinearLayoutManager(context));
            recycler.setAdapter(new ChannelTypeListAdapter(channelTypes, listener));
        }
        return view;
    }

    public interface ChannelTypeListener {
        void onChannelTypeSelected(ChannelType item);
    }
}
