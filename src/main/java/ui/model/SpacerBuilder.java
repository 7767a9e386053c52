package ui.model;

/**
 * Fluent builder for a single size attribute.
 */
public interface SpacerBuilder {
  SpacerBuilder withKey(CharSequence key);

  SpacerBuilder setSize(Integer size);
}
