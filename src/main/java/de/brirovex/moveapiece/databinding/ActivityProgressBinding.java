/*
 * Binds the activity_progress layout. Its fields cover an openings table, puzzle rating and
 * played-count texts, two reset buttons, a scrolling content area and a toolbar. The inflate
 * methods create the view tree and delegate to bind, which resolves each of the seven child views
 * by id in a fixed order and builds an instance only when all of them are present. Every field is
 * required, so none is null on an instance made by bind.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import de.brirovex.moveapiece.R;

public final class ActivityProgressBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TableLayout openingsTable;

  @NonNull
  public final TextView puzzleRatingText;

  @NonNull
  public final TextView puzzlesPlayedText;

  @NonNull
  public final MaterialButton resetOpeningsButton;

  @NonNull
  public final MaterialButton resetPuzzlesButton;

  @NonNull
  public final ScrollView screenContent;

  @NonNull
  public final MaterialToolbar toolbar;

  public ActivityProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TableLayout openingsTable, @NonNull TextView puzzleRatingText,
      @NonNull TextView puzzlesPlayedText, @NonNull MaterialButton resetOpeningsButton,
      @NonNull MaterialButton resetPuzzlesButton, @NonNull ScrollView screenContent,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.openingsTable = openingsTable;
    this.puzzleRatingText = puzzleRatingText;
    this.puzzlesPlayedText = puzzlesPlayedText;
    this.resetOpeningsButton = resetOpeningsButton;
    this.resetPuzzlesButton = resetPuzzlesButton;
    this.screenContent = screenContent;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root parent's layout parameters without attaching it;
    // the add below runs only on request, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProgressBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // On the first null lookup the break exits this block with id still set to that view's id, so
    // the throw reports it. For example, a layout lacking resetPuzzlesButton yields a message
    // ending in that resource name, and the screenContent and toolbar lookups never run.
    missingId: {
      id = R.id.openingsTable;
      TableLayout openingsTable = ViewBindings.findChildViewById(rootView, id);
      if (openingsTable == null) {
        break missingId;
      }

      id = R.id.puzzleRatingText;
      TextView puzzleRatingText = ViewBindings.findChildViewById(rootView, id);
      if (puzzleRatingText == null) {
        break missingId;
      }

      id = R.id.puzzlesPlayedText;
      TextView puzzlesPlayedText = ViewBindings.findChildViewById(rootView, id);
      if (puzzlesPlayedText == null) {
        break missingId;
      }

      id = R.id.resetOpeningsButton;
      MaterialButton resetOpeningsButton = ViewBindings.findChildViewById(rootView, id);
      if (resetOpeningsButton == null) {
        break missingId;
      }

      id = R.id.resetPuzzlesButton;
      MaterialButton resetPuzzlesButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPuzzlesButton == null) {
        break missingId;
      }

      id = R.id.screenContent;
      // If a view of another class carried this id, the generic lookup's result would fail its
      // cast at this assignment with ClassCastException instead of the missing-view message.
      ScrollView screenContent = ViewBindings.findChildViewById(rootView, id);
      if (screenContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityProgressBinding((ConstraintLayout) rootView, openingsTable, puzzleRatingText,
          puzzlesPlayedText, resetOpeningsButton, resetPuzzlesButton, screenContent, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
