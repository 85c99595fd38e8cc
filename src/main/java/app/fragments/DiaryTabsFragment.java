/*
 * Shows one tab per diary, with a pager page for each, built from the diaries and the ultimo flag
 * passed as arguments. Diaries are sorted once in onCreateView, and that one sorted list feeds
 * both the tabs and ArticlePagerAdapter, so tab index and page index match. Swiping is off, so the
 * page changes only through tab selection.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import app.ui.adapter.ArticlePagerAdapter;
import app.model.Diary;

public class DiaryTabsFragment extends Fragment {

    /**
     * Replaced by the "diarios" argument in onCreate; onCreate needs arguments to be set.
     */
    List<Diary> diaries = new ArrayList<>();
    /**
     * Read from "ultimoBoletin" and passed unchanged to the pager adapter.
     */
    private Boolean ultimo;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ArticlePagerAdapter pagerAdapter;

    /**
     * A null suffix, or one equal to the text "null", gets the "Ordinario" label. Otherwise the
     * label is the formatted number plus "-" and the suffix, so suffix "bis" ends in "-bis".
     */
    private void addDiaryTab(Diary diary) {
        tabLayout.addTab(tabLayout.newTab()
                .setText(diary.getSuffix() == null || diary.getSuffix().equals("null") ? "Ordinario" :
                        Application.formatStringResource(R.string.sumario_cabecera_numero, diary.getNumber()).concat("-").concat(diary.getSuffix())));
    }

    public static DiaryTabsFragment newInstance(List<Diary> diarios, Boolean ultimo) {
        DiaryTabsFragment fragment = new DiaryTabsFragment();
        Bundle args = new Bundle();
        // Cast to Serializable; the list passed in must be a serializable List implementation.
        args.putSerializable("diarios", (Serializable) diarios);
        args.putSerializable("ultimoBoletin", ultimo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().setTitle("");
        this.diaries = (List<Diary>) getArguments().getSerializable("diarios");
        this.ultimo = (Boolean) getArguments().getSerializable("ultimoBoletin");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_diario_bis, container, false);
        tabLayout = view.findViewById(R.id.cabecera_diario_tablayout);
        // A null suffix sorts first and the rest follow in descending string order, so suffixes
        // null, "a", "b" give null, "b", "a". The text "null" is sorted as an ordinary string.
        List<Diary> diariosOrdenados = this.diaries.stream().sorted(Comparator.comparing(Diary::getSuffix, Comparator.nullsFirst(Comparator.reverseOrder()))).collect(Collectors.toList());
        diariosOrdenados.forEach(this::addDiaryTab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = view.findViewById(R.id.diario_bis_viewPager);
        pagerAdapter = new ArticlePagerAdapter(getChildFragmentManager(),
                this.getLifecycle(), diariosOrdenados, this.ultimo);
        viewPager.setAdapter(pagerAdapter);

        // Turns off swiping so the pager cannot move away from the selected tab.
        viewPager.setUserInputEnabled(false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DiaryTabsFragment.this.viewPager.setCurrentItem(tab.getPosition());
                // Rebinds the selected page each time its tab is chosen.
                DiaryTabsFragment.this.pagerAdapter.notifyItemChanged(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Empty
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Empty
            }
        });
        return view;
    }

}
