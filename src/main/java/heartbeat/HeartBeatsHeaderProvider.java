package heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * Provides the heartbeat header value, encoded in Base64.
 */
public interface HeartBeatsHeaderProvider {

  /**
   * Return the heart beat header value in a compressed Base64 {@link String}.
   *
   * @return Task which holds the heart beat header value.
   */
  Task getHeartBeatsHeader();
}
