/* Keeps a toolbar screen clear of the system bars: the toolbar below the status bar, the content above the navigation bar. */
package de.brirovex.moveapiece.ui;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class SystemBars {

  public static void applyToolbarScreen(Activity activity, View toolbar, View content) {
    ViewCompat.setOnApplyWindowInsetsListener((View) toolbar.getParent(), (view, insets) -> {
      Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
      toolbar.setPadding(bars.left, bars.top, bars.right, 0);
      content.setPadding(bars.left, 0, bars.right, bars.bottom);
      return insets;
    });
  }
}
