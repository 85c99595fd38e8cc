package app.exception;

/**
 * A request to the gazette service failed.
 */
public class DogException extends Exception {

    public DogException(String message, Throwable cause) {
        super(message, cause);
    }
}
