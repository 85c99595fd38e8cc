/*
 * Builds a flat list of sections for a spinner: an "all sections" entry first, then each section,
 * with its parent inserted before the first of a run of children. The closed spinner shows plain
 * names, while dropdown rows of sections that have a parent are indented to show the hierarchy.
 * The adapter keeps its own list and overrides getItem and getCount, so the base ArrayAdapter's
 * empty list is never read.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.xunta.dogmob.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.AllSections;
import app.model.Section;

/**
 * Muestra las secciones organizadas como listas planas en el spinner
 * para luego mostrar una jerarquía en el dropdown,
 * mostrando la sección padre y sus hijas abajo tabuladas.
 */
public class SectionSpinnerAdapter extends ArrayAdapter<Section> {

    private final List<Section> items = new ArrayList<>();

    public SectionSpinnerAdapter(Context context, int resource, List<Section> sections) {
        // The base list is empty; every lookup goes through items instead.
        super(context, resource, Collections.emptyList());

        items.add(AllSections.getInstance());

        Section prevSection = null;
        for (Section section : sections) {
            boolean hasParent = section.getParent() != null;
            // A parent is added only when it differs from the previous section's parent. With
            // input A1, A2 (both under A) and B, the list becomes All, A, A1, A2, B. If one
            // parent's children are not adjacent, that parent appears more than once.
            boolean sameParent = hasParent && prevSection != null && section.getParent().equals(prevSection.getParent());

            if (hasParent && !sameParent) {
                items.add(section.getParent());
            }
            items.add(section);

            prevSection = section;
        }
    }

    @Override
    public Section getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Section section = items.get(position);
        // The base class inflates the layout resource given to the constructor, and the cast
        // requires that layout to be a TextView.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(section.getName());

        Resources res = getContext().getResources();
        int padding = res.getDimensionPixelSize(R.dimen.spinner_text_padding);
        if (section.getParent() != null) {
            // Children get three times the left padding. With a padding of 8 px, the left inset is
            // 24 px and the other sides stay at 8 px.
            view.setPadding(padding * 3, padding, padding, padding);
        } else {
            // A recycled child row keeps its indent unless the plain padding is set back.
            view.setPadding(padding, padding, padding, padding);
        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the section's id, so the position of "all sections" maps to AllSections'
        // id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        Section section = items.get(position);
        textView.setText(section.getName());
        return textView;
    }
}
