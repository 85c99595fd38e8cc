/*
 * Reads the cached Google sign-in account from the private preferences file
 * com.google.android.gms.signin. getInstance creates one shared instance under instanceLock, bound
 * to the application context, and returns it on every later call. Finding the account takes two
 * reads: defaultGoogleSignInAccount gives a key value, then googleSignInAccount followed by a
 * colon and that value gives the stored account text, which is handed to GoogleSignInAccount.zab.
 * Every preferences read goes through prefsLock.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Application-wide store for the cached Google sign-in account, backed by
 * shared preferences.
 */
public class GoogleSignInCache {

    private static final Lock instanceLock = new ReentrantLock();

    @GuardedBy("instanceLock")
    private static GoogleSignInCache sharedInstance;

    private final Lock prefsLock = new ReentrantLock();

    @GuardedBy("prefsLock")
    private final SharedPreferences prefs;

    /**
     * Package-private; other code gets the shared instance through getInstance.
     */
    GoogleSignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /** Returns an instance of {@link GoogleSignInCache} that is bound to the Application Context */
    public static GoogleSignInCache getInstance(Context context) {
        // A null context fails here, before the lock is taken.
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (sharedInstance == null) {
                // The application context is kept instead of the given one, so the shared instance
                // holds no reference to a shorter-lived context.
                sharedInstance = new GoogleSignInCache(context.getApplicationContext());
            }
            return sharedInstance;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * Joins prefix and value with a colon; for example, googleSignInAccount and abc give
     * googleSignInAccount:abc, and a null value is written as the text null.
     */
    private static final String buildCacheKey(String prefix, String value) {
        String valueText = String.valueOf(value);
        return (new StringBuilder(1 + prefix.length() + valueText.length()))
                .append(prefix)
                .append(":")
                .append(value)
                .toString();
    }

    /** Returns the cached default sign-in account, or null if there is none */
    public GoogleSignInAccount getSignInAccount() {
        String cacheKey = getStoredString("defaultGoogleSignInAccount");
        GoogleSignInAccount account = null;
        // isEmpty covers both an absent key, read as null, and an empty stored value; either one
        // means no account.
        if (!TextUtils.isEmpty(cacheKey)) {
            String result = getStoredString(buildCacheKey("googleSignInAccount", cacheKey));
            if (result != null) {
                try {
                    account = GoogleSignInAccount.zab(result);
                } catch (JSONException e) {
                    // Unreadable stored account: treated as no account
                }
            }
        }
        return account;
    }

    protected final String getStoredString(String key) {
        prefsLock.lock();
        try {
            return prefs.getString(key, null);
        } finally {
            prefsLock.unlock();
        }
    }
}
