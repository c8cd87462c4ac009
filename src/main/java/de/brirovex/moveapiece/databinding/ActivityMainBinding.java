/*
 * Holds typed references to the views of the main screen: the board view, the move controls, the
 * evaluation row and switch, the puzzle row, the move list, the status, info and note texts, and
 * the button flow. inflate creates the layout and hands the new view to bind, which looks up each
 * child by id in the same alphabetical order as the fields. Twenty-two of these lookups are
 * required and nest so the instance is created only when all succeed, while the guideline and the
 * side panel are kept whatever they return, null included. On the first missing required child,
 * bind builds a message naming its id and passes it to
 * Preconditions$$ExternalSyntheticBUOutline0.m, with null as the final return.
 */
package de.brirovex.moveapiece.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import dagger.internal.Preconditions$$ExternalSyntheticBUOutline0;

import de.brirovex.moveapiece.R$id;
import de.brirovex.moveapiece.R$layout;
import de.brirovex.moveapiece.ui.BoardView;

public final class ActivityMainBinding {
  /**
   * Root of the layout and the value of getRoot; bind casts the view it receives to
   * ConstraintLayout once every required child is found.
   */
  public final ConstraintLayout rootView;
  public final Flow actionButtonsFlow;
  /**
   * May be null, because bind stores whatever the lookup returns without a check; code reading it
   * must test for null first.
   */
  public final Guideline boardMaxWidthGuideline;
  /**
   * Non-null whenever the binding comes from bind, since a missing board view stops bind before
   * the constructor runs.
   */
  public final BoardView boardView;
  public final LinearLayout evaluationRow;
  public final MaterialSwitch evaluationSwitch;
  public final TextView evaluationText;
  public final MaterialButton flipBoardButton;
  public final MaterialButton hintButton;
  public final TextView infoText;
  public final MaterialButton moreButton;
  public final TextView moveHistoryLabel;
  public final ScrollView moveListScroll;
  public final TextView moveListText;
  public final MaterialButton newGameButton;
  public final MaterialButton nextPuzzleButton;
  public final TextView noteText;
  public final MaterialButton pegasusButton;
  public final TextView pegasusMismatchText;
  public final LinearLayout puzzleRow;
  public final MaterialButton redoButton;
  public final MaterialButton showSolutionButton;
  /**
   * May be null for the same reason as the guideline; every other child field is non-null when the
   * binding comes from bind.
   */
  public final ConstraintLayout sidePanel;
  public final TextView statusText;
  public final MaterialButton undoButton;

  /**
   * Stores the references as given with no checks, so only bind guarantees that the required views
   * are non-null; a direct call can pass null for any of them.
   */
  public ActivityMainBinding(
      ConstraintLayout rootView,
      Flow actionButtonsFlow,
      Guideline boardMaxWidthGuideline,
      BoardView boardView,
      LinearLayout evaluationRow,
      MaterialSwitch evaluationSwitch,
      TextView evaluationText,
      MaterialButton flipBoardButton,
      MaterialButton hintButton,
      TextView infoText,
      MaterialButton moreButton,
      TextView moveHistoryLabel,
      ScrollView moveListScroll,
      TextView moveListText,
      MaterialButton newGameButton,
      MaterialButton nextPuzzleButton,
      TextView noteText,
      MaterialButton pegasusButton,
      TextView pegasusMismatchText,
      LinearLayout puzzleRow,
      MaterialButton redoButton,
      MaterialButton showSolutionButton,
      ConstraintLayout sidePanel,
      TextView statusText,
      MaterialButton undoButton) {
    this.rootView = rootView;
    this.actionButtonsFlow = actionButtonsFlow;
    this.boardMaxWidthGuideline = boardMaxWidthGuideline;
    this.boardView = boardView;
    this.evaluationRow = evaluationRow;
    this.evaluationSwitch = evaluationSwitch;
    this.evaluationText = evaluationText;
    this.flipBoardButton = flipBoardButton;
    this.hintButton = hintButton;
    this.infoText = infoText;
    this.moreButton = moreButton;
    this.moveHistoryLabel = moveHistoryLabel;
    this.moveListScroll = moveListScroll;
    this.moveListText = moveListText;
    this.newGameButton = newGameButton;
    this.nextPuzzleButton = nextPuzzleButton;
    this.noteText = noteText;
    this.pegasusButton = pegasusButton;
    this.pegasusMismatchText = pegasusMismatchText;
    this.puzzleRow = puzzleRow;
    this.redoButton = redoButton;
    this.showSolutionButton = showSolutionButton;
    this.sidePanel = sidePanel;
    this.statusText = statusText;
    this.undoButton = undoButton;
  }

  /**
   * Returns the view bind received, which after inflate is the freshly inflated layout and not the
   * parent ViewGroup passed to inflate.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflated root gets no parent-derived layout params and stays unattached
   * until the caller adds it, for example with setContentView.
   */
  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Passing root with attachToRoot false lets a non-null root supply layout params; attaching is
    // then done separately so that bind always receives the inflated layout itself.
    View view = inflater.inflate(R$layout.activity_main, root, false);
    if (attachToRoot) {
      // root must be non-null whenever attachToRoot is true, because addView is called on it
      // directly.
      root.addView(view);
    }
    return bind(view);
  }

  public static ActivityMainBinding bind(View rootView) {
    // id is reassigned before each required lookup, so when a check fails it holds the id of the
    // view just tried and the message below names exactly that view.
    int id = R$id.actionButtonsFlow;
    // findChildViewById searches the children of rootView, so every id here must belong to a
    // descendant of the root and not to the root itself.
    Flow actionButtonsFlow = (Flow) ViewBindings.findChildViewById(rootView, id);
    if (actionButtonsFlow != null) {
      // Optional: only present in some layout variants
      Guideline boardMaxWidthGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R$id.boardMaxWidthGuideline);
      // The guideline lookup above never writes id, so from here a failure is reported against
      // boardView; an absent guideline can never produce the missing-view message.
      id = R$id.boardView;
      // Each cast assumes the view with that id has the expected class; a view of another class
      // throws ClassCastException rather than reaching the missing-view message.
      BoardView boardView = (BoardView) ViewBindings.findChildViewById(rootView, id);
      if (boardView != null) {
        id = R$id.evaluationRow;
        LinearLayout evaluationRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (evaluationRow != null) {
          id = R$id.evaluationSwitch;
          MaterialSwitch evaluationSwitch = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);
          if (evaluationSwitch != null) {
            id = R$id.evaluationText;
            TextView evaluationText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (evaluationText != null) {
              id = R$id.flipBoardButton;
              MaterialButton flipBoardButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
              if (flipBoardButton != null) {
                id = R$id.hintButton;
                MaterialButton hintButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                if (hintButton != null) {
                  id = R$id.infoText;
                  TextView infoText = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (infoText != null) {
                    id = R$id.moreButton;
                    MaterialButton moreButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                    if (moreButton != null) {
                      id = R$id.moveHistoryLabel;
                      TextView moveHistoryLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                      if (moveHistoryLabel != null) {
                        id = R$id.moveListScroll;
                        ScrollView moveListScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                        // The scroll container and the text inside it are checked separately, so a
                        // layout that keeps one but drops the other still fails at the missing
                        // one.
                        if (moveListScroll != null) {
                          id = R$id.moveListText;
                          TextView moveListText = (TextView) ViewBindings.findChildViewById(rootView, id);
                          if (moveListText != null) {
                            id = R$id.newGameButton;
                            MaterialButton newGameButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                            if (newGameButton != null) {
                              id = R$id.nextPuzzleButton;
                              MaterialButton nextPuzzleButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                              if (nextPuzzleButton != null) {
                                id = R$id.noteText;
                                TextView noteText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (noteText != null) {
                                  id = R$id.pegasusButton;
                                  MaterialButton pegasusButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                  if (pegasusButton != null) {
                                    id = R$id.pegasusMismatchText;
                                    TextView pegasusMismatchText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    // Both pegasus views are required; the mismatch text must
                                    // exist in the layout even when nothing is shown in it.
                                    if (pegasusMismatchText != null) {
                                      id = R$id.puzzleRow;
                                      LinearLayout puzzleRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                      if (puzzleRow != null) {
                                        id = R$id.redoButton;
                                        MaterialButton redoButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                        if (redoButton != null) {
                                          id = R$id.showSolutionButton;
                                          MaterialButton showSolutionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                          // Once showSolutionButton is found the side panel lookup
                                          // follows, keeping whatever it returns, null included,
                                          // before the last two required checks.
                                          if (showSolutionButton != null) {
                                            // Optional: only present in some layout variants
                                            ConstraintLayout sidePanel = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R$id.sidePanel);
                                            // id moves straight from showSolutionButton to
                                            // statusText, so if statusText is missing the message
                                            // names it and not the side panel.
                                            id = R$id.statusText;
                                            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (statusText != null) {
                                              id = R$id.undoButton;
                                              MaterialButton undoButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                              if (undoButton != null) {
                                                // Reached only when all twenty-two required lookups
                                                // succeed; the root cast here throws if the layout's
                                                // top element is not a ConstraintLayout, and the
                                                // arguments follow the constructor's parameter order
                                                // with the two optional views in their alphabetical
                                                // places.
                                                return new ActivityMainBinding((ConstraintLayout) rootView,
                                                    actionButtonsFlow, boardMaxWidthGuideline, boardView, evaluationRow,
                                                    evaluationSwitch, evaluationText, flipBoardButton, hintButton,
                                                    infoText, moreButton, moveHistoryLabel, moveListScroll, moveListText,
                                                    newGameButton, nextPuzzleButton, noteText, pegasusButton,
                                                    pegasusMismatchText, puzzleRow, redoButton, showSolutionButton,
                                                    sidePanel, statusText, undoButton);
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Worked case: if every view up to noteText is found but pegasusButton is missing, id still
    // equals R$id.pegasusButton and the text ends with that resource's full name in
    // package:id/pegasusButton form.
    Preconditions$$ExternalSyntheticBUOutline0.m("Missing required view with ID: "
        .concat(rootView.getResources().getResourceName(id)));
    // inflate returns bind's result unchanged, so this null passes straight to inflate's caller as
    // well.
    return null;
  }
}
