/*
 * Lists articles passed in through arguments in a RecyclerView and reports taps to the host
 * activity, which must implement ArticleListener. A header shows the date range of the list, or a
 * snackbar appears if the list is empty. The list and adapter are protected so a subclass can
 * change the list and refresh the adapter.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.ArticleListAdapter;
import app.model.Article;

public class ArticleListFragment extends Fragment {

    /**
     * Filled once in onCreate; the adapter holds this same list, so later changes need only a
     * notify call.
     */
    protected final List<Article> articles = new ArrayList<>();
    protected RecyclerView.Adapter adapter;
    private ArticleListener listener;

    public ArticleListFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Position 0 is treated as the most recent date and the last position as the oldest; the
     * format receives the oldest first. Called only for a non-empty list.
     */
    private String buildTitle() {
        String fechaRecent = formatDate(0);
        String fechaLast = formatDate(articles.size() - 1);
        return Application.formatStringResource(R.string.cabecera_canal, fechaLast, fechaRecent);
    }

    private String formatDate(int position) {
        Article article = articles.get(position);
        // Builds a new formatter on each call from the fecha_corta pattern resource.
        return new SimpleDateFormat(Application.getStringResource(R.string.fecha_corta)).format(article.getIssue().getDate());
    }

    public static ArticleListFragment newInstance(List<Article> articles) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("articulos", new ArrayList<>(articles));
        fragment.setArguments(args);
        return fragment;
    }

    private void updateEmptyView(View view) {
        TextView textView = view.findViewById(R.id.data_span);
        if (!articles.isEmpty()) {
            textView.setText(buildTitle());
        } else {
            textView.setVisibility(View.INVISIBLE);
            // Shows the no-articles message for 5000 ms and keeps the header invisible.
            Application.showSnackbar(view, R.string.sin_articulos, 5000);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateEmptyView(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ArticleListener) {
            this.listener = (ArticleListener) context;
        } else {
            // A host without the callback fails at attach time rather than on the first tap.
            throw new RuntimeException(context + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            List<Article> result = (List<Article>) getArguments().getSerializable("articulos");
            articles.addAll(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listado_articulos, container, false);
        // The inflated root may itself be the RecyclerView; otherwise the list is looked up by id.
        RecyclerView recycler = view instanceof RecyclerView ? (RecyclerView) view : view.findViewById(R.id.list);
        Context context = recycler.getContext();
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // The listener is already set because onAttach runs before onCreateView.
        this.adapter = new ArticleListAdapter(this.articles, this.listener);
        recycler.setAdapter(this.adapter);
        return view;
    }

    public interface ArticleListener {
        void onArticleSelected(Article article, List<Article> articles);
    }
}
