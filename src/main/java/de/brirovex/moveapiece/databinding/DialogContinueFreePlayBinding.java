/*
 * Holds typed references to the views of the continue-free-play dialog layout: a ConstraintLayout
 * root, an opponent label with a radio group and three radio buttons, a strength label and seek
 * bar, and a rating label and seek bar. A caller gets an instance from inflate, which builds the
 * layout from its resource, or from bind, which wraps a view that is already inflated. Both
 * inflate overloads end in bind. bind finds every required view before it calls the constructor,
 * so a binding made there never holds a missing view.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import de.brirovex.moveapiece.R;

public final class DialogContinueFreePlayBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView maiaRatingLabel;

  @NonNull
  public final SeekBar maiaRatingSeekBar;

  @NonNull
  public final RadioButton opponentEngine;

  @NonNull
  public final RadioGroup opponentGroup;

  @NonNull
  public final RadioButton opponentHuman;

  @NonNull
  public final TextView opponentLabel;

  @NonNull
  public final RadioButton opponentMaia;

  @NonNull
  public final TextView strengthLabel;

  @NonNull
  public final SeekBar strengthSeekBar;

  /**
   * Stores the given views as they are, with no checks; only the path through bind makes sure that
   * each one exists.
   */
  public DialogContinueFreePlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView maiaRatingLabel, @NonNull SeekBar maiaRatingSeekBar,
      @NonNull RadioButton opponentEngine, @NonNull RadioGroup opponentGroup,
      @NonNull RadioButton opponentHuman, @NonNull TextView opponentLabel,
      @NonNull RadioButton opponentMaia, @NonNull TextView strengthLabel,
      @NonNull SeekBar strengthSeekBar) {
    this.rootView = rootView;
    this.maiaRatingLabel = maiaRatingLabel;
    this.maiaRatingSeekBar = maiaRatingSeekBar;
    this.opponentEngine = opponentEngine;
    this.opponentGroup = opponentGroup;
    this.opponentHuman = opponentHuman;
    this.opponentLabel = opponentLabel;
    this.opponentMaia = opponentMaia;
    this.strengthLabel = strengthLabel;
    this.strengthSeekBar = strengthSeekBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContinueFreePlayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContinueFreePlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater does not attach the view and uses parent only for layout
    // parameters. Attaching is done separately below, so the view is added at most once.
    View root = inflater.inflate(R.layout.dialog_continue_free_play, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContinueFreePlayBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id, which is then reported.
    int id;
    missingId: {
      // id is set again before each lookup, so after a break it holds the id that failed. For
      // example, if only strengthSeekBar is absent, the first eight lookups succeed and id ends as
      // R.id.strengthSeekBar.
      id = R.id.maiaRatingLabel;
      TextView maiaRatingLabel = ViewBindings.findChildViewById(rootView, id);
      if (maiaRatingLabel == null) {
        break missingId;
      }

      id = R.id.maiaRatingSeekBar;
      SeekBar maiaRatingSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (maiaRatingSeekBar == null) {
        break missingId;
      }

      id = R.id.opponentEngine;
      RadioButton opponentEngine = ViewBindings.findChildViewById(rootView, id);
      if (opponentEngine == null) {
        break missingId;
      }

      id = R.id.opponentGroup;
      RadioGroup opponentGroup = ViewBindings.findChildViewById(rootView, id);
      if (opponentGroup == null) {
        break missingId;
      }

      id = R.id.opponentHuman;
      RadioButton opponentHuman = ViewBindings.findChildViewById(rootView, id);
      if (opponentHuman == null) {
        break missingId;
      }

      id = R.id.opponentLabel;
      TextView opponentLabel = ViewBindings.findChildViewById(rootView, id);
      if (opponentLabel == null) {
        break missingId;
      }

      id = R.id.opponentMaia;
      RadioButton opponentMaia = ViewBindings.findChildViewById(rootView, id);
      if (opponentMaia == null) {
        break missingId;
      }

      id = R.id.strengthLabel;
      TextView strengthLabel = ViewBindings.findChildViewById(rootView, id);
      if (strengthLabel == null) {
        break missingId;
      }

      id = R.id.strengthSeekBar;
      SeekBar strengthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (strengthSeekBar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a view whose root is another type fails
      // with a ClassCastException.
      return new DialogContinueFreePlayBinding((ConstraintLayout) rootView, maiaRatingLabel,
          maiaRatingSeekBar, opponentEngine, opponentGroup, opponentHuman, opponentLabel,
          opponentMaia, strengthLabel, strengthSeekBar);
    }
    // The numeric id becomes its resource name, in the form package:type/entry, such as
    // de.brirovex.moveapiece:id/strengthSeekBar, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
