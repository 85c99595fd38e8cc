/*
 * Robolectric tests that build MainActivity after AppTestSupport.startApi has run, and check which
 * fragments its master and detail containers hold. Each test sets the activity field first;
 * fragmentIn and navigateTo then read it. navigateTo fires a drawer menu item and waits until the
 * master container holds the expected fragment class. The failure test points the system property
 * dogmob.api.url at an unreachable address and redoes the API setup in a finally block. The
 * two-pane test runs under large-screen qualifiers.
 */
package es.xunta.dogmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.fragments.AboutFragment;
import app.fragments.ArticleDetailFragment;
import app.fragments.CalendarFragment;
import app.fragments.ChannelListFragment;
import app.fragments.DiaryTabsFragment;
import app.fragments.EmptyContentFragment;
import app.fragments.FavouritesFragment;
import app.fragments.SettingsFragment;
import es.xunta.dogmob.activity.MainActivity;

/**
 * The launcher activity: its start, its navigation and the two-pane layout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set at the start of each test. fragmentIn and navigateTo read it, so they must not be called
     * before the activity is built.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApi();
    }

    private Fragment fragmentIn(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Fires the item's action through the drawer's menu, as a tap would. It returns only once the
     * master container holds an instance of screen, so successive calls change one screen at a
     * time.
     */
    private void navigateTo(int itemId, Class<? extends Fragment> screen) throws Exception {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        AppTestSupport.waitFor(() -> screen.isInstance(fragmentIn(R.id.master_detail_master_container)));
    }

    /**
     * Job 1: the start shows the latest bulletin, and the drawer, which the summary's menu.clear()
     * can't remove, reaches every screen.
     */
    @Test
    public void startShowsLatestBulletinAndNavigationReachesEveryScreen() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The summary list appears once the latest bulletin has loaded, so the container check
        // below runs after the start screen is in place.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.sumario_list) != null);
        assertTrue(fragmentIn(R.id.master_detail_master_container) instanceof DiaryTabsFragment);

        navigateTo(R.id.nav_calendario, CalendarFragment.class);
        navigateTo(R.id.nav_canales, ChannelListFragment.class);
        navigateTo(R.id.nav_favoritos, FavouritesFragment.class);
        navigateTo(R.id.nav_configuracion, SettingsFragment.class);
        navigateTo(R.id.nav_acerca_de, AboutFragment.class);
        // Ends on the latest bulletin, so the start screen is also shown to be reachable again
        // from the drawer.
        navigateTo(R.id.nav_ultimo_boletin, DiaryTabsFragment.class);
    }

    /**
     * A failed request of the activity shows error_servicio instead of a screen.
     */
    @Test
    public void failedRequestShowsServiceError() throws Exception {
        // Set before the activity is built, so its very first request already goes to the
        // unreachable address.
        System.setProperty("dogmob.api.url", "http://127.0.0.1:1/api/");
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTestSupport.waitFor(() -> {
                TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
                return message != null && message.getText().toString().equals(activity.getString(R.string.error_servicio));
            });
            // After the failed request the master container holds no fragment at all.
            assertNull(fragmentIn(R.id.master_detail_master_container));
        } finally {
            // Redoes the API setup whether or not the checks above passed, after the URL was
            // changed.
            AppTestSupport.startApi();
        }
    }

    /**
     * Jobs 13 and 5: on a large screen the detail pane holds EmptyContentFragment until an article
     * of the summary opens there, with no new activity; screens with no detail take the master's
     * wide width and lists the normal one.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void twoPaneLayoutOpensArticlesBesideTheList() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked right after setup, before the summary has loaded.
        assertTrue(fragmentIn(R.id.master_detail_detail_container) instanceof EmptyContentFragment);
        AppTestSupport.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.sumario_list);
            // More than one child must be laid out so that the second row, clicked next, exists.
            return list != null && list.getChildCount() > 1;
        });
        RecyclerView list = activity.findViewById(R.id.sumario_list);
        list.getChildAt(1).performClick();
        AppTestSupport.waitFor(() -> fragmentIn(R.id.master_detail_detail_container) instanceof ArticleDetailFragment);
        // Null means the article opened in the detail pane without starting another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The master's params are fetched once and read again after each navigation, so both width
        // checks read this same object.
        ViewGroup.LayoutParams master = activity.findViewById(R.id.master_detail_master_container).getLayoutParams();
        navigateTo(R.id.nav_calendario, CalendarFragment.class);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, master.width);
        navigateTo(R.id.nav_canales, ChannelListFragment.class);
        // The dimension is a float in pixels, and the cast truncates it to match the int width
        // stored in the params.
        assertEquals((int) activity.getResources().getDimension(R.dimen.master_detail_master_with), master.width);
    }
}
