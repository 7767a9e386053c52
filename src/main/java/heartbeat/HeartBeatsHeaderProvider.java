package heartbeat;

import a4.i_2;

/**
 * Provides the heartbeat header value, encoded in Base64.
 */
public interface HeartBeatsHeaderProvider {

  /**
   * Return the heart beat header value in a compressed Base64 {@link String}.
   *
   * @return Task which holds the heart beat header value.
   */
  i_2 getHeartBeatsHeader();
}
