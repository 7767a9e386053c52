/*
 * Checked exception that carries only a message, declared by the token and password-setting
 * operations.
 */
package device.policy;

public final class PolicyException2 extends Exception {
  public PolicyException2(String message) {
    super(message);
  }
}
