/*
 * Contract for sending logs with a description and contact address, reporting the outcome to a
 * callback.
 */
package logging;

public interface LogSender {

    void send(String description, String contactEmail, SendCallback callback);

}
