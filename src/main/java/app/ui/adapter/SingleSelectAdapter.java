/*
 * Tracks a single selected row for RecyclerView adapters, by both its view and its adapter
 * position. Subclasses call selectView from click handlers. The payload bind runs the subclass
 * bind and then re-applies the selected flag, so recycled views show the selection of the item
 * they now hold.
 */
package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SingleSelectAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * The view currently marked selected. It is updated on bind because the row view for a
     * position can change.
     */
    private View selectedView;
    /**
     * The selected row's adapter position, so that a recycled row view shows the selection of the
     * item that it is bound to.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public void clearSelection() {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = null;
        selectedPosition = RecyclerView.NO_POSITION;
    }

    public void selectView(View v) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        v.setSelected(true);
        selectedView = v;
        // The view's parent must be the RecyclerView itself, which holds for the row roots that
        // subclasses pass in.
        selectedPosition = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);

    }

    @Override
    public void onBindViewHolder(T holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Cleared on every other position, so a reused view loses a highlight left over from its
        // previous item.
        holder.itemView.setSelected(position == selectedPosition);
        if (position == selectedPosition) {
            selectedView = holder.itemView;
        }
    }
}
