package ui.model;

import android.view.View;

import app.model.ColorScheme;

/**
 * Fluent builder. The click listener is one of the chained settings.
 */
public interface SettingsBarBuilder {
  SettingsBarBuilder withKey(CharSequence key);

  SettingsBarBuilder setTextColor(ColorScheme textColor);

  SettingsBarBuilder setOnClickSettingsButton(
      View.OnClickListener onClickSettingsButton);
}
