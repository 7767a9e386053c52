/*
 * Chained setters for a spacer model's id and height.
 */
package ui.model;

public interface SpacerBuilder {
  SpacerBuilder modelId(CharSequence key);

  SpacerBuilder height(Integer size);
}
