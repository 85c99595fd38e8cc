package async;

/**
 * Receives what a Single's source gives: a value, the end, or an error.
 */
public interface Callback<T> {

    void onSuccess(T value);

    void onComplete();

    void onError(Throwable error);
}
