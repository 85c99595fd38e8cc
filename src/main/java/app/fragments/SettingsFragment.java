/*
 * Shows the preferences screen with the stored language as the language entry's summary. Every
 * preference change offers a restart, and a change coming from a list preference is also applied
 * as the app language and locale. The listener registered in onCreatePreferences is removed in
 * onDestroy.
 */
package app.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;
import app.model.Language;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences prefs;

    public SettingsFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        requireActivity().setTitle(R.string.configuracion_title);
        addPreferencesFromResource(R.xml.preferences);
        prefs = getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The summary shows the stored language value, or Language.GL's string when none is saved.
        String language = prefs.getString("language", Language.GL.toString());
        Preference preference = findPreference("language");
        preference.setSummary(language);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);
        // Only list preferences are read as a language value; other keys skip the locale update
        // but still get the restart dialog.
        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            String language = listPref.getValue();
            Application.setLanguage(language);
            Locale locale = new Locale(language);
            // A fresh Configuration carries only the new locale, which is applied to this
            // fragment's resources.
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        DialogFragment dialog = new RestartDialogFragment();
        dialog.show(getParentFragmentManager(), "");
    }

}
