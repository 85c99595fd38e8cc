/*
 * Binds a list of articles to RecyclerView rows, one row per article, and reports clicks to an
 * optional listener along with the whole list. Each row shows the issue number and date, the
 * section and its parent, the organism and a shortened title. The issue block is hidden when the
 * row above belongs to the same issue, so consecutive articles of one issue appear under one
 * header. Selection highlighting comes from SingleSelectAdapter, whose payload bind runs this bind
 * first and then marks the selected row.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;

import java.util.List;

import app.binding.IssueBinder;
import app.fragments.ArticleListFragment.ArticleListener;
import app.model.Article;

import app.util.IdJoiner;

public class ArticleListAdapter extends SingleSelectAdapter<ArticleListAdapter.ArticleViewHolder> {
    private final List<Article> articles;
    private final ArticleListener listener;

    public ArticleListAdapter(List<Article> articles, ArticleListener listener) {
        this.articles = articles;
        this.listener = listener;
    }

    /**
     * Marks the clicked row as the single selection before notifying the listener. The listener
     * gets the full list together with the article the holder was last bound to.
     */
    private void onItemClick(ArticleViewHolder holder, View v) {
        selectView(v);
        if (listener != null) {
            listener.onArticleSelected(holder.article, articles);
        }
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        Article article = articles.get(position);
        // Kept on the holder so a click reports the article now bound, since a holder is reused
        // for other positions.
        holder.article = article;
        holder.issueNumber.setText(IssueBinder.formatNumber(article.getIssue()));

        String sIssueDate = Application.formatDate(Application.getStringResource(R.string.fecha_completa), article.getIssue().getDate());
        holder.content.setText(sIssueDate);
        holder.section.setText(article.getSection().getName());

        // Reset to GONE first because a recycled holder may still show the parent of an earlier
        // article. It becomes visible only when this section has a parent, and then shows that
        // parent's name.
        holder.subsection.setVisibility(View.GONE);
        if(article.getSection().getParent() != null){
            holder.subsection.setVisibility(View.VISIBLE);
            holder.subsection.setText(article.getSection().getParent().getName());
        }

        holder.organism.setText(article.getOrganism());
        // The title passes through IdJoiner.abbreviate with a limit of 200 before display.
        String sText = IdJoiner.abbreviate(article.getTitle(), 200);
        holder.title.setText(sText);

        // Show the issue header only on the first article of each issue
        holder.container.setVisibility(View.VISIBLE);
        if (position > 0) {
        	Article previousArticle = articles.get(position - 1);
            // Both number and suffix must match. Two articles of issue 12 with different suffixes
            // each keep their header, while a second article with the same number and suffix has
            // it hidden. The container is made visible on every bind, so a recycled row that was
            // hidden does not stay hidden.
            if (previousArticle.getIssue().getNumber().equals(article.getIssue().getNumber()) && previousArticle.getIssue().getSuffix().equals(article.getIssue().getSuffix()))
                holder.container.setVisibility(View.GONE);
        }
        
        // Set again on each bind so the lambda captures this holder and reads its current article
        // when clicked.
        holder.root.setOnClickListener((v) -> onItemClick(holder, v));
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_listado_articulos_item, parent, false);
        return new ArticleViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final View container;
        public final TextView issueNumber;
        public final TextView content;
        public final TextView section;
        public final TextView subsection;
        public final TextView organism;
        public final TextView title;

        public Article article;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.container = itemView.findViewById(R.id.info_diario_container);
            this.issueNumber = itemView.findViewById(R.id.numero_diario);
            this.content = itemView.findViewById(R.id.content);
            this.section = itemView.findViewById(R.id.item_seccion);
            this.subsection = itemView.findViewById(R.id.item_subseccion);
            this.organism = itemView.findViewById(R.id.item_organismo);
            this.title = itemView.findViewById(R.id.item_title);

        }
    }
}
