package unnamed;

/**
 * Transport failure of a stock request; unchecked, since HttpRequester throws it from methods
 * without a throws clause.
 */
public class RequestException extends RuntimeException {

    public RequestException(String message) {
        super(message);
    }
}
