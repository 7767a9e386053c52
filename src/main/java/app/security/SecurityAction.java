package app.security;

/**
 * A security action sent by the server. Actions that carry data beyond their id and type are
 * the payload subclasses in app.payload; the others are plain SecurityAction objects.
 */
public class SecurityAction {
}
