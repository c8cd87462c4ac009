/*
 * Binds the dialog_new_game layout, a scrolling form of radio groups for opponent, color and
 * difficulty, checkboxes, strength and rating seek bars, an opening spinner, their labels, and
 * constraint helpers. The inflate methods create the tree and pass its root to bind, which fetches
 * each child by id in a fixed order and builds an instance only when all required ones exist.
 * columnGuideline is the single field that may be null; every other field is set only after its
 * lookup succeeded.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import de.brirovex.moveapiece.R;

public final class DialogNewGameBinding {
  @NonNull
  public final ScrollView rootView;

  /**
   * A constraint helper rather than a visible control, yet it is fetched as required, so a layout
   * without it fails to bind.
   */
  @NonNull
  public final Barrier chess960Barrier;

  @NonNull
  public final CheckBox chess960CheckBox;

  @NonNull
  public final RadioButton colorBlack;

  @NonNull
  public final RadioGroup colorGroup;

  @NonNull
  public final TextView colorLabel;

  @NonNull
  public final RadioButton colorWhite;

  /**
   * Null in layouts without R.id.columnGuideline; check before use.
   */
  @Nullable
  public final Guideline columnGuideline;

  @NonNull
  public final CheckBox deviateCheckBox;

  @NonNull
  public final RadioButton difficultyEasier;

  @NonNull
  public final RadioGroup difficultyGroup;

  @NonNull
  public final RadioButton difficultyHarder;

  @NonNull
  public final TextView difficultyLabel;

  @NonNull
  public final RadioButton difficultyNormal;

  @NonNull
  public final CheckBox hintCheckBox;

  @NonNull
  public final TextView maiaRatingLabel;

  @NonNull
  public final SeekBar maiaRatingSeekBar;

  @NonNull
  public final TextView openingLabel;

  @NonNull
  public final Spinner openingSpinner;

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
  public final RadioButton opponentPuzzle;

  @NonNull
  public final RadioButton opponentTraining;

  @NonNull
  public final TextView strengthLabel;

  @NonNull
  public final SeekBar strengthSeekBar;

  @NonNull
  public final CheckBox variationsCheckBox;

  /**
   * Stores the 29 views unchanged in field order. Ten parameters are RadioButtons and several
   * others share a type, so a swapped argument still compiles; the call in bind must keep this
   * order.
   */
  public DialogNewGameBinding(@NonNull ScrollView rootView, @NonNull Barrier chess960Barrier,
      @NonNull CheckBox chess960CheckBox, @NonNull RadioButton colorBlack,
      @NonNull RadioGroup colorGroup, @NonNull TextView colorLabel,
      @NonNull RadioButton colorWhite, @Nullable Guideline columnGuideline,
      @NonNull CheckBox deviateCheckBox, @NonNull RadioButton difficultyEasier,
      @NonNull RadioGroup difficultyGroup, @NonNull RadioButton difficultyHarder,
      @NonNull TextView difficultyLabel, @NonNull RadioButton difficultyNormal,
      @NonNull CheckBox hintCheckBox, @NonNull TextView maiaRatingLabel,
      @NonNull SeekBar maiaRatingSeekBar, @NonNull TextView openingLabel, @NonNull Spinner openingSpinner,
      @NonNull RadioButton opponentEngine, @NonNull RadioGroup opponentGroup,
      @NonNull RadioButton opponentHuman, @NonNull TextView opponentLabel,
      @NonNull RadioButton opponentMaia, @NonNull RadioButton opponentPuzzle,
      @NonNull RadioButton opponentTraining, @NonNull TextView strengthLabel,
      @NonNull SeekBar strengthSeekBar, @NonNull CheckBox variationsCheckBox) {
    this.rootView = rootView;
    this.chess960Barrier = chess960Barrier;
    this.chess960CheckBox = chess960CheckBox;
    this.colorBlack = colorBlack;
    this.colorGroup = colorGroup;
    this.colorLabel = colorLabel;
    this.colorWhite = colorWhite;
    this.columnGuideline = columnGuideline;
    this.deviateCheckBox = deviateCheckBox;
    this.difficultyEasier = difficultyEasier;
    this.difficultyGroup = difficultyGroup;
    this.difficultyHarder = difficultyHarder;
    this.difficultyLabel = difficultyLabel;
    this.difficultyNormal = difficultyNormal;
    this.hintCheckBox = hintCheckBox;
    this.maiaRatingLabel = maiaRatingLabel;
    this.maiaRatingSeekBar = maiaRatingSeekBar;
    this.openingLabel = openingLabel;
    this.openingSpinner = openingSpinner;
    this.opponentEngine = opponentEngine;
    this.opponentGroup = opponentGroup;
    this.opponentHuman = opponentHuman;
    this.opponentLabel = opponentLabel;
    this.opponentMaia = opponentMaia;
    this.opponentPuzzle = opponentPuzzle;
    this.opponentTraining = opponentTraining;
    this.strengthLabel = strengthLabel;
    this.strengthSeekBar = strengthSeekBar;
    this.variationsCheckBox = variationsCheckBox;
  }

  /**
   * Returns the same ScrollView that bind received and cast.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewGameBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent: the root gets no parent layout parameters
    // and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root parent's layout parameters without attaching it;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_new_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewGameBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // If difficultyHarder is missing, id was last set to R.id.difficultyHarder. The break then
    // skips every later lookup and the constructor, and the message ends with that resource name;
    // views found earlier are dropped.
    missingId: {
      id = R.id.chess960Barrier;
      // Barrier goes through the same generic lookup; if this id named a view of another class,
      // the assignment would throw ClassCastException instead of the missing-view message.
      Barrier chess960Barrier = ViewBindings.findChildViewById(rootView, id);
      if (chess960Barrier == null) {
        break missingId;
      }

      id = R.id.chess960CheckBox;
      CheckBox chess960CheckBox = ViewBindings.findChildViewById(rootView, id);
      if (chess960CheckBox == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of id name, not by nesting, so colorBlack is checked
      // before its colorGroup; if both are missing, only colorBlack is reported.
      id = R.id.colorBlack;
      RadioButton colorBlack = ViewBindings.findChildViewById(rootView, id);
      if (colorBlack == null) {
        break missingId;
      }

      id = R.id.colorGroup;
      RadioGroup colorGroup = ViewBindings.findChildViewById(rootView, id);
      if (colorGroup == null) {
        break missingId;
      }

      id = R.id.colorLabel;
      TextView colorLabel = ViewBindings.findChildViewById(rootView, id);
      if (colorLabel == null) {
        break missingId;
      }

      id = R.id.colorWhite;
      RadioButton colorWhite = ViewBindings.findChildViewById(rootView, id);
      if (colorWhite == null) {
        break missingId;
      }

      // Optional: only present in some layout variants.
      Guideline columnGuideline = ViewBindings.findChildViewById(rootView, R.id.columnGuideline);

      // The guideline lookup does not touch id and its null result never breaks out, so this
      // assignment sets id fresh for the deviateCheckBox check.
      id = R.id.deviateCheckBox;
      CheckBox deviateCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (deviateCheckBox == null) {
        break missingId;
      }

      id = R.id.difficultyEasier;
      RadioButton difficultyEasier = ViewBindings.findChildViewById(rootView, id);
      if (difficultyEasier == null) {
        break missingId;
      }

      id = R.id.difficultyGroup;
      RadioGroup difficultyGroup = ViewBindings.findChildViewById(rootView, id);
      if (difficultyGroup == null) {
        break missingId;
      }

      id = R.id.difficultyHarder;
      RadioButton difficultyHarder = ViewBindings.findChildViewById(rootView, id);
      if (difficultyHarder == null) {
        break missingId;
      }

      id = R.id.difficultyLabel;
      TextView difficultyLabel = ViewBindings.findChildViewById(rootView, id);
      if (difficultyLabel == null) {
        break missingId;
      }

      id = R.id.difficultyNormal;
      RadioButton difficultyNormal = ViewBindings.findChildViewById(rootView, id);
      if (difficultyNormal == null) {
        break missingId;
      }

      id = R.id.hintCheckBox;
      CheckBox hintCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (hintCheckBox == null) {
        break missingId;
      }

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

      id = R.id.openingLabel;
      TextView openingLabel = ViewBindings.findChildViewById(rootView, id);
      if (openingLabel == null) {
        break missingId;
      }

      id = R.id.openingSpinner;
      Spinner openingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (openingSpinner == null) {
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

      id = R.id.opponentPuzzle;
      RadioButton opponentPuzzle = ViewBindings.findChildViewById(rootView, id);
      if (opponentPuzzle == null) {
        break missingId;
      }

      id = R.id.opponentTraining;
      RadioButton opponentTraining = ViewBindings.findChildViewById(rootView, id);
      if (opponentTraining == null) {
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

      // This is the last required view, so reaching the return means all 27 required children were
      // found and only columnGuideline can still be null.
      id = R.id.variationsCheckBox;
      CheckBox variationsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (variationsCheckBox == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ScrollView.
      return new DialogNewGameBinding((ScrollView) rootView, chess960Barrier, chess960CheckBox,
          colorBlack, colorGroup, colorLabel, colorWhite, columnGuideline, deviateCheckBox,
          difficultyEasier, difficultyGroup, difficultyHarder, difficultyLabel, difficultyNormal,
          hintCheckBox, maiaRatingLabel, maiaRatingSeekBar, openingLabel, openingSpinner,
          opponentEngine, opponentGroup, opponentHuman, opponentLabel, opponentMaia, opponentPuzzle,
          opponentTraining, strengthLabel, strengthSeekBar, variationsCheckBox);
    }
    // getResourceName yields the package:type/entry form of the failing id, so the message names
    // the view as declared in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Each of the four bind methods here reports a missing required view with
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
