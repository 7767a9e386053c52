/*
 * Hands out the JSON serializer, a new instance on each call.
 */
package app.securityaction;

public abstract class ExecutedSecurityActionSerializerFactory {

    public static ExecutedSecurityActionSerializer create()
    {
        return new ExecutedSecurityActionJsonSerializer();
    }
}
