package app.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for lists where at most one row view is shown as selected at a time.
 */
public abstract class SingleSelectAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private View selectedView;

    public void clearSelection() {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedView = null;
    }

    /**
     * The previous view is deselected before v is marked, so only one view stays selected.
     */
    public void selectView(View v) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        v.setSelected(true);
        selectedView = v;

    }
}
