/*
 * Holds direct references to the views of the activity_opening_preview layout: a board view,
 * previous and next buttons, progress and move-list texts, a variation spinner and a toolbar. The
 * inflate methods build the tree and pass its root to bind, which fetches each view by id in a
 * fixed order and throws on the first required one that is absent. sidePanel is the only field
 * that may be null, so code using it must check it each time.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import de.brirovex.moveapiece.R;
import de.brirovex.moveapiece.ui.BoardView;

public final class ActivityOpeningPreviewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView moveHistoryLabel;

  @NonNull
  public final TextView moveListText;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final BoardView previewBoardView;

  @NonNull
  public final MaterialButton previousButton;

  @NonNull
  public final TextView progressText;

  /**
   * Typed as plain View, so callers must cast before using any subclass methods.
   */
  @NonNull
  public final View screenContent;

  /**
   * Null when the bound layout has no view with R.id.sidePanel; bind stores the lookup result
   * unchanged.
   */
  @Nullable
  public final ScrollView sidePanel;

  @NonNull
  public final LinearLayout stepButtonBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final Spinner variationSpinner;

  /**
   * Stores the arguments as given; the annotations do not reject null at run time, so only the
   * checks in bind keep the required fields non-null.
   */
  public ActivityOpeningPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView moveHistoryLabel, @NonNull TextView moveListText,
      @NonNull MaterialButton nextButton, @NonNull BoardView previewBoardView,
      @NonNull MaterialButton previousButton, @NonNull TextView progressText,
      @NonNull View screenContent, @Nullable ScrollView sidePanel,
      @NonNull LinearLayout stepButtonBar, @NonNull MaterialToolbar toolbar,
      @NonNull Spinner variationSpinner) {
    this.rootView = rootView;
    this.moveHistoryLabel = moveHistoryLabel;
    this.moveListText = moveListText;
    this.nextButton = nextButton;
    this.previewBoardView = previewBoardView;
    this.previousButton = previousButton;
    this.progressText = progressText;
    this.screenContent = screenContent;
    this.sidePanel = sidePanel;
    this.stepButtonBar = stepButtonBar;
    this.toolbar = toolbar;
    this.variationSpinner = variationSpinner;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOpeningPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOpeningPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root parent's layout parameters without attaching it;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_opening_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOpeningPreviewBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // A break from this block skips the return and lands on the throw, with id naming the view
    // just sought, so each lookup must assign id before it runs. If every view up to progressText
    // is found but screenContent is not, id is R.id.screenContent and the message ends with that
    // entry's resource name.
    missingId: {
      id = R.id.moveHistoryLabel;
      TextView moveHistoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (moveHistoryLabel == null) {
        break missingId;
      }

      id = R.id.moveListText;
      TextView moveListText = ViewBindings.findChildViewById(rootView, id);
      if (moveListText == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.previewBoardView;
      BoardView previewBoardView = ViewBindings.findChildViewById(rootView, id);
      if (previewBoardView == null) {
        break missingId;
      }

      id = R.id.previousButton;
      MaterialButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.screenContent;
      View screenContent = ViewBindings.findChildViewById(rootView, id);
      if (screenContent == null) {
        break missingId;
      }

      // Optional: only present in some layout variants.
      ScrollView sidePanel = ViewBindings.findChildViewById(rootView, R.id.sidePanel);

      // The side panel lookup leaves id alone and never breaks out, so a missing side panel cannot
      // be reported; this assignment replaces id before the next check.
      id = R.id.stepButtonBar;
      LinearLayout stepButtonBar = ViewBindings.findChildViewById(rootView, id);
      if (stepButtonBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.variationSpinner;
      Spinner variationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (variationSpinner == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new ActivityOpeningPreviewBinding((ConstraintLayout) rootView, moveHistoryLabel,
          moveListText, nextButton, previewBoardView, previousButton, progressText, screenContent,
          sidePanel, stepButtonBar, toolbar, variationSpinner);
    }
    // getResourceName gives the package:type/entry form, so the message shows the view's declared
    // name rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
