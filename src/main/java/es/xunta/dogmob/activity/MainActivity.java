/*
 * Hosts the navigation drawer and the master and detail containers, and turns each choice into a
 * DogRepository request or a screen. Every request goes through load, which subscribes to it and
 * hands the result on the UI thread to a fragment shown through MasterDetailUtils, or logs the
 * failure and shows error_servicio. The language preference is read again for each request and
 * passed to the service. It is also applied as the locale before the layout inflates. Choices made
 * in child fragments come back through the listener interfaces: dates, channels and channel
 * entries open lists, and articles open through MasterDetailUtils.openArticle.
 */
package es.xunta.dogmob.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import app.fragments.AboutFragment;
import app.fragments.ArticleListFragment;
import app.fragments.CalendarFragment;
import app.fragments.ChannelListFragment;
import app.fragments.ChannelTypeListFragment;
import app.fragments.DiaryTabsFragment;
import app.fragments.EmptyContentFragment;
import app.fragments.FavouritesFragment;
import app.fragments.SettingsFragment;
import app.fragments.SummaryFragment;
import app.model.Article;
import app.model.Channel;
import app.model.ChannelType;
import app.model.Language;
import app.provider.RepositoryProvider;
import app.repository.DogRepository;
import app.util.ErrorLogger;
import async.Single;
import masterdetail.MasterDetailUtils;

/**
 * The launcher: opens on the latest bulletin and reaches every screen from its navigation drawer.
 * It shows the service's results in the master pane, and articles through MasterDetailUtils.
 */
public class MainActivity extends AppCompatActivity implements ArticleListFragment.ArticleListener,
        ChannelListFragment.ChannelListener, ChannelTypeListFragment.ChannelTypeListener,
        CalendarFragment.DateSelectedListener, SummaryFragment.SummaryListener {

    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language is applied at each start.
        Application.setLanguage(getLanguage());
        // Applying the language before super.onCreate and setContentView lets the inflated views
        // pick up that locale's strings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState makes its
        // indicator match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigation = findViewById(R.id.nav_view);
        navigation.setNavigationItemSelectedListener(this::onNavigationItemSelected);

        // This runs only on a fresh start. On recreation the restored fragments are kept instead
        // of fetching the latest bulletin again.
        if (savedInstanceState == null) {
            // The detail container exists only in the two-pane layout; there it starts with the
            // empty placeholder.
            if (findViewById(R.id.master_detail_detail_container) != null) {
                MasterDetailUtils.showInDetailOrMaster(EmptyContentFragment.getInstance(), this);
            }
            showLatestBulletin();
        }
    }

    /**
     * The language setting, which is also the channel of every request.
     */
    private String getLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString("language", Language.GL.toString());
    }

    /**
     * Passes true to DiaryTabsFragment and uses showFragmentInMaster, whereas a date picked in the
     * calendar passes false and uses replaceMaster.
     */
    private void showLatestBulletin() {
        load(RepositoryProvider.getDogService().getLatestDiaries(getLanguage()), diaries ->
                MasterDetailUtils.showFragmentInMaster(DiaryTabsFragment.newInstance(diaries, true), this));
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawers();
        // The latest-bulletin label is hidden for any drawer choice, nav_ultimo_boletin included.
        findViewById(R.id.ultimo_boletin_label).setVisibility(View.GONE);
        DogRepository service = RepositoryProvider.getDogService();
        int id = item.getItemId();
        if (id == R.id.nav_ultimo_boletin) {
            showLatestBulletin();
        } else if (id == R.id.nav_calendario) {
            // The calendar opens on this month, so it is handed this year's dates.
            load(service.getDatesForYear(Calendar.getInstance().get(Calendar.YEAR)), dates ->
                    MasterDetailUtils.showMasterFragmentWithWidth(CalendarFragment.newInstance(dates), this, true));
        } else if (id == R.id.nav_canales) {
            load(service.getChannels(getLanguage()), channels ->
                    MasterDetailUtils.showFragmentInMaster(ChannelListFragment.newInstance(channels), this));
        } else if (id == R.id.nav_favoritos) {
            // Favourites are stored as ids only, so the articles to list are fetched from the
            // service for those ids.
            load(service.getArticlesByIds(RepositoryProvider.getFavoritesStore().getFavoriteIds()), articles ->
                    MasterDetailUtils.showFragmentInMaster(FavouritesFragment.newInstance(articles), this));
        } else if (id == R.id.nav_configuracion) {
            // Settings and About need no request, so they are shown at once with the same width
            // call as the calendar.
            MasterDetailUtils.showMasterFragmentWithWidth(new SettingsFragment(), this, true);
        } else if (id == R.id.nav_acerca_de) {
            MasterDetailUtils.showMasterFragmentWithWidth(new AboutFragment(), this, true);
        }
        // Returning true makes the drawer show the item as selected, even for an id that matches
        // no branch.
        return true;
    }

    /**
     * Hands the request's result to show on the UI thread, or shows error_servicio.
     */
    private <T> void load(Single<T> request, Consumer<T> show) {
        // The result may arrive off the UI thread, so show is posted with runOnUiThread. The error
        // branch needs no such step, since showMessage posts to the main looper itself.
        request.subscribe(result -> runOnUiThread(() -> show.accept(result)), error -> {
            ErrorLogger.logException("Error cargando datos", error);
            // The master container anchors the snackbar; if it is absent, showMessage falls back
            // to a toast.
            Application.showMessage(findViewById(R.id.master_detail_master_container), R.string.error_servicio);
        });
    }

    /**
     * A date picked in the calendar loads that day's issues and replaces the master content,
     * passing false to DiaryTabsFragment where the latest bulletin passes true.
     */
    @Override
    public void onDateSelected(Date date) {
        load(RepositoryProvider.getDogService().getDiariesByDate(date, getLanguage()), diaries ->
                MasterDetailUtils.replaceMaster(DiaryTabsFragment.newInstance(diaries, false), this));
    }

    /**
     * The channel's identifier names its list, as in the service's paths.
     */
    @Override
    public void onChannelSelected(Channel channel) {
        DogRepository service = RepositoryProvider.getDogService();
        // The wildcard type lets the four requests, each with its own entry type, share one
        // variable and one load call.
        Single<? extends List<? extends ChannelType>> request;
        // For example, identifier "rangos" calls getRangesByChannel with the current language, and
        // the resulting list is shown filtered for that channel.
        switch (channel.getIdentifier()) {
            case "secciones":
                request = service.getSectionsByChannel(getLanguage());
                break;
            case "rangos":
                request = service.getRangesByChannel(getLanguage());
                break;
            case "temas":
                request = service.getTopicsByChannel(getLanguage());
                break;
            case "colectivos":
                request = service.getCollectives(getLanguage());
                break;
            // An identifier that matches none of the four cases does nothing: it sends no request
            // and shows no message.
            default:
                return;
        }
        load(request, list -> MasterDetailUtils.showFilteredList(list, channel, this));
    }

    @Override
    public void onChannelTypeSelected(ChannelType item) {
        // A chosen entry's articles are loaded through MasterDetailUtils, not through load here.
        MasterDetailUtils.loadArticles(item, this);
    }

    @Override
    public void onArticleSelected(Article article, List<Article> articles) {
        // The whole list goes along with the chosen article, so the detail pager can move between
        // its neighbours.
        MasterDetailUtils.openArticle(article, articles, this);
    }

    @Override
    public void onEntrySelected(Article articulo, List<Article> articulos) {
        // Summary entries open the same way as list articles.
        MasterDetailUtils.openArticle(articulo, articulos, this);
    }
}
