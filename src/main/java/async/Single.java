package async;

import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A piece of work that runs when subscribed and reports one value, its end or an error to a
 * Callback. Each operator returns a new Single; an error at any step reaches onError.
 */
public final class Single<T> {

    /**
     * A step that may throw, as the response parsers do.
     */
    public interface Mapper<T, R> {
        R apply(T value) throws Exception;
    }

    private final Consumer<Callback<T>> source;

    private Single(Consumer<Callback<T>> source) {
        this.source = source;
    }

    public static <T> Single<T> create(Consumer<Callback<T>> source) {
        return new Single<>(source);
    }

    public static <T> Single<T> just(T value) {
        return create(callback -> {
            callback.onSuccess(value);
            callback.onComplete();
        });
    }

    public <R> Single<R> map(Mapper<? super T, ? extends R> mapper) {
        return new Single<>(callback -> source.accept(new Relay<T>(callback) {
            @Override
            public void onSuccess(T value) {
                R result;
                try {
                    result = mapper.apply(value);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        }));
    }

    /**
     * The work starts on the executor, so subscribe returns at once.
     */
    public Single<T> subscribeOn(Executor executor) {
        return new Single<>(callback -> executor.execute(() -> run(callback)));
    }

    public Single<T> doOnComplete(Runnable action) {
        return new Single<>(callback -> source.accept(new Relay<T>(callback) {
            @Override
            public void onComplete() {
                action.run();
                callback.onComplete();
            }
        }));
    }

    public Single<T> mapError(Function<Throwable, ? extends Throwable> mapper) {
        return new Single<>(callback -> source.accept(new Relay<T>(callback) {
            @Override
            public void onError(Throwable error) {
                callback.onError(mapper.apply(error));
            }
        }));
    }

    public void subscribe(Consumer<? super T> onSuccess, Consumer<Throwable> onError) {
        run(new Callback<T>() {
            @Override
            public void onSuccess(T value) {
                onSuccess.accept(value);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable error) {
                onError.accept(error);
            }
        });
    }

    /**
     * Runs the work for its effects; an error is thrown on the thread that meets it.
     */
    public void subscribe() {
        subscribe(value -> { }, error -> {
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        });
    }

    /**
     * Runs the work where it starts, on subscribe or on subscribeOn's executor; an exception that
     * it throws goes to onError.
     */
    private void run(Callback<T> callback) {
        try {
            source.accept(callback);
        } catch (RuntimeException e) {
            callback.onError(e);
        }
    }

    /**
     * Passes every call on to the next callback unless overridden.
     */
    private abstract static class Relay<T> implements Callback<T> {
        final Callback<?> next;

        Relay(Callback<?> next) {
            this.next = next;
        }

        @Override
        public void onSuccess(T value) {
            ((Callback<T>) next).onSuccess(value);
        }

        @Override
        public void onComplete() {
            next.onComplete();
        }

        @Override
        public void onError(Throwable error) {
            next.onError(error);
        }
    }
}
