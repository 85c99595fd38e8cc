/*
 * Lists favourite articles using the base list fragment and keeps the list current from
 * "updated.favorito" broadcasts while the fragment exists. The receiver is registered in onCreate
 * and unregistered in onDetach, and each broadcast toggles one article in the shared list before
 * refreshing the adapter.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import es.xunta.dogmob.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Article;

public class FavouritesFragment extends ArticleListFragment {

    /**
     * An article already in the list is removed and any other is added, using Article equality.
     */
    private final BroadcastReceiver favouriteReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive (Context context, Intent intent) {
            Article article = (Article) intent.getSerializableExtra("articulo");
            if (articles.contains(article)) {
                articles.remove(article);
            } else {
                articles.add(article);
            }
            // The adapter shares the list, so a full refresh is enough to show the change.
            adapter.notifyDataSetChanged();
        }
    };

    public static FavouritesFragment newInstance(List<Article> articles) {
        FavouritesFragment fragment = new FavouritesFragment();
        Bundle args = new Bundle();
        args.putSerializable("articulos", new ArrayList<>(articles));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate on the same activity.
        requireActivity().unregisterReceiver(this.favouriteReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter ("updated.favorito");
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(requireActivity(), this.favouriteReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.title_activity_favoritos);
        // Sets the favourites title, then reuses the base list layout and adapter setup.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
