/*
 * Performs one blocking HTTP GET of the URL given at construction, using OkHttp, and returns the
 * response body as text. fetchContent wraps the whole call in IdlingRegistry.beginWork and
 * endWork, the latter in a finally block, so the shared busy count rises while the request runs
 * and drops again whether it succeeds or fails. For URLs starting with https, configureClient
 * installs a socket factory built from the platform's default trust managers. Any exception on the
 * way is logged and rethrown as a DogException carrying the cause.
 */
package app.idling;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.exception.DogException;

import app.util.ErrorLogger;

public class HttpFetcher {

    private final String url;

    /**
     * Rejects a null URL up front, so the other methods can use url without checking it.
     */
    public HttpFetcher(final String url) {
        if (url == null) {
            throw new IllegalArgumentException("No se ha indicado una URL");
        }
        this.url = url;
    }

    /**
     * Builds the context with no client key managers and the default source of randomness; only
     * the given trust managers are set.
     */
    private SSLSocketFactory createSocketFactory(TrustManager[] trustManagers)
            throws KeyManagementException, NoSuchAlgorithmException {

        final SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, trustManagers, null);

        return context.getSocketFactory();
    }

    // Trust managers backed by the platform's default trust store
    private TrustManager[] createDefaultTrustManagers()
            throws NoSuchAlgorithmException, KeyStoreException {

        final TrustManagerFactory factory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    private void configureClient(final OkHttpClient.Builder builder)
            throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {

        if (url.toLowerCase().startsWith("https")) {

            final TrustManager[] managers = createDefaultTrustManagers();
            final SSLSocketFactory socketFactory = createSocketFactory(managers);

            // OkHttp takes the X509TrustManager next to the factory. The first default manager is
            // cast to that type, and a manager of another type throws ClassCastException, which
            // fetchContent turns into a DogException.
            builder.sslSocketFactory(socketFactory, (X509TrustManager) managers[0]);

        }
    }

    private void addDefaultHeaders(Request.Builder requestBuilder) {

        requestBuilder.addHeader("app-version", "1.0");
        requestBuilder.addHeader("platform", "Android");
    }

    public String fetchContent() throws DogException {

        String content = null;
        try {

            IdlingRegistry.beginWork();

            // Each call builds a new client: connecting may take up to 50 s, writing and reading
            // up to 40 s each, and redirects are followed, including switches between http and
            // https.
            final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectTimeout(50, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true);

            configureClient(clientBuilder);
            final OkHttpClient client = clientBuilder.build();

            final Request.Builder requestBuilder = new Request.Builder();
            addDefaultHeaders(requestBuilder);

            final Response response = client.newCall(requestBuilder.url(url).build()).execute();
            // The body is returned whatever the HTTP status is; only thrown exceptions reach the
            // catch below.
            content = response.body().string();

            ErrorLogger.logDebug("GET - ", response.toString());

        } catch (Exception e) {
            ErrorLogger.logException("Error de conexión", e);
            throw new DogException("Error de conexión", e);
        } finally {
            IdlingRegistry.endWork();
        }

        return content;
    }
}
