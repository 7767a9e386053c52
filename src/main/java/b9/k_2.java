/*
 * Public entry that passes a channel and cause to l_2.a unchanged.
 */
package b9;

public abstract class k_2 {
    public static final void a(t_2 channel, Throwable cause) {
        l_2.a(channel, cause);
    }
}
