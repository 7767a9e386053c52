/*
 * Chained setters for a home header model; each returns the builder for further calls.
 */
package ui.model;

import app.model.ColorScheme;

public interface HomeHeaderBuilder {
  HomeHeaderBuilder modelId(CharSequence key);

  HomeHeaderBuilder textColor(ColorScheme textColor);

  HomeHeaderBuilder deviceIdentifier(String deviceId);

  HomeHeaderBuilder date(String date);
}
