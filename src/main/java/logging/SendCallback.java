/*
 * Receives the outcome of a log send: success, or failure with a message.
 */
package logging;

public interface SendCallback {
    void onSuccess();
    void onFailure(String errorMessage);
}
