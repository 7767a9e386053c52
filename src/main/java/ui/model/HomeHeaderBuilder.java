package ui.model;

import app.model.ColorScheme;

/**
 * Fluent builder: each setter returns the builder, so calls can be chained.
 */
public interface HomeHeaderBuilder {
  HomeHeaderBuilder withKey(CharSequence key);

  HomeHeaderBuilder setTextColor(ColorScheme textColor);

  HomeHeaderBuilder setDeviceId(String deviceId);

  HomeHeaderBuilder setDate(String date);
}
