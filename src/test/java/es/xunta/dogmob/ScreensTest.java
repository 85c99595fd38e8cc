/*
 * Robolectric tests of the screens reached from MainActivity's drawer: the calendar, the channel
 * lists and their articles, settings and the about page. Some tests also drive CalendarModel and
 * the channel adapters directly. open builds the activity, waits for the starting diary tabs and
 * fires a drawer item. master then waits until the master container holds the expected fragment
 * and returns it, and rows lays the window out until a list has enough rows. cell builds calendar
 * cells on demand through the grid's adapter, and dates are compared as yyyyMMdd strings in the
 * root locale. Tests that change dogmob.api.url or the default locale rely on tearDown restoring
 * the locale and calling startApi again.
 */
package es.xunta.dogmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import app.fragments.AboutFragment;
import app.fragments.ArticleListFragment;
import app.fragments.CalendarFragment;
import app.fragments.ChannelListFragment;
import app.fragments.ChannelTypeListFragment;
import app.fragments.DiaryTabsFragment;
import app.fragments.RestartDialogFragment;
import app.fragments.SettingsFragment;
import app.model.Article;
import app.model.Channel;
import app.model.Section;
import app.ui.adapter.ChannelListAdapter;
import app.ui.adapter.ChannelTypeListAdapter;
import calendar.CalendarModel;
import es.xunta.dogmob.activity.DetalleArticuloActivity;
import es.xunta.dogmob.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The JVM default locale when the test instance is built. The settings test changes the
     * default, and tearDown puts this one back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApi();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        AppTestSupport.startApi();
    }

    /** Job 9: header, today accented, month picker, dot and bis badge, muted days, a day's diaries. */
    @Test
    public void calendarMarksIssuesAndOpensDay() throws Exception {
        // The host's Android clock (DateUtils.isToday) starts at 1970: set it to the JVM's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Today's cell is looked up before the month is changed, so the grid must still show the
        // current month at that point.
        MainActivity a = open(null, R.id.nav_calendario);
        master(a, CalendarFragment.class);
        GridView header = a.findViewById(R.id.calendar_header);
        assertEquals(7, header.getCount());
        // The header has seven cells, and the first reads "Lu", in line with the Monday-first grid
        // that CalendarModel builds.
        assertEquals("Lu", ((TextView) header.getAdapter().getView(0, null, header)
                .findViewById(R.id.calendar_header_cell)).getText().toString());
        // The day text of today's cell uses the accent colour.
        assertEquals(a.getColor(R.color.colorAccent), day(cell(a, format(new Date()))).getCurrentTextColor());
        AlertDialog dialog = pickJanuary2026(a);
        NumberPicker month = dialog.findViewById(R.id.picker_month);
        NumberPicker year = dialog.findViewById(R.id.picker_year);
        // The month picker runs from 1 to 12, and the year picker from 1978 to the current year.
        assertEquals(Arrays.asList(1, 12, 1978, Calendar.getInstance().get(Calendar.YEAR)), Arrays.asList(
                month.getMinValue(), month.getMaxValue(), year.getMinValue(), year.getMaxValue()));
        // The wait is needed because 2026's dates arrive only after the picker changes the month.
        // 2026-01-05 has both an ordinary and a bis issue.
        AppTestSupport.waitFor(() -> shown(cell(a, "20260105"), R.id.day_bis_badge));
        assertTrue(shown(cell(a, "20260105"), R.id.day_with_events_indicator));
        // 29 December 2025 falls in the first week of the January grid but outside the month, so
        // it is muted.
        assertEquals(a.getColor(R.color.muteText), day(cell(a, "20251229")).getCurrentTextColor());
        // Tapping a day that has issues opens the diary tabs, with one tab for the ordinary diary
        // and one for the bis diary.
        day(cell(a, "20260105")).performClick();
        master(a, DiaryTabsFragment.class);
        AppTestSupport.waitFor(() -> a.findViewById(R.id.cabecera_diario_tablayout) != null);
        assertEquals(2, ((TabLayout) a.findViewById(R.id.cabecera_diario_tablayout)).getTabCount());
    }

    /** Job 9 rules: each year moved into is fetched, also on return; one date has no bis; a failed fetch shows error_servicio. */
    @Test
    public void calendarFetchesEachYearShown() throws Exception {
        MainActivity a = open(null, R.id.nav_calendario);
        master(a, CalendarFragment.class);
        pickJanuary2026(a);
        AppTestSupport.waitFor(() -> shown(cell(a, "20260105"), R.id.day_with_events_indicator));
        // Moving back into December 2025 changes the year, so 2025's dates must be fetched. The
        // indicator on 30 December shows they arrived.
        a.findViewById(R.id.prevMonth).performClick();
        AppTestSupport.waitFor(() -> shown(cell(a, "20251230"), R.id.day_with_events_indicator));
        assertFalse(shown(cell(a, "20251230"), R.id.day_bis_badge));
        a.findViewById(R.id.nextMonth).performClick();
        // The indicator on 5 January must appear again after moving back into 2026.
        AppTestSupport.waitFor(() -> shown(cell(a, "20260105"), R.id.day_with_events_indicator));
        // From here on, requests go to an unreachable address, so the next change of year fails.
        System.setProperty("dogmob.api.url", "http://127.0.0.1:1/api/");
        a.findViewById(R.id.prevMonth).performClick();
        AppTestSupport.waitFor(() -> {
            // The snackbar's text view is looked up from the decor view.
            TextView text = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            return text != null && text.getText().toString().equals(a.getString(R.string.error_servicio));
        });
    }

    /** Job 9 rule: a year's dates that arrive after the calendar was left are dropped, with no error shown. */
    @Test
    public void calendarDropsDatesArrivingAfterLeaving() throws Exception {
        MainActivity a = open(null, R.id.nav_calendario);
        master(a, CalendarFragment.class);
        pickJanuary2026(a);
        AppTestSupport.waitFor(() -> shown(cell(a, "20260105"), R.id.day_with_events_indicator));
        // A bare socket server on loopback, so the test decides when the answer to the calendar's
        // request is written.
        try (ServerSocket api = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("dogmob.api.url", "http://127.0.0.1:" + api.getLocalPort() + "/api/");
            // Moving into December 2025 starts the request for 2025's dates.
            a.findViewById(R.id.prevMonth).performClick();
            try (Socket request = api.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
                // Reads the request's header lines up to the blank line that ends them, so the
                // request has fully arrived before the screen changes.
                while (!in.readLine().isEmpty()) { }
                ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_acerca_de, 0);
                // The about screen replaces the calendar while the request is still unanswered.
                master(a, AboutFragment.class);
                // Content-Length 21 is the byte count of the JSON body {"availableDates":[]}.
                // Connection: close ends the exchange when the socket closes.
                request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 21\r\nConnection: close\r\n\r\n{\"availableDates\":[]}".getBytes());
            }
        }
        // Runs the main looper for about a second, in 10 ms steps, so the late answer has time to
        // be delivered and handled.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No toast means the late dates were dropped without an error message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Job 9 rule: CalendarModel's whole weeks, Monday on or before the 1st to Sunday on or after the last, across years. */
    @Test
    public void calendarModelGridAndMonthMoves() {
        CalendarModel model = new CalendarModel();
        Calendar date = Calendar.getInstance();
        // February 2027 starts on a Monday and has 28 days, so its grid is exactly four weeks with
        // no padding days.
        date.set(2027, Calendar.FEBRUARY, 10);
        model.setDate(date);
        assertEquals("20270201-20270228/28", span(model));
        model.previousMonth();
        model.previousMonth();
        // Two steps back give December 2026, which is month 11 in Calendar's zero-based months. 1
        // December is a Tuesday, so the grid starts on Monday 30 November and runs to Sunday 3
        // January 2027: five weeks, 35 days.
        assertEquals("20261130-20270103/35 2026 11", span(model) + " " + model.getYear() + " " + model.getMonth());
        model.nextMonth();
        // One step forward crosses into January 2027, month 0. The 1st is a Friday, so the grid
        // runs from Monday 28 December to Sunday 31 January, again 35 days.
        assertEquals("20261228-20270131/35 2027 0", span(model) + " " + model.getYear() + " " + model.getMonth());
    }

    /** Job 10: channel, its sections (children indented), articles oldest first under the range, an article; failure message. */
    @Test
    public void channelsLeadToArticles() throws Exception {
        MainActivity a = open(null, R.id.nav_canales);
        master(a, ChannelListFragment.class);
        // Four channel rows must be laid out; the first is the sections channel.
        View channel = rows(a, R.id.canales_list, 4).getChildAt(0);
        assertEquals("Seccións", text(channel, R.id.fragment_canal_item_content));
        channel.performClick();
        master(a, ChannelTypeListFragment.class);
        // The activity title becomes the chosen channel's name.
        assertEquals("Seccións", a.getTitle().toString());
        RecyclerView sections = rows(a, R.id.tipos_canal_list, 4);
        // The second row is a top-level section with no margin, and the third is a child section
        // indented by 50 pixels.
        assertEquals(Arrays.asList(0, 50), Arrays.asList(margin(sections.getChildAt(1)), margin(sections.getChildAt(2))));
        // Opens the articles of the section in the second row. The list sent below matches
        // getArticlesBySection(3) in the repository test, oldest first.
        sections.getChildAt(1).performClick();
        master(a, ArticleListFragment.class);
        assertEquals("Do 30/12/2025 ao 14/12/2026", ((TextView) a.findViewById(R.id.data_span)).getText().toString());
        rows(a, R.id.list, 1).getChildAt(0).performClick();
        // Tapping an article starts DetalleArticuloActivity, with the tapped article and the whole
        // list as serializable extras.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(DetalleArticuloActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1002L, (long) ((Article) intent.getSerializableExtra("articulo")).getId());
        assertEquals("[1002, 1102, 1201, 1202, 1302, 1303, 1304]", ((List<?>) intent.getSerializableExtra("articulos"))
                .stream().map(article -> ((Article) article).getId()).collect(Collectors.toList()).toString());
        // Returns to the section list before the address is made unreachable.
        a.getSupportFragmentManager().popBackStackImmediate();
        System.setProperty("dogmob.api.url", "http://127.0.0.1:1/api/");
        rows(a, R.id.tipos_canal_list, 4).getChildAt(0).performClick();
        // This failure is shown as a toast, compared with error_servicio.
        AppTestSupport.waitFor(() -> a.getString(R.string.error_servicio).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 10 rule: a child type's row has a 50px left margin, lost when rebound to a top-level type. */
    @Test
    public void channelTypeIndentFollowsEachBinding() {
        Section top = new Section();
        Section child = new Section();
        child.setParent(top);
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // Two items with the child first. The same holder is bound to each in turn, so the
        // top-level binding must clear the margin that the child's binding set.
        ChannelTypeListAdapter adapter = new ChannelTypeListAdapter(Arrays.asList(child, top), null);
        // View type 0 is passed directly; the margin read below is on the holder's root.
        ChannelTypeListAdapter.ChannelTypeViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(50, margin(holder.root));
        adapter.onBindViewHolder(holder, 1);
        assertEquals(0, margin(holder.root));
    }

    /** Rule of jobs 2, 10 and 13: the selected row keeps its highlight on its item, not on the recycled row view. */
    @Test
    public void selectionFollowsItsItemWhenRowsAreRecycled() {
        List<Channel> channels = new ArrayList<>();
        // Forty rows cannot fit in 600 pixels, so scrolling recycles row views for other items.
        for (int i = 0; i < 40; i++) {
            channels.add(new Channel());
        }
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new ChannelListAdapter(channels, null));
        // Measured and laid out by hand, since this list is not attached to a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.getChildAt(0).performClick();
        // After scrolling 3000 pixels down, the first item is off screen. Any row view reused from
        // it must show as unselected for its new item.
        list.scrollBy(0, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(list.getChildAt(i).isSelected());
        }
        list.scrollBy(0, -3000);
        // Scrolling back brings the first item into the first row, where it must be selected
        // again.
        assertTrue(list.getChildAt(0).isSelected());
    }

    /** Job 11: stored language as summary; a change applies it, the restart reuses the intent, requests use it. */
    @Test
    public void settingsChangeLanguageAndRestart() throws Exception {
        MainActivity a = open(null, R.id.nav_configuracion);
        ListPreference language = master(a, SettingsFragment.class).findPreference("language");
        // The stored value is shown as the summary before any change.
        assertEquals("GL", language.getSummary().toString());
        // Changing the value to ES leads to the restart dialog that is checked next.
        language.setValue("ES");
        FragmentManager fragments = a.getSupportFragmentManager();
        // The dialog is found by its tag in the activity's fragment manager.
        AppTestSupport.waitFor(() -> fragments.findFragmentByTag("") instanceof RestartDialogFragment);
        // Both the activity's configuration and the JVM default locale are already Spanish before
        // the restart.
        assertEquals("es", a.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("es", Locale.getDefault().getLanguage());
        ((androidx.appcompat.app.AlertDialog) ((RestartDialogFragment) fragments.findFragmentByTag("")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to the activity finishing.
        AppTestSupport.waitFor(a::isFinishing);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // filterEquals compares action, data, type, class and categories, so the restart uses an
        // intent matching the one that launched the activity.
        assertTrue(a.getIntent().filterEquals(intent));
        // The activity built from that intent lists the channels in Spanish, so its requests carry
        // the new language.
        MainActivity restarted = open(intent, R.id.nav_canales);
        master(restarted, ChannelListFragment.class);
        assertEquals("Secciones", text(rows(restarted, R.id.canales_list, 4).getChildAt(0), R.id.fragment_canal_item_content));
    }

    /** Job 12: the about page loads the asset page of the stored language. */
    @Test
    public void aboutLoadsStoredLanguagePage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", "ES").commit();
        MainActivity a = open(null, R.id.nav_acerca_de);
        master(a, AboutFragment.class);
        WebView web = a.findViewById(R.id.webView1);
        // The shadow reports the last URL loaded into the WebView: the asset page for ES.
        assertEquals("file:///android_asset/acerca_de_es.html", shadowOf(web).getLastLoadedUrl());
    }

    private static MainActivity open(Intent intent, int item) throws Exception {
        // With a null intent, Robolectric builds its default launch intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for the starting diary tabs, so the drawer action runs after the start screen is
        // in place.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.cabecera_diario_tablayout) != null);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return activity;
    }

    private static <T> T master(FragmentActivity activity, Class<T> type) throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Waits until the master container holds an instance of type, then casts it.
        AppTestSupport.waitFor(() -> type.isInstance(fragments.findFragmentById(R.id.master_detail_master_container)));
        return type.cast(fragments.findFragmentById(R.id.master_detail_master_container));
    }

    /** Lays the window out until the list has count rows. */
    private static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        AppTestSupport.waitFor(() -> {
            View decor = activity.getWindow().getDecorView();
            // Measures and lays out the whole window at 1080 by 1920 on each round, so the
            // RecyclerView lays out its rows. The check passes once at least count of them exist.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            RecyclerView list = activity.findViewById(id);
            return list != null && list.getChildCount() >= count;
        });
        return activity.findViewById(id);
    }

    /** Picks January 2026 in the calendar's month picker, returning its dialog. */
    private static AlertDialog pickJanuary2026(Activity activity) {
        activity.findViewById(R.id.month_year_layout).performClick();
        // The month-year dialog is the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(2026);
        // The positive button applies month 1, January, and year 2026.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** The calendar grid's cell for the yyyyMMdd day, made by its adapter. */
    private static View cell(Activity activity, String day) {
        GridView grid = activity.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid item is a Date, compared as a yyyyMMdd string.
            if (format((Date) grid.getItemAtPosition(i)).equals(day)) {
                // A fresh view from the adapter, not the one on screen, so it reflects the
                // adapter's current data.
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        // Fails the test when the day is not in the grid shown.
        throw new AssertionError(day + " not in the grid");
    }

    private static TextView day(View cell) {
        return cell.findViewById(R.id.calendar_day_gridcell);
    }

    private static boolean shown(View cell, int id) {
        return cell.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int margin(View row) {
        // Only the left margin is read, since it carries the indentation of child types.
        return ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).leftMargin;
    }

    private static String format(Date date) {
        // Locale.ROOT keeps the output the same after tests change the default locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(date);
    }

    private static String span(CalendarModel model) {
        List<Date> days = model.getDays();
        // Gives the first day, the last day and the count, for example 20270201-20270228/28 for
        // February 2027.
        return format(days.get(0)) + "-" + format(days.get(days.size() - 1)) + "/" + days.size();
    }
}
