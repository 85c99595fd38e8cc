/*
 * Binds channel types to RecyclerView rows, indenting child types under their parents by a left
 * margin. A click selects the row through SingleSelectAdapter and then hands the bound type to an
 * optional listener. Layout params on the row root are changed in place on every bind, so
 * indentation always reflects the current item and not the holder's previous one.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.xunta.dogmob.R;

import java.util.List;

import app.fragments.ChannelTypeListFragment.ChannelTypeListener;
import app.model.ChannelType;

public class ChannelTypeListAdapter extends SingleSelectAdapter<ChannelTypeListAdapter.ChannelTypeViewHolder> {
    private final List<ChannelType> channelTypes;
    private final ChannelTypeListener listener;

    public ChannelTypeListAdapter(List<ChannelType> channelTypes, ChannelTypeListener listener) {
        this.channelTypes = channelTypes;
        this.listener = listener;
    }

    /**
     * With a null listener the row is still highlighted; only the callback is skipped.
     */
    private void onItemClick(ChannelTypeViewHolder holder, View v) {
        selectView(v);
        if (listener != null) {
            listener.onChannelTypeSelected(holder.channelType);
        }
    }

    @Override
    public void onBindViewHolder(ChannelTypeViewHolder holder, int position) {
        ChannelType channelType = channelTypes.get(position);
        // Kept on the holder so a click reports the type this reused holder is bound to now.
        holder.channelType = channelType;
        holder.content.setText(channelType.getName());

        // Indent child channel types
        if (channelType.isChild()) {
            // setMargins takes pixels, so the 50 is raw pixels rather than dp. Rows bound to other
            // types are reset, since a recycled holder may still carry a child's margin.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
            // The cast holds because the row root is a direct child of the RecyclerView, whose
            // children carry RecyclerView.LayoutParams.
            params.setMargins(50, 0, 0, 0);
        } else {
            ((RecyclerView.LayoutParams) holder.root.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        // Rebound each time; the lambda reads holder.channelType at click time.
        holder.root.setOnClickListener((v) -> onItemClick(holder, v));
    }

    @Override
    public ChannelTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_listado_tipos_canal_item, parent, false);
        return new ChannelTypeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return channelTypes.size();
    }

    public static class ChannelTypeViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView content;

        public ChannelType channelType;

        public ChannelTypeViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.content = itemView.findViewById(R.id.content);
        }
    }
}
