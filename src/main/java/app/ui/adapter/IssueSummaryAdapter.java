/*
 * Shows one issue as a RecyclerView list: position 0 is a header bound from the Diary, and each
 * later position is an article row. Article rows display section headings only where the section
 * differs from the previous article, which groups a list sorted by section. The view type chosen
 * in getItemViewType decides both the layout inflated and the holder class, and onBindViewHolder
 * dispatches on that holder class. A click selects the row through SingleSelectAdapter and passes
 * the article and the full list to the listener.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.xunta.dogmob.R;

import java.util.List;

import app.binding.IssueBinder;
import app.fragments.SummaryFragment.SummaryListener;
import app.model.Article;
import app.model.Diary;
import app.model.Section;

import app.util.IdJoiner;

public class IssueSummaryAdapter extends SingleSelectAdapter<RecyclerView.ViewHolder> {
    private final Diary issue;
    private final List<Article> articles;
    private final SummaryListener listener;

    public IssueSummaryAdapter(Diary issue, List<Article> articles, SummaryListener listener) {
        this.issue = issue;
        this.listener = listener;
        this.articles = articles;
    }

    // One extra row for the issue header
    @Override
    public int getItemCount() {
        return articles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 an article row. onCreateViewHolder relies on this same
        // mapping.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IssueHeaderViewHolder) {
            ((IssueHeaderViewHolder) holder).bindIssue(issue);
        } else if (holder instanceof IssueItemViewHolder) {
            // Adapter positions are shifted by one for the header: position 3 shows
            // articles.get(2).
            int articlePosition = position - 1;
            Article article = articles.get(articlePosition);
            ((IssueItemViewHolder) holder).bindArticle(article, articlePosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean header = viewType == 0;
        int layoutId = header
                ? R.layout.fragment_cabecera_diario
                : R.layout.fragment_sumario_item;

        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        // The holder class chosen here is what onBindViewHolder tests with instanceof, so layout
        // and binding stay paired.
        return header ? new IssueHeaderViewHolder(v) : new IssueItemViewHolder(v);
    }

    private static class IssueHeaderViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView issueName;
        public final TextView issueDate;

        public IssueHeaderViewHolder(View root) {
            super(root);
            this.root = root;
            // These two views are looked up but not used by bindIssue, which passes the whole root
            // to IssueBinder.
            issueName = itemView.findViewById(R.id.sumario_cabecera_diario);
            issueDate = itemView.findViewById(R.id.sumario_cabecera_fecha);
        }

        private void bindIssue(Diary issue) {
            IssueBinder.bind(root, issue);
        }
    }

    /**
     * Not static, so it can read the adapter's articles and listener and call selectView.
     */
    public class IssueItemViewHolder extends RecyclerView.ViewHolder {
            public final View root;

            public final TextView section;
            public final TextView subsection;
            public final TextView organism;
            public final TextView title;

            public IssueItemViewHolder(View root) {
                super(root);
                this.root = root;
                section = root.findViewById(R.id.sumario_item_seccion);
                subsection = root.findViewById(R.id.sumario_item_subseccion);
                organism = root.findViewById(R.id.sumario_item_id);
                title = root.findViewById(R.id.sumario_item_title);
            }

            /**
             * Unlike the other adapters, selection happens only when a listener exists, so with a
             * null listener a click does nothing.
             */
            private void onArticleClick(Article article, View v) {
                if (listener != null) {
                    selectView(v);
                    listener.onEntrySelected(article, articles);
                }
            }

            private void bindArticle(Article article, int position) {
                // Both headings start hidden so a recycled holder drops any heading from its
                // previous article. The checks below make visible only the ones this article
                // needs.
                section.setVisibility(View.GONE);
                subsection.setVisibility(View.GONE);

                boolean first = position == 0;
                Section prevSection = null;
                if (!first) {
                    prevSection = articles.get(position - 1).getSection();
                }

                Section currSection = article.getSection();
                boolean hasParent = currSection.getParent() != null;
                // The first article has no predecessor, so its headings always show.
                boolean sectionChanged = prevSection == null || !prevSection.equals(currSection);

                // Section headings are shown only when they change from the previous article
                if (sectionChanged) {
                    TextView textView;
                    if (hasParent) {
                        // With two consecutive articles in subsections A1 and A2 of parent A, the
                        // second shows only the A2 subsection heading. An article in B1 of parent
                        // B after A2 shows both B and B1.
                        boolean parentChanged = prevSection == null || !currSection.getParent().equals(prevSection.getParent());
                        if (parentChanged) {
                            section.setVisibility(View.VISIBLE);
                            section.setText(currSection.getParent().getName());
                        }
                        subsection.setVisibility(View.VISIBLE);
                        textView = subsection;
                    } else {
                        section.setVisibility(View.VISIBLE);
                        textView = section;
                    }
                    textView.setText(currSection.getName());
                }

                organism.setText(article.getOrganism());
                String text = IdJoiner.abbreviate(article.getTitle(), 200);
                title.setText(text);

                root.setOnClickListener((v) -> onArticleClick(article, v));
            }
        }
}
