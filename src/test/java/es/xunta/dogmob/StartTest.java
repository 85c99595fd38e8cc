package es.xunta.dogmob;

import static org.junit.Assert.assertEquals;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.xunta.dogmob.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApi();
    }

    @Test
    public void startShowsLatestBulletin() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.cabecera_diario_tablayout) != null);
        TabLayout tabs = activity.findViewById(R.id.cabecera_diario_tablayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Ordinario", tabs.getTabAt(0).getText().toString());
    }
}
