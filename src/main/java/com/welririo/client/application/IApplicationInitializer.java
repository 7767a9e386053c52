package com.welririo.client.application;

import android.content.Context;

/**
 * A customer specific step that runs while the application initializes.
 */
public interface IApplicationInitializer {
  void initialize(Context context);
}
