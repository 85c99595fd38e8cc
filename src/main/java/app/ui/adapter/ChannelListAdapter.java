/*
 * Binds a list of channels to RecyclerView rows that show each channel's name. Clicks mark the row
 * as the single selection through SingleSelectAdapter and then pass the bound channel to an
 * optional listener. A null listener still lets rows be selected.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.xunta.dogmob.R;

import java.util.List;

import app.fragments.ChannelListFragment.ChannelListener;
import app.model.Channel;

public class ChannelListAdapter extends SingleSelectAdapter<ChannelListAdapter.ChannelViewHolder> {
    private final List<Channel> channels;
    private final ChannelListener listener;

    public ChannelListAdapter(List<Channel> channels, ChannelListener listener) {
        this.channels = channels;
        this.listener = listener;
    }

    private void onItemClick(ChannelViewHolder holder, View v) {
        // Selection is updated before the callback, so the highlight is already in place when the
        // listener runs.
        selectView(v);
        if (listener != null) {
            listener.onChannelSelected(holder.channel);
        }
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        Channel channel = channels.get(position);
        // Kept on the holder so the click lambda reports whichever channel the reused holder is
        // bound to at click time.
        holder.channel = channel;
        holder.content.setText(channel.getName());
        // Replaced on each bind. The lambda captures the holder, not the channel, so it never
        // reports a stale item.
        holder.root.setOnClickListener((v) -> onItemClick(holder, v));
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_listado_canales_item, parent, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView content;

        public Channel channel;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.content = itemView.findViewById(R.id.fragment_canal_item_content);
        }
    }
}
