package masterdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import es.xunta.dogmob.Application;
import es.xunta.dogmob.R;
import es.xunta.dogmob.activity.DetalleArticuloActivity;

import java.io.Serializable;
import java.util.List;

import app.fragments.ArticleDetailFragment;
import app.fragments.ArticleListFragment;
import app.fragments.ChannelTypeListFragment;

import app.model.Article;
import app.model.Channel;
import app.model.ChannelTypeItem;
import app.model.ChannelType;
import app.model.Range;
import app.model.Section;
import app.model.Topic;

import app.provider.RepositoryProvider;
import app.util.ErrorLogger;
import async.Single;

import java.util.function.Consumer;

/**
 * Utilidades para la implementación Master Detail
 */
public final class MasterDetailUtils {
    /**
     * Last width applied by setMasterWidth; false until it first runs, and restoreMasterWidth
     * reapplies it.
     */
    private static boolean masterWide = false;

    /**
     * Establece un fragmento a mostrar en el panel Master
     *
     * @param fragment  Fragmento a mostrar
     * @param activity Activity
     */
    public static void replaceMaster(Fragment fragment, FragmentActivity activity) {
        // Added to the back stack so Back returns to the previous Master fragment.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.master_detail_master_container, fragment)
                .addToBackStack(null)
                .commit();
        // Width goes on the container view, not the fragment. This sets the normal width and
        // leaves masterWide unchanged.
        View view_master = activity.findViewById(R.id.master_detail_master_container);
        if (view_master instanceof FrameLayout) {
            // The cast assumes the container sits inside a LinearLayout; the FrameLayout check
            // only tests the view itself.
            ViewGroup.LayoutParams params = view_master.getLayoutParams();
            ((LinearLayout.LayoutParams) params).width = (int) activity.getResources().getDimension(R.dimen.master_detail_master_with);
            view_master.setLayoutParams(params);
        }
    }

    /**
     * Muestra en el panel Master los articulos de un tipo de canal
     *
     * @param channelType Tipo de canal
     * @param activity   Activity
     */
    public static void loadArticles(ChannelType channelType, FragmentActivity activity) {
        // Obtiene los articulos del type de canal e los muestra
        Single<List<Article>> loadArticlesRequest;
        Consumer<List<Article>> onLoaded;
        Consumer<Throwable> onError;
        // The first matching subtype wins. A null or unlisted type starts no request and shows
        // nothing.
        if(channelType instanceof Section){
        	loadArticlesRequest = RepositoryProvider.getDogService().getArticlesBySection(channelType.getId());
            // Each channel type has its own callback pair, and all of them end in the same display
            // or error path.
            onLoaded = articles -> onSectionArticlesLoaded(articles, activity);
            onError = throwable -> onSectionArticlesError(throwable, activity);
        }
        else if(channelType instanceof Range){
        	loadArticlesRequest = RepositoryProvider.getDogService().getArticlesByRange(channelType.getId());
            onLoaded = articles -> onRangeArticlesLoaded(articles, activity);
            onError = throwable -> onRangeArticlesError(throwable, activity);
        }else if(channelType instanceof Topic){
        	loadArticlesRequest = RepositoryProvider.getDogService().getArticlesByTopic(channelType.getId());
            onLoaded = articles -> onTopicArticlesLoaded(articles, activity);
            onError = throwable -> onTopicArticlesError(throwable, activity);
        }else if(channelType instanceof ChannelTypeItem){
        	loadArticlesRequest = RepositoryProvider.getDogService().getArticlesByCollective(channelType.getId());
            onLoaded = articles -> onCollectiveArticlesLoaded(articles, activity);
            onError = throwable -> onCollectiveArticlesError(throwable, activity);
        } else {
	        return;
	    }
        loadArticlesRequest.subscribe(onLoaded, onError);
    }


    /**
     * Muestra en el panel Master el listado de canales
     *
     * @param list     Lista de canales
     * @param parent   Canal padre
     * @param activity Activity
     */
    public static void showFilteredList(List<? extends ChannelType> list, Channel parent, FragmentActivity activity) {
        // Muestra el fragmento con el listado
        ChannelTypeListFragment channelTypeListFragment = ChannelTypeListFragment.newInstance(list, parent);
        // Added to the back stack so Back returns to the previous Master content.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.master_detail_master_container, channelTypeListFragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Muestra un mensaje flotante indicando que ha ocrrido un error en la carga del tipo de canal
     *
     * @param context Contexto
     * @param e       Excepción
     */
    private static void showLoadError(Activity context, Exception e) {
        // The error is logged before the message is shown, so it is recorded even if showing the
        // message fails.
        ErrorLogger.logException("Error cargando artículos por tipo de canal", e);
        // getCurrentFocus returns null when no view in the activity has focus.
        Application.showMessage(context.getCurrentFocus(), R.string.error_servicio);
    }

    /**
     * Si está en modo master Detail oculta el panel master en caso contrario no hace nada
     *
     * @param activity Activity
     */
    public static void hideMasterWhenSingle(FragmentActivity activity) {
        // A detail container exists only in the two-pane layout; otherwise this call does nothing.
        if (activity.findViewById(R.id.master_detail_detail_container) != null) {
            View master_container = activity.findViewById(R.id.master_detail_master_container);
            if (master_container != null) {
                master_container.setVisibility(View.GONE);
            }

        }
    }

    public static boolean isMasterWide() {
        return masterWide;
    }

    /**
     * Se llama cuando ha obtenido el listado de artículos
     *
     * @param articles Listado de artículos
     * @param context  Contexto
     */
    private static void onSectionArticlesLoaded(List<Article> articles, FragmentActivity context) {
        // Shows the loaded list in the Master panel, the same as the other onLoaded variants.
        showArticleMaster(articles, context);
    }

    /**
     * Se llama cuando ha ocurrido un error al obtener el listado de artículos
     *
     * @param throwable Excepción
     * @param context   Contexto
     */
    private static void onSectionArticlesError(Throwable throwable, FragmentActivity context) {
        // Wrapped because showLoadError takes an Exception; the original throwable is kept as the
        // cause.
        showLoadError(context, new Exception(throwable));
    }

    /**
     * Se llama cuando ha obtenido el listado de artículos
     *
     * @param articles Listado de artículos
     * @param context  Contexto
     */
    private static void onRangeArticlesLoaded(List<Article> articles, FragmentActivity context) {
        showArticleMaster(articles, context);
    }

    /**
     * Se llama cuando ha ocurrido un error al obtener el listado de artículos
     *
     * @param throwable Excepción
     * @param context   Contexto
     */
    private static void onRangeArticlesError(Throwable throwable, FragmentActivity context) {
        showLoadError(context, new Exception(throwable));
    }

    /**
     * Se llama cuando ha obtenido el listado de artículos
     *
     * @param articles Listado de artículos
     * @param context  Contexto
     */
    private static void onTopicArticlesLoaded(List<Article> articles, FragmentActivity context) {
        showArticleMaster(articles, context);
    }

    /**
     * Se llama cuando ha ocurrido un error al obtener el listado de artículos
     *
     * @param throwable Excepción
     * @param context   Contexto
     */
    private static void onTopicArticlesError(Throwable throwable, FragmentActivity context) {
        showLoadError(context, new Exception(throwable));
    }

    /**
     * Se llama cuando ha obtenido el listado de artículos
     *
     * @param articles Listado de artículos
     * @param context  Contexto
     */
    private static void onCollectiveArticlesLoaded(List<Article> articles, FragmentActivity context) {
        showArticleMaster(articles, context);
    }

    /**
     * Se llama cuando ha ocurrido un error al obtener el listado de artículos
     *
     * @param throwable Excepción
     * @param context   Contexto
     */
    private static void onCollectiveArticlesError(Throwable throwable, FragmentActivity context) {
        showLoadError(context, new Exception(throwable));
    }

    /**
     * Restablece el ancho del panel Master
     *
     * @param activity Activity
     */
    public static void restoreMasterWidth(FragmentActivity activity) {
        // Reapplies the width last recorded in masterWide.
        setMasterWidth(activity, masterWide);
    }

    /**
     * Establece el ancho del panel master
     *
     * @param activity Activity
     * @param wide     Si es ancho
     */
    public static void setMasterWidth(FragmentActivity activity, boolean wide) {
        View master_container = activity.findViewById(R.id.master_detail_master_container);
        // Only a FrameLayout container is resized. Otherwise neither the width nor masterWide
        // changes.
        if (master_container instanceof FrameLayout) {
            ViewGroup.LayoutParams params = master_container.getLayoutParams();
            ((LinearLayout.LayoutParams) params).width = wide ?
                    ViewGroup.LayoutParams.MATCH_PARENT :
                    (int) activity.getResources().getDimension(R.dimen.master_detail_master_with);
            master_container.setLayoutParams(params);
            // Recorded only after the width has actually been applied.
            masterWide = wide;
        }
    }

    /**
     * Abre un artículo en el panel Detail si está en modo Master Detail o en una nueva Activity en caso contrario
     *
     * @param article  Artículo a mostrar
     * @param context  Contexto
     * @param articles Listado de artículos
     */
    public static void openArticle(Article article, List<Article> articles, FragmentActivity context) {

        //        Check if we have 2 pane layout
        //        es decir, si estamos en modo master detail, que es cuando existe el detailcontainer
        if (context.findViewById(R.id.master_detail_detail_container) != null) {

            // In two-pane mode the article opens beside the list, with no back stack entry.
            ArticleDetailFragment mArticuloDetailFragment = ArticleDetailFragment.newInstance(article);

            // With no back stack entry, Back does not step through previously opened articles.
            context.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.master_detail_detail_container, mArticuloDetailFragment)
                    .commit();

        } else {

            Bundle bun = new Bundle();
            // The cast needs a Serializable list at runtime, or a ClassCastException is thrown.
            // The keys must match the ones DetalleArticuloActivity reads.
            bun.putSerializable("articulos", (Serializable) articles); // se serializa la lista de articulos
            bun.putSerializable("articulo", article);
            Intent intent = new Intent(context, DetalleArticuloActivity.class);
            intent.putExtras(bun);
            context.startActivity(intent);

        }
    }

    /**
     * Reemplaza el panel Master con un listado de artículos
     *
     * @param articles Listado de artículos a mostrar en el panel Master
     * @param activity Acitivty
     */
    public static void showArticleMaster(List<Article> articles, FragmentActivity activity) {

        // Obtiene el listado de articulos en el Fragmento
        ArticleListFragment articleListFragment = ArticleListFragment.newInstance(articles);
        // Reemplaza el fragmento master con la lista de articulos
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.master_detail_master_container, articleListFragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Muestra un fragmento en el panel Detail si está en modo Master Detail o
     * en el panel Master en caso contrario.
     *
     * @param fragment Fragmento a mostrar
     * @param activity Activity
     */
    public static void showInDetailOrMaster(Fragment fragment, FragmentActivity activity) {
        // Uses the same two-pane test as openArticle.
        boolean bothPanels = activity.findViewById(R.id.master_detail_detail_container) != null;
        int container = bothPanels ? R.id.master_detail_detail_container : R.id.master_detail_master_container;
        // Not added to the back stack, so Back does not undo this replacement.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container, fragment)
                .commit();
    }

    /**
     * Muestra un fragmento en el panel Master con el ancho normal
     *
     * @param fragment Fragmento a mostrar
     * @param activity Activity.
     */
    public static void showFragmentInMaster(Fragment fragment, FragmentActivity activity) {
        showMasterFragmentWithWidth(fragment, activity, false);
    }

    /**
     * Muestra un fragmento en el Master con el ancho adecuado de los dos posibles
     *
     * @param fragment Fragmento a mostrar
     * @param activity Activity principal
     * @param wide     Si es ancho
     */
    public static void showMasterFragmentWithWidth(Fragment fragment, FragmentActivity activity, boolean wide) {
        // The commit runs later, but the visibility and width below apply at once.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.master_detail_master_container, fragment)
                .commit();
        showMaster(activity, wide);
    }

    /**
     * Muestra el panel master
     *
     * @param activity Activity principal
     * @param wide     Si es ancho
     */
    public static void showMaster(FragmentActivity activity, boolean wide) {
        View master_container = activity.findViewById(R.id.master_detail_master_container);
        // Without a Master container nothing changes, including masterWide.
        if (master_container != null) {
            master_container.setVisibility(View.VISIBLE);
            setMasterWidth(activity, wide);
        }
    }
}
