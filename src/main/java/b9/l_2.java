/*
 * Cancels a channel with its cause turned into a CancellationException: a null cause stays null, a
 * CancellationException is reused, and any other cause is wrapped with a consumer-failed message.
 */
package b9;

import java.util.concurrent.CancellationException;

import z8.z0_2;

abstract class l_2 {
    public static final void a(t_2 channel, Throwable cause) {
        CancellationException cancellationException = null;
        if (cause != null) {
            if (cause instanceof CancellationException) {
                cancellationException = (CancellationException) cause;
            }
            if (cancellationException == null) {
                cancellationException = z0_2.a("Channel was consumed, consumer had failed", cause);
            }
        }
        channel.b(cancellationException);
    }
}
