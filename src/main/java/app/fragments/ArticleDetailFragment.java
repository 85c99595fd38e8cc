/*
 * Shows one article, taken from the fragment arguments in onCreate, and offers download, share and
 * favourite actions in the options menu. Once the view exists, loadArticle binds the issue header
 * and starts two independent service requests: one for the page number and one for the HTML body.
 * Their results are handed to the main thread through runOnUiThread or WebView.post, and the
 * isAdded checks drop them if the fragment has gone. The favourite flag is read from the
 * favourites store when the menu is built, then kept in step with both the store and the menu item
 * on each toggle.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;

import app.binding.IssueBinder;
import app.model.Article;
import app.util.ErrorLogger;
import app.provider.RepositoryProvider;

public class ArticleDetailFragment extends Fragment {

    /**
     * Set in onCreate from the "articulo" argument; the view, menu and action code all read it
     * without a null check.
     */
    private Article article;
    /**
     * Assigned in onCreateOptionsMenu; updateFavouriteMenu and toggleFavourite need the menu to
     * have been built first.
     */
    private MenuItem favouriteMenuItem;
    /**
     * Mirrors whether the article id is in the favourites store, so the menu can show the matching
     * title and star icon.
     */
    private boolean isFavourite;

    public ArticleDetailFragment() {
        setHasOptionsMenu(true);
    }

    private void updateFavouriteMenu() {
        if (isFavourite) {
            favouriteMenuItem.setTitle(R.string.action_remove_favourite);
            favouriteMenuItem.setIcon(R.drawable.ic_star_white_24px);
        } else {
            favouriteMenuItem.setTitle(R.string.action_add_favourite);
            favouriteMenuItem.setIcon(R.drawable.ic_star_border_white_24px);
        }
    }

    /**
     * Swaps every ".html" in the article URL for ".pdf", so ".../a.html" opens as ".../a.pdf"; a
     * URL without ".html" is opened unchanged.
     */
    private void downloadPdf() {
        String pdfUrl = article.getUrl().replace(".html", ".pdf");
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfUrl));
        startActivity(webIntent);
    }

    private void loadArticle() {
        // The null check allows a layout without this bar; the later content and error callbacks
        // use the same reference.
        ProgressBar progressBar = requireView().findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        View header = requireView().findViewById(R.id.contenido_articulo_cabecera);
        IssueBinder.bind(header, article.getIssue());

        // The two requests below run independently, so the header page number and the body may
        // arrive in either order.
        Long articleId = article.getId();
        RepositoryProvider.getDogService().getArticleMetadata(articleId)
                .subscribe(pageNumber -> showPageNumberOnUi(header, pageNumber), ArticleDetailFragment::logPageNumberError);

        RepositoryProvider.getDogService().getArticleContent(articleId)
                .subscribe(content -> displayContent(progressBar, content), t -> handleLoadError(progressBar, t));
    }

    private void showPageNumber(View header, String pageNumber) {
        IssueBinder.bindPageNumber(header, article.getIssue(), pageNumber);
    }

    private void showPageNumberOnUi(View header, String pageNumber) {
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> showPageNumber(header, pageNumber));
        }
    }

    /**
     * Wraps the throwable in a new Exception before logging; a failed page number does not affect
     * the article body.
     */
    private static void logPageNumberError(Throwable t) {
        ErrorLogger.logException("Error recuperando número de página del artículo", new Exception(t));
    }

    private static void loadHtmlContent(WebView view, String content, ProgressBar progressBar) {
        view.getSettings().setSupportZoom(true);
        view.getSettings().setDisplayZoomControls(false);
        view.getSettings().setBuiltInZoomControls(true);
        // Blanks the WebView before the article HTML is loaded with a null base URL.
        view.loadData("", "text/html", "UTF-8");
        view.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The isAdded guard skips rendering once the fragment is detached, where requireView would
     * throw.
     */
    private void displayContent(ProgressBar progressBar, String content) {
        if (isAdded()) {
            WebView webView = requireView().findViewById(R.id.articulo_contenido_visor);
            // post runs the load on the view's UI thread, whatever thread delivered the content.
            webView.post(() -> loadHtmlContent(webView, content, progressBar));
        }
    }

    /**
     * Hides the spinner, logs only the message and shows a generic service-error toast.
     */
    private void showLoadError(ProgressBar progressBar, Throwable t) {
        progressBar.setVisibility(View.GONE);
        ErrorLogger.logError(t.getMessage());
        Application.showToast(requireContext(), R.string.error_servicio);
    }

    private void handleLoadError(ProgressBar progressBar, Throwable t) {
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> showLoadError(progressBar, t));
        }
    }

    public static ArticleDetailFragment newInstance(Article article) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();
        Bundle args = new Bundle();
        // Read back under the same "articulo" key in onCreate.
        args.putSerializable("articulo", article);
        fragment.setArguments(args);
        return fragment;
    }

    private void shareArticle() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Application.getStringResource(R.string.share_title));
        // The body text is the share_text resource, one space, then the article URL.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Application.getStringResource(R.string.share_text).concat(" ").concat(article.getUrl()));
        startActivity(Intent.createChooser(sendIntent, null));
    }

    private void toggleFavourite() {
        if (isFavourite) {
            RepositoryProvider.getFavoritesStore().removeFavorite(article);
        } else {
            RepositoryProvider.getFavoritesStore().addFavorite(article);
        }
        // The flag flips only after the store call returns, so a throwing store leaves flag and
        // menu unchanged.
        this.isFavourite = !this.isFavourite;
        updateFavouriteMenu();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_download_file) {
            downloadPdf();
        } else if (id == R.id.action_share) {
            shareArticle();
        } else if (id == R.id.action_switch_favourite) {
            toggleFavourite();
        }
        // Handled items still fall through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        loadArticle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.article = (Article) getArguments().getSerializable("articulo");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contenido_articulo, menu);

        // Looks up the article id in the store's current id set each time the menu is created.
        this.isFavourite = RepositoryProvider.getFavoritesStore().getFavoriteIds().contains(this.article.getId());
        this.favouriteMenuItem = menu.findItem(R.id.action_switch_favourite);

        updateFavouriteMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detalle_articulo, container, false);
    }
}
