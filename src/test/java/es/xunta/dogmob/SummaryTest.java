package es.xunta.dogmob;

import static es.xunta.dogmob.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import app.fragments.DiaryTabsFragment;
import app.model.Article;
import app.model.Diary;
import es.xunta.dogmob.activity.DetalleArticuloActivity;
import es.xunta.dogmob.activity.MainActivity;
import masterdetail.MasterDetailUtils;

/**
 * The latest bulletin's summary from the launcher: tabs, rows, section filter, search, opening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SummaryTest {

    private static final String EDU = "Consellería de Educación";
    private static final String RURAL = "Consellería do Medio Rural";
    private static final String III = "III. Outras disposicións";
    private static final String MONTE = "Dirección Xeral de Defensa do Monte";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApi();
    }

    /** The launcher once the latest bulletin's summary (header and four articles) is laid out. */
    static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> list(activity) != null && list(activity).getChildCount() == 5);
        return activity;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.sumario_list);
    }

    /** Once the summary shows n articles, view id's text in each article row (null if hidden). */
    static List<String> rows(Activity activity, int n, int id) throws Exception {
        waitFor(() -> list(activity).getChildCount() == n + 1 && !list(activity).isLayoutRequested());
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            TextView view = list(activity).getChildAt(i).findViewById(id);
            texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : null);
        }
        return texts;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The snackbar's text, else the latest toast's (a toast when nothing has focus). */
    static String message(Activity activity) {
        View bar = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return bar != null ? ((TextView) bar).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Job 2 (tab labels: diaryTabsLabelsAndOrder): the issue header row, the article rows and the "Nº 238" label. */
    @Test
    public void latestBulletinShowsSummary() throws Exception {
        MainActivity activity = start();
        TextView label = activity.findViewById(R.id.ultimo_boletin_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Nº 238", label.getText().toString());
        View header = list(activity).getChildAt(0);
        assertEquals("DOG Nº 238", text(header, R.id.sumario_cabecera_diario));
        assertEquals("luns, 14 de decembro de 2026", text(header, R.id.sumario_cabecera_fecha));
        assertEquals(Arrays.asList(RURAL, EDU, MONTE, EDU),
                rows(activity, 4, R.id.sumario_item_id));
    }

    /** Rule of job 2: headings show where the section (parent) changes, none where it stays, also on recycled rows. */
    @Test
    public void headingsShowOnlyWhereSectionChanges() throws Exception {
        MainActivity activity = start();
        assertEquals(Arrays.asList("I. Disposicións xerais", III, null, null),
                rows(activity, 4, R.id.sumario_item_seccion));
        assertEquals(Arrays.asList(null, EDU, RURAL, EDU), rows(activity, 4, R.id.sumario_item_subseccion));
        ((Spinner) activity.findViewById(R.id.spinner_nav)).setSelection(3);
        assertEquals(Arrays.asList(III, null), rows(activity, 2, R.id.sumario_item_seccion));
        assertEquals(Arrays.asList(EDU, null), rows(activity, 2, R.id.sumario_item_subseccion));
    }

    /** Rule of job 2: an ordinary and a bis diary give tabs "Ordinario", "Nº 3-bis", each tab on its diary's page. */
    @Test
    public void diaryTabsLabelsAndOrder() throws Exception {
        MainActivity activity = start();
        activity.onDateSelected(new GregorianCalendar(2026, 0, 5).getTime());
        waitFor(() -> ((TabLayout) activity.findViewById(R.id.cabecera_diario_tablayout)).getTabCount() == 2);
        TabLayout tabs = activity.findViewById(R.id.cabecera_diario_tablayout);
        assertEquals("Ordinario", tabs.getTabAt(0).getText().toString());
        assertEquals("Nº 3-bis", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        FragmentManager pages = activity.getSupportFragmentManager()
                .findFragmentById(R.id.master_detail_master_container).getChildFragmentManager();
        waitFor(() -> pages.findFragmentByTag("f1") != null);
        RecyclerView page = (RecyclerView) pages.findFragmentByTag("f1").requireView();
        waitFor(() -> page.getChildCount() == 3);
        assertEquals("DOG Nº 3-bis", text(page.getChildAt(0), R.id.sumario_cabecera_diario));
    }

    /** Rule of job 2: a diary whose suffix is null is the ordinary one, in its tab and in its summary's header. */
    @Test
    public void nullSuffixIsOrdinary() throws Exception {
        MainActivity activity = start();
        Diary diary = new Diary();
        diary.setNumber(3);
        diary.setPublicationDate(new GregorianCalendar(2026, 0, 5).getTime());
        DiaryTabsFragment tabs = DiaryTabsFragment.newInstance(Arrays.asList(diary), false);
        MasterDetailUtils.replaceMaster(tabs, activity);
        waitFor(() -> tabs.getView() != null && tabs.getChildFragmentManager().findFragmentByTag("f0") != null);
        assertEquals("Ordinario", ((TabLayout) tabs.requireView().findViewById(R.id.cabecera_diario_tablayout))
                .getTabAt(0).getText().toString());
        RecyclerView page = (RecyclerView) tabs.getChildFragmentManager().findFragmentByTag("f0").requireView();
        waitFor(() -> page.getChildCount() == 1);
        assertEquals("DOG Nº 3", text(page.getChildAt(0), R.id.sumario_cabecera_diario));
    }

    /** Job 3: the spinner shows a section's articles or its children's; all sections restores the list. */
    @Test
    public void sectionSpinnerFilters() throws Exception {
        MainActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.spinner_nav);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        spinner.setSelection(2);
        assertEquals(Arrays.asList(EDU, MONTE, EDU), rows(activity, 3, R.id.sumario_item_id));
        spinner.setSelection(4);
        assertEquals(Arrays.asList(MONTE), rows(activity, 1, R.id.sumario_item_id));
        spinner.setSelection(0);
        rows(activity, 4, R.id.sumario_item_id);
    }

    /** Rule of job 3: all sections, then each parent before its children; only children indented, recycled rows too. */
    @Test
    public void spinnerOrderAndIndent() throws Exception {
        Spinner spinner = start().findViewById(R.id.spinner_nav);
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> names = new ArrayList<>();
        List<Integer> indents = new ArrayList<>();
        View row = null;
        // From the bottom up, each row reusing the one before, as a list scrolling up does.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            row = adapter.getDropDownView(i, row, spinner);
            names.add(0, ((TextView) row).getText().toString());
            indents.add(0, row.getPaddingLeft() / row.getPaddingRight());
        }
        assertEquals(Arrays.asList("Todas as seccións", "I. Disposicións xerais", III, EDU, RURAL), names);
        assertEquals(Arrays.asList(1, 1, 1, 3, 3), indents);
    }

    static SearchView search(MainActivity activity) {
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /** Job 4: three letters filter the summary by title; the close button restores it. */
    @Test
    public void searchFiltersAndCloseRestores() throws Exception {
        MainActivity activity = start();
        SearchView searchView = search(activity);
        searchView.setQuery("axu", false);
        assertEquals(Arrays.asList(RURAL, EDU), rows(activity, 2, R.id.sumario_item_id));
        searchView.findViewById(R.id.search_close_btn).performClick();
        rows(activity, 4, R.id.sumario_item_id);
    }

    /** Rule of job 4: too short a term, a section-name match, no match, and collapsing the search. */
    @Test
    public void searchBranches() throws Exception {
        MainActivity activity = start();
        SearchView searchView = search(activity);
        searchView.setQuery("ax", false);
        waitFor(() -> message(activity) != null);
        assertEquals("Escriba polo menos 3 letras", message(activity));
        searchView.setQuery("XERAIS", false);
        assertEquals(Arrays.asList(RURAL), rows(activity, 1, R.id.sumario_item_id));
        searchView.setQuery("zzzz", false);
        rows(activity, 0, R.id.sumario_item_id);
        assertEquals("Non se atoparon resultados", message(activity));
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).collapseActionView();
        rows(activity, 4, R.id.sumario_item_id);
    }

    /** Job 5: a summary row opens DetalleArticuloActivity at that article, paging through the summary's list. */
    @Test
    public void summaryRowOpensArticle() throws Exception {
        MainActivity activity = start();
        list(activity).getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetalleArticuloActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1302L, (long) ((Article) intent.getSerializableExtra("articulo")).getId());
        DetalleArticuloActivity detail = ArticleTest.detail(intent);
        ViewPager2 pager = detail.findViewById(R.id.detalle_articulo_pager);
        assertEquals(4, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
