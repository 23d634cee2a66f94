/*
 * Callback for success, failure and completion of a status operation.
 */
package app.net.callback;

public interface StatusCallback {
    void onSuccess();
    void onFailure();
    void onComplete();
}
