/*
 * Pages through a list of articles in ViewPager2, creating an ArticleDetailFragment for each
 * position as FragmentStateAdapter requests it. The page count is the list size.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import app.fragments.ArticleDetailFragment;
import app.model.Article;

public class IssuePagerAdapter extends FragmentStateAdapter {
    private final List<Article> articles;

    public IssuePagerAdapter(@NonNull FragmentManager fragmentManager,
                             @NonNull Lifecycle lifecycle,
                             List<Article> articles) {
        super(fragmentManager, lifecycle);
        this.articles = articles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each page receives only its own Article, looked up by position.
        return ArticleDetailFragment.newInstance(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }
}
