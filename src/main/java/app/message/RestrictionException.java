package app.message;

/**
 * A message tree that cannot be written out.
 */
public class RestrictionException extends Exception {
    public RestrictionException(String aMessage) {
        super(aMessage);
    }

    public RestrictionException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
