/*
 * Shows a bundled HTML page in a WebView and picks the asset file from the language stored in the
 * default shared preferences. It also carries the master-detail width flag across recreation:
 * onSaveInstanceState stores what MasterDetailUtils.isMasterWide reports, and onCreateView passes
 * it back to MasterDetailUtils.setMasterWidth.
 */
package app.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import es.xunta.dogmob.R;
import masterdetail.MasterDetailUtils;
import app.model.Language;
import app.util.IdJoiner;

public class AboutFragment extends Fragment {

    private String urlFormat = "file:///android_asset/acerca_de_%s.html";

    public AboutFragment() {
        setHasOptionsMenu(true);
    }

    private String buildUrl() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // Falls back to Language.GL's string when no language has been saved yet.
        String language = sharedPreferences.getString("language", Language.GL.toString());
        return String.format(urlFormat, language.toLowerCase());
    }

    private void loadPage(View view, String url) {
        if (IdJoiner.isNotEmpty(url)) {
            WebView webView = view.findViewById(R.id.webView1);
            // Caching is turned off so each load reads the page afresh.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MASTER_CONTAINER_PARENT_WIDTH", MasterDetailUtils.isMasterWide());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().setTitle(R.string.title_acerca_de);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_acerca_de, container, false);

        String url = buildUrl();

        //Carga o texto da pxina
        loadPage(view, url);

        // Only a recreated fragment has saved state; on first creation the master width is left as
        // it is.
        if (savedInstanceState != null) {
            MasterDetailUtils.setMasterWidth(requireActivity(),
                    savedInstanceState.getBoolean("MASTER_CONTAINER_PARENT_WIDTH"));
        }

        return view;
    }

}
