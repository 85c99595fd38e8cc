/*
 * Lists the articles of one diary in a RecyclerView and narrows them by a section chosen in the
 * activity's spinner or by search text from the options menu. The items list is shared with
 * IssueSummaryAdapter. Each filter clears the adapter's selection, rewrites items in place from
 * the diary's articles and then completes its Single. On completion, refreshList is posted to the
 * UI thread, which redraws the list and scrolls to the top. The diary and the latest-bulletin flag
 * come from newInstance's arguments, and the host activity must implement SummaryListener.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.IssueSummaryAdapter;
import app.ui.adapter.SectionSpinnerAdapter;
import async.Callback;
import async.Single;
import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;
import app.model.AllSections;
import app.model.Article;
import app.model.Diary;
import app.model.Section;

import java.util.ArrayList;
import java.util.List;

public class SummaryFragment extends Fragment {

    //State
    private Diary diary;
    /**
     * Whether to show the bulletin number label; onCreateView reads it unboxed, so it must come
     * from newInstance.
     */
    private Boolean lastBulletin;
    /**
     * The list IssueSummaryAdapter displays; filters change its contents but the field is never
     * reassigned.
     */
    private final List<Article> items = new ArrayList<>();
    private IssueSummaryAdapter adapter;
    private RecyclerView recyclerView;

    //Listener
    private SummaryListener listener;

    public SummaryFragment() {
        setHasOptionsMenu(true);
    }

    private void filterBySection(Section seccion) {
        this.adapter.clearSelection();
        // Filtering runs on the UI thread, as the adapter reads the list there, and the list is
        // redrawn once it completes.
        filterSectionsAsync(seccion).doOnComplete(this::onSectionFilterDone).mapError(RuntimeException::new).subscribe();
    }

    private void filterByQuery(String query) {
        this.adapter.clearSelection();
        searchAsync(query).doOnComplete(this::onQueryFilterDone).mapError(RuntimeException::new).subscribe();
    }

    private void onSectionFilterDone() {
        this.requireActivity().runOnUiThread(this::refreshList);
    }

    private void onQueryFilterDone() {
        this.requireActivity().runOnUiThread(this::refreshList);
    }

    private void filterSections(Section[] sections, Callback callback) {
        // Only the first section given is used.
        Section section = sections[0];
        //En caso de seleccionar Todas las secciones vuelve a composer la lista original
        if (section instanceof AllSections) {
            this.resetItems();
        } else {
            items.clear();
            for (Article article : this.diary.getArticles()) {
                Section parentSection = article.getSection().getParent();
                // An article matches when its own section or that section's direct parent is the
                // chosen one, so picking a parent section also lists articles of its subsections
                // one level down.
                if (article.getSection().equals(section) || (parentSection != null && parentSection.equals(section))) {
                    items.add(article);
                }
            }
        }

        // Completion is signalled on both paths, including the reset.
        callback.onComplete();
    }

    private void filterByTerms(String[] terms, Callback callback) {
        // Only the first term counts, lower-cased; with no terms the empty string leads to a
        // reset.
        String term = "";
        if (terms.length > 0) {
            term = terms[0].toLowerCase();
        }

        int termLength = term.length();
        // Empty text restores all articles, one or two characters leave items unchanged and show a
        // too-short message, and three or more filter. For "ab" the list stays as it was; for
        // "ley" an article is kept if its title, text or section name contains it in any letter
        // case.
        if (termLength == 0) {
            this.resetItems();
        } else if (termLength >= 3) {
            items.clear();

            for (Article article : this.diary.getArticles()) {
                String title = article.getTitle();
                String body = article.getText();
                String section = article.getSection().getName();

                // A title shorter than the term excludes the article, even when its text or
                // section name would match.
                if (termLength <= title.length()
                        && (title.toLowerCase().contains(term)
                        || body.toLowerCase().contains(term)
                        || section.toLowerCase().contains(term))) {
                    items.add(article);
                }
            }

            // No match leaves an empty list and shows a message; the list is still redrawn on
            // completion.
            if (items.isEmpty()) {
                Application.showMessage(requireActivity().getCurrentFocus(), R.string.search_result_empty);
            }
        } else {
            Application.showMessage(requireActivity().getCurrentFocus(), R.string.search_term_too_short);
        }
        callback.onComplete();
    }

    /**
     * The close button empties the search field and restores the full list.
     */
    private void clearSearch(SearchView sv, View v) {
        EditText et = sv.findViewById(R.id.search_src_text);
        et.setText("");
        this.filterByQuery("");
    }

    public static SummaryFragment newInstance(Diary diary, Boolean ultimoBoletin) {
        SummaryFragment fragment = new SummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("diario", diary);
        bundle.putSerializable("ultimoBoletin", ultimoBoletin);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Restores every article of the diary, in the diary's order.
     */
    private void resetItems() {
        items.clear();
        items.addAll(this.diary.getArticles());
    }

    @SuppressLint("DefaultLocale")
    private void showBulletinNumber(Integer boletin) {
        // The label belongs to the activity's layout and may be absent there, hence the null
        // check.
        TextView lastBulletinLabel = requireActivity().findViewById(R.id.ultimo_boletin_label);
        if (lastBulletinLabel != null) {
            // Formats with the default locale, so number 42 becomes "Nº 42".
            lastBulletinLabel.setText(String.format("Nº %d", boletin));
            lastBulletinLabel.setVisibility(View.VISIBLE);
        }
    }

    private void refreshList() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        // recyclerView is set in onCreateView, so this needs the view to exist.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        // The section spinner belongs to the activity, so it is hidden when this fragment leaves;
        // onCreateView shows it again.
        Spinner spinner = this.requireActivity().findViewById(R.id.spinner_nav);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    public Single<Void> filterSectionsAsync(Section... sections) {

        // Wraps filterSections so that its callback completes the returned Single; searchAsync
        // does the same for filterByTerms.
        return Single.create((callback) -> filterSections(sections, callback));
    }

    public Single<Void> searchAsync(String... terms) {
        return Single.create(callback -> filterByTerms(terms, callback));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SummaryListener) {
            this.listener = (SummaryListener) context;
        } else {
            throw new RuntimeException(context + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requireActivity().setTitle("");
        if (getArguments() != null) {
            this.diary = (Diary) getArguments().getSerializable("diario");
            this.lastBulletin = (Boolean) getArguments().getSerializable("ultimoBoletin");
            this.resetItems();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's entries in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_sumario, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting does nothing extra, since each change of text already filters.
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                SummaryFragment.this.filterByQuery(newText);
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            // Collapsing the search view restores the full list.
            public boolean onMenuItemActionCollapse(MenuItem item) {
                SummaryFragment.this.filterByQuery("");
                return true;
            }
        });

        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setOnClickListener(v -> clearSearch(searchView, v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sumario, container, false);
        Context context = view.getContext();

        recyclerView = view.findViewById(R.id.sumario_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the shared items list and the host's listener for article taps.
        this.adapter = new IssueSummaryAdapter(this.diary, this.items, listener);
        recyclerView.setAdapter(adapter);

        Spinner spinner = requireActivity().findViewById(R.id.spinner_nav);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
            // The spinner lists the diary's sections, and choosing one runs filterBySection.
            ArrayAdapter<Section> adapter = new SectionSpinnerAdapter(this.getContext(),
                    R.layout.spinner_item, this.diary.getSections());
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new SectionSelectedListener());
        }

        if (lastBulletin) {
            showBulletinNumber(this.diary.getNumber());
        }

        return view;
    }

    public interface SummaryListener {
        void onEntrySelected(Article articulo, List<Article> articulos);
    }

    private class SectionSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Section seccion = (Section) parent.getAdapter().getItem(pos);
            SummaryFragment.this.filterBySection(seccion);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
