/*
 * Supplies ViewPager2 with one SummaryFragment page per Diary, built on demand by
 * FragmentStateAdapter for the requested position. The page count follows the size of the list
 * passed in, so the list must not change without the adapter being notified.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import java.util.List;

import app.fragments.SummaryFragment;
import app.model.Diary;

/**
 * One summary page per Diary in the list. Every page receives the same lastBulletin value.
 */
public class ArticlePagerAdapter extends FragmentStateAdapter {

    private final List<Diary> diaries;

    FragmentManager fragmentManager;
    private Boolean lastBulletin;

    public ArticlePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Diary> diaries, Boolean lastBulletin) {
        super(fragmentManager, lifecycle);
        this.fragmentManager = fragmentManager;
        this.diaries = diaries;
        this.lastBulletin=lastBulletin;
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The Diary is read by position. Every page gets the same lastBulletin flag, which is
        // fixed when the adapter is constructed.
        return SummaryFragment.newInstance(diaries.get(position), lastBulletin);
    }

    @Override
    public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return diaries.size();
    }
}
