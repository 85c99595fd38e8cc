package es.xunta.dogmob;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's process-wide state, with the helpers that the screens share: strings, dates,
 * messages, the language and in-app events.
 */
public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static String getStorageDir() {
        return instance.getFilesDir().getAbsolutePath();
    }

    public static String getStringResource(int resId) {
        return instance.getString(resId);
    }

    public static String formatStringResource(int resId, Object... args) {
        return instance.getString(resId, args);
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A dotted key names the string resource with underscores: "calendar.header.monday" is
     * calendar_header_monday. An unknown key is returned as it is.
     */
    public static String translate(String key) {
        Resources resources = instance.getResources();
        int resId = resources.getIdentifier(key.replace('.', '_'), "string", instance.getPackageName());
        return resId == 0 ? key : resources.getString(resId);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showSnackbar(View view, int resId, int duration) {
        Snackbar.make(view, resId, duration).show();
    }

    /**
     * A snackbar on the view, or a toast when there is none. Posted to the UI thread, since
     * callers may run on any thread.
     */
    public static void showMessage(View view, int resId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (view != null) {
                showSnackbar(view, resId, Snackbar.LENGTH_LONG);
            } else {
                showToast(instance, resId);
            }
        });
    }

    /**
     * Makes the language code ("GL", "ES") the locale of the app's texts and dates.
     */
    public static void setLanguage(String language) {
        Locale locale = new Locale(language.toLowerCase(Locale.ROOT));
        Locale.setDefault(locale);
        Resources resources = instance.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Sends the value to this app's receivers of the action only.
     */
    public static void publishEvent(String action, String key, Serializable value) {
        instance.sendBroadcast(new Intent(action).setPackage(instance.getPackageName()).putExtra(key, value));
    }
}
