/*
 * Chained setters for a settings bar's id, text color and settings-button click listener.
 */
package ui.model;

import android.view.View;

import app.model.ColorScheme;

public interface SettingsBarBuilder {
  SettingsBarBuilder modelId(CharSequence key);

  SettingsBarBuilder textColor(ColorScheme textColor);

  SettingsBarBuilder onSettingsClick(
      View.OnClickListener onClickSettingsButton);
}
