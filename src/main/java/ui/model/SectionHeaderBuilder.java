/*
 * Chained setters for a section header's id, text color and title.
 */
package ui.model;

import app.model.ColorScheme;

public interface SectionHeaderBuilder {
  SectionHeaderBuilder modelId(CharSequence key);

  SectionHeaderBuilder textColor(ColorScheme textColor);

  SectionHeaderBuilder title(String text);
}
