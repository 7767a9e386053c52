package ui.model;

import app.model.ColorScheme;

/**
 * Fluent builder whose setters return the builder for chaining.
 */
public interface SectionHeaderBuilder {
  SectionHeaderBuilder withKey(CharSequence key);

  SectionHeaderBuilder setTextColor(ColorScheme textColor);

  SectionHeaderBuilder setText(String text);
}
