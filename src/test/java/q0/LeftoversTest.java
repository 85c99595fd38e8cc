/*
 * Two Robolectric checks. The first writes raw strings into the sign-in shared preferences step by
 * step and checks that the cache reads an account only once both keys are present and the stored
 * JSON has the account's fields. The second flips a private flag by reflection and checks that it
 * is read back and reset.
 */
package q0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.internal.gtm.zzbv;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.signin.GoogleSignInCache;

@RunWith(RobolectricTestRunner.class)
public class LeftoversTest {

    /** Job 15: the account stored under the default key, and null when none is stored or it can't be read. */
    @Test
    public void signInCacheReadsDefaultAccount() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
        GoogleSignInCache cache = GoogleSignInCache.getInstance(context);
        // With nothing stored, the result is null.
        assertNull(cache.getSignInAccount());
        // A default key that points to an account entry which does not exist still gives null.
        prefs.edit().putString("defaultGoogleSignInAccount", "K").commit();
        assertNull(cache.getSignInAccount());
        // An entry that is an empty JSON object also gives null, so the account's fields must be
        // present.
        prefs.edit().putString("googleSignInAccount:K", "{}").commit();
        assertNull(cache.getSignInAccount());
        prefs.edit().putString("googleSignInAccount:K", "{\"email\": \"reader@mail.example\", \"expirationTime\": "
                + "\"4102444800\", \"grantedScopes\": [\"email\"], \"obfuscatedIdentifier\": \"K\"}").commit();
        // This is the same cache instance that returned null before, so each call reads the
        // current preferences rather than a kept result.
        assertEquals("reader@mail.example", cache.getSignInAccount().getEmail());
    }

    /** Job 16: q0.z_2.zzf reports a set flag once and clears it. */
    @Test
    public void flagIsReportedOnceAndCleared() throws Exception {
        // The constructor arguments carry no state the test relies on; only the private boolean
        // field f is driven.
        z_2 z = new z_2(new f_2(), new zzbv());
        assertFalse(z.zzf());
        // The field is private, so reflection reaches it by name, and renaming it makes this
        // lookup throw NoSuchFieldException.
        Field flag = z_2.class.getDeclaredField("f");
        flag.setAccessible(true);
        flag.setBoolean(z, true);
        // The first call after setting the flag gives true and the next gives false, so zzf clears
        // f as it reports it.
        assertTrue(z.zzf());
        assertFalse(z.zzf());
    }
}
