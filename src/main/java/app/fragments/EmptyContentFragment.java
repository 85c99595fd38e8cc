/*
 * Shows a layout for the empty state, and every caller gets the same shared instance.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import es.xunta.dogmob.R;

public class EmptyContentFragment extends Fragment {

    /**
     * Created once when the class loads; getInstance returns this one object on each call.
     */
    private static final EmptyContentFragment emptyInstance = new EmptyContentFragment();

    public static EmptyContentFragment getInstance() {
        return emptyInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty_content, container, false);
    }
}
