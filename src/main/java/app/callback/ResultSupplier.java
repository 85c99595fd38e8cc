package app.callback;

/**
 * Supplies a result.
 *
 * @param <R> the type of result
 */
public interface ResultSupplier<R> extends i3.c_2<R> {

    /**
     * The result object for this.
     * 
     * @return the result object.
     */
    R getResult();

}
