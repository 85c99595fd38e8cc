/*
 * Robolectric tests that start MainActivity against the stub API, open an article from the summary
 * into DetalleArticuloActivity, and inspect the current pager page. The helpers chain together:
 * open clicks a summary row and returns the started intent, detail builds the article activity
 * from that intent, page finds a view in the current page's fragment, and select fires an options
 * menu item. The expected texts are the default GL strings and the stub's data.
 */
package es.xunta.dogmob;

import static es.xunta.dogmob.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import app.model.Article;
import app.provider.RepositoryProvider;
import es.xunta.dogmob.activity.DetalleArticuloActivity;
import es.xunta.dogmob.activity.MainActivity;

/**
 * An article opened from the launcher's summary: its page, its actions, and the favourites screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ArticleTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with the API property pointing at the stub, while the server itself is
        // started only once.
        AppTestSupport.startApi();
    }

    /** Clicks the summary's row (1 is 1301, 2 is 1302) and gives the intent it starts. */
    static Intent open(MainActivity main, int row) {
        SummaryTest.list(main).getChildAt(row).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call to open returns only
        // the activity started by its own click.
        return shadowOf(main).getNextStartedActivity();
    }

    static DetalleArticuloActivity detail(Intent intent) {
        // setup drives the activity through create, start and resume, so its pager and first page
        // exist when the test reads them.
        return Robolectric.buildActivity(DetalleArticuloActivity.class, intent).setup().get();
    }

    /** The view id of the pager's current page. */
    static View page(DetalleArticuloActivity detail, int id) {
        int item = ((ViewPager2) detail.findViewById(R.id.detalle_articulo_pager)).getCurrentItem();
        // FragmentStateAdapter tags each page fragment "f" plus its item id, so this lookup relies
        // on item ids matching positions.
        return detail.getSupportFragmentManager().findFragmentByTag("f" + item).requireView().findViewById(id);
    }

    static void select(DetalleArticuloActivity detail, int id) {
        MenuItem item = shadowOf(detail).getOptionsMenu().findItem(id);
        // Calls onMenuItemSelected directly, as the framework would for an options item, instead
        // of clicking a view.
        detail.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** Job 6: the opened article's page shows the issue header, its page number and its HTML body. */
    @Test
    public void articlePageShowsHeaderPageAndBody() throws Exception {
        DetalleArticuloActivity detail = detail(open(SummaryTest.start(), 2));
        TextView number = (TextView) page(detail, R.id.cabecera_pagina);
        ShadowWebView body = shadowOf((WebView) page(detail, R.id.articulo_contenido_visor));
        // The page number and the HTML body arrive asynchronously, so the test waits for both
        // before checking.
        waitFor(() -> number.getVisibility() == View.VISIBLE && body.getLastLoadDataWithBaseURL() != null);
        assertEquals("Páxina 61215", number.getText().toString());
        assertEquals("DOG Nº 238", ((TextView) page(detail, R.id.sumario_cabecera_diario)).getText().toString());
        assertEquals("<p>Convócanse 300 bolsas de formación profesional dual.</p>",
                body.getLastLoadDataWithBaseURL().data);
        // Once loading has ended, the progress bar must be gone, not just invisible.
        assertEquals(View.GONE, page(detail, R.id.progressBar).getVisibility());
    }

    /** Rule of job 6: a failed content load hides the progress bar and shows error_servicio. */
    @Test
    public void failedLoadShowsServiceError() throws Exception {
        // The intent is taken while the stub still answers, so the summary loads before the API
        // address is broken.
        Intent intent = open(SummaryTest.start(), 1);
        // Port 1 on the loopback address normally refuses connections, so the detail's content
        // request fails.
        System.setProperty("dogmob.api.url", "http://127.0.0.1:1/api/");
        try {
            DetalleArticuloActivity detail = detail(intent);
            // waitFor keeps running posted tasks until a toast appears, since showMessage posts
            // its message to the main looper.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Non foi posible conectar co servizo", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, page(detail, R.id.progressBar).getVisibility());
        } finally {
            // Pointing the property back at the stub keeps later tests from using the dead
            // address.
            AppTestSupport.startApi();
        }
    }

    /** Job 7: download opens the PDF, share a chooser; the favourite toggle updates store, menu item and event. */
    @Test
    public void articleActions() throws Exception {
        DetalleArticuloActivity detail = detail(open(SummaryTest.start(), 2));
        select(detail, R.id.action_download_file);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://gazette.example/dog/2026/12/14/1302.pdf", view.getDataString());
        select(detail, R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Artigo do DOG: https://gazette.example/dog/2026/12/14/1302.html",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The same MenuItem is read in both rounds, so its title and icon have to change in place.
        MenuItem star = shadowOf(detail).getOptionsMenu().findItem(R.id.action_switch_favourite);
        // There are two rounds: the first toggle adds 1302 and the second removes it.
        // getBroadcastIntents keeps every broadcast, so after round n there are exactly n of them,
        // the last one from this toggle.
        for (int n = 1; n <= 2; n++) {
            select(detail, R.id.action_switch_favourite);
            List<Intent> events = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            boolean on = n == 1;
            assertEquals(on, RepositoryProvider.getFavoritesStore().getFavoriteIds().contains(1302L));
            assertEquals(on ? "Quitar de favoritos" : "Engadir a favoritos", star.getTitle().toString());
            // getCreatedFromResId tells which drawable the icon was built from: the filled star
            // when the article is a favourite, the outline otherwise.
            assertEquals(on ? R.drawable.ic_star_white_24px : R.drawable.ic_star_border_white_24px,
                    shadowOf(star.getIcon()).getCreatedFromResId());
            assertEquals(n, events.size());
            assertEquals("updated.favorito", events.get(n - 1).getAction());
            assertEquals(1302L, (long) ((Article) events.get(n - 1).getSerializableExtra("articulo")).getId());
        }
    }

    /**
     * Job 8 (and job 5 from a list): the stored favourites under the date range, kept in step by the
     * event; an empty list shows sin_articulos.
     */
    @Test
    public void favouritesScreen() throws Exception {
        MainActivity main = SummaryTest.start();
        // Article 1301 is opened in its own activity, and main then shows the favourites; the
        // toggles made in detail must reach main's list.
        DetalleArticuloActivity detail = detail(open(main, 1));
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_favoritos, 0);
        waitFor(() -> main.findViewById(R.id.list) != null);
        assertEquals("Non hai artigos", SummaryTest.message(main));
        RecyclerView empty = main.findViewById(R.id.list);
        // The empty list's own adapter gains the row, with no new request or fragment.
        select(detail, R.id.action_switch_favourite);
        waitFor(() -> empty.getAdapter().getItemCount() == 1);

        // Opening favourites again fetches them and builds a new list. Waiting for a RecyclerView
        // other than the old one shows that the new fragment is in place.
        navigation.getMenu().performIdentifierAction(R.id.nav_favoritos, 0);
        waitFor(() -> main.findViewById(R.id.list) != empty
                && ((RecyclerView) main.findViewById(R.id.list)).getChildCount() == 1);
        RecyclerView list = main.findViewById(R.id.list);
        // With a single favourite, both ends of the range are the same date.
        assertEquals("Do 14/12/2026 ao 14/12/2026", SummaryTest.text(main.getWindow().getDecorView(), R.id.data_span));
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Clicking a favourite starts the article activity, with the clicked article as its extra.
        assertEquals(DetalleArticuloActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1301L, (long) ((Article) intent.getSerializableExtra("articulo")).getId());
        // Toggling 1301 off in the detail activity empties the list already on screen.
        select(detail, R.id.action_switch_favourite);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }
}
