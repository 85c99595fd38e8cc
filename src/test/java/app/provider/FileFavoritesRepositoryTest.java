/*
 * Robolectric tests of FileFavoritesRepository against its file in the app's storage directory.
 * The file is deleted before each test, so every test starts with no favourites. One test checks
 * an add, a repeated add and a remove, reading the result back through a second instance on the
 * same file, and checks the broadcasts. The other checks that a missing file and a truncated one
 * both read as empty.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Article;
import es.xunta.dogmob.Application;

@RunWith(RobolectricTestRunner.class)
public class FileFavoritesRepositoryTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own store instance.
     */
    private final FileFavoritesRepository store = new FileFavoritesRepository();
    private File file;

    @Before
    public void setUp() {
        file = new File(Application.getStorageDir(), "dog-favoritos.json");
        // delete just returns false when there is no file, which is fine here.
        file.delete();
    }

    /**
     * Favourite toggle: add, a repeated add folding into one id, and remove, each read back from
     * the file and each published as "updated.favorito" with the article.
     */
    @Test
    public void addAndRemovePersistAndPublish() {
        List<Long> events = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(((Article) intent.getSerializableExtra("articulo")).getId());
            }
        };
        // Registering as not exported is enough, since publishEvent limits the broadcast to this
        // app's package.
        RuntimeEnvironment.getApplication().registerReceiver(receiver, new IntentFilter("updated.favorito"),
                Context.RECEIVER_NOT_EXPORTED);
        store.addFavorite(new Article(1301L));
        store.addFavorite(new Article(1301L));
        store.addFavorite(new Article(1002L));
        assertEquals(new HashSet<>(Arrays.asList(1301L, 1002L)), store.getFavoriteIds());
        store.removeFavorite(new Article(1301L));
        // A fresh instance shows that the removal reached the file, not just one object's memory.
        assertEquals(new HashSet<>(Arrays.asList(1002L)), new FileFavoritesRepository().getFavoriteIds());
        // Broadcasts are delivered through the main looper, so it is idled before the events are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // There are four events for four calls: the repeated add of 1301 is still published,
        // although the id set holds 1301 only once.
        assertEquals(Arrays.asList(1301L, 1301L, 1002L, 1301L), events);
    }

    /** A missing file and a malformed one both read as no favourites. */
    @Test
    public void missingOrMalformedFileIsEmpty() throws Exception {
        assertTrue(store.getFavoriteIds().isEmpty());
        try (FileWriter out = new FileWriter(file)) {
            out.write("{\"favoritos\": [1301,");
        }
        assertTrue(store.getFavoriteIds().isEmpty());
    }
}
