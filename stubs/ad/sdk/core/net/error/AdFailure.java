// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package ad.sdk.core.net.error;

/** The result of one request: a body, or an error code and message. */
public class AdFailure<T> {
    public T body;
    private final int code;
    private final String message;

    public AdFailure(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
