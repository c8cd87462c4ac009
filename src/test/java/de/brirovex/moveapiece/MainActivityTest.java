package de.brirovex.moveapiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.github.telsatia.chesslib.Square;

import de.brirovex.moveapiece.logic.Chess960;
import de.brirovex.moveapiece.logic.ChessGame;
import de.brirovex.moveapiece.puzzle.Puzzle;
import de.brirovex.moveapiece.puzzle.PuzzleFlow;
import de.brirovex.moveapiece.puzzle.PuzzleRating;
import de.brirovex.moveapiece.training.OpeningVariations;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static void tap(MainActivity activity, String uci) {
    activity.onSquareTap(Square.fromValue(uci.substring(0, 2)));
    activity.onSquareTap(Square.fromValue(uci.substring(2, 4)));
  }

  @Test
  public void gameByTapsToMateWithUndoAndRedo() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (String move : List.of("f2f3", "e7e5", "g2g4")) tap(activity, move);
    tap(activity, "d8h4");
    assertEquals(activity.getString(R.string.status_checkmate_black), activity.binding.statusText.getText().toString());
    activity.binding.undoButton.performClick();
    assertEquals(activity.getString(R.string.status_black_to_move), activity.binding.statusText.getText().toString());
    activity.binding.redoButton.performClick();
    assertTrue(activity.game.isCheckmate());
    assertTrue(activity.binding.moveListText.getText().toString().contains("2. g4 Qh4#"));
  }

  @Test
  public void chessGameCastlesInBothFormsAndPromotes() {
    ChessGame game = new ChessGame();
    game.loadFen("4k3/1P6/8/8/8/8/8/4K2R w K - 0 1", false);
    assertTrue(game.applyUciMove("e1h1"));
    assertEquals("e1g1", game.lastMoveUci());
    game.undoLastMove();
    assertTrue(game.applyUciMove("b7b8n"));
    assertEquals("b8=N", game.sanMoves().get(0));
  }

  @Test
  public void openingLineSanBecomesUciAndAnIllegalLineIsRejected() {
    assertEquals(List.of("e2e4", "e7e5", "g1f3"), OpeningVariations.uci("1. e4 e5 2. Nf3"));
    assertThrows(IllegalStateException.class, () -> OpeningVariations.uci("1. e4 e5 2. Ke3"));
  }

  /** Checks the given views in the open dialog and presses OK. */
  private static void pressOk(MainActivity activity, int... checked) {
    for (int id : checked) ((android.widget.CompoundButton) activity.dialog.findViewById(id)).setChecked(true);
    activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void newGameDialogStartsAsBlackThenChess960AndTheGameIsKept() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    tap(activity, "e2e4");
    activity.binding.newGameButton.performClick();
    pressOk(activity, R.id.opponentHuman, R.id.colorBlack);
    assertTrue(activity.binding.boardView.isFlipped());
    assertEquals(0, activity.game.plyCount());

    activity.binding.newGameButton.performClick();
    assertTrue(((RadioButton) activity.dialog.findViewById(R.id.colorBlack)).isChecked());
    pressOk(activity, R.id.chess960CheckBox);
    String fen = activity.game.toFen();
    int number = Chess960.numberOf(fen.split("/")[7].split(" ")[0]);
    assertEquals(Chess960.startFen(number).split(" ")[0], fen.split(" ")[0]);
    String status = activity.getString(R.string.status_chess960_format, number);
    assertTrue(activity.binding.statusText.getText().toString().endsWith(status));

    tap(activity, "e2e4");
    List<String> moves = activity.game.uciMoves();
    controller.pause().stop().destroy();
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(moves, again.game.uciMoves());
    assertTrue(again.binding.boardView.isFlipped());
    assertTrue(again.binding.statusText.getText().toString().endsWith(status));
  }

  @Test
  public void promotionAsksForThePieceAndCancelLeavesTheBoard() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.game.loadFen("4k3/1P6/8/8/8/8/8/4K3 w - - 0 1", false);
    tap(activity, "b7b8");
    activity.dialog.cancel();
    assertEquals(0, activity.game.plyCount());
    tap(activity, "b7b8");
    activity.dialog.findViewById(R.id.promotionKnight).performClick();
    assertEquals(List.of("b8=N"), activity.game.sanMoves());
    assertEquals("b8 Promotes Knight", activity.spoken("b8=N"));
    assertEquals("Knight d Takes e5 Check", activity.spoken("Ndxe5+"));
  }

  private static void wait(MainActivity activity, int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  @Test
  public void puzzleFromTheDialogIsSolvedThenFailedResumedAndShown() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    activity.binding.newGameButton.performClick();
    pressOk(activity, R.id.opponentPuzzle);
    Puzzle puzzle = activity.flow.puzzle();
    while (activity.flow.state() != PuzzleFlow.State.COMPLETE) {
      wait(activity, 1);
      tap(activity, puzzle.moves().get(activity.flow.ply));
    }
    assertEquals(activity.getString(R.string.status_puzzle_solved), activity.binding.statusText.getText().toString());
    int solved = activity.settings.getPuzzleRating().rating();
    assertTrue(solved > PuzzleRating.START.rating());

    activity.binding.nextPuzzleButton.performClick();
    activity.flow.start(activity.puzzles.byId("p10"));
    wait(activity, 1);
    tap(activity, "d2d7");
    assertEquals(activity.getString(R.string.status_puzzle_wrong), activity.binding.statusText.getText().toString());
    wait(activity, 3);
    assertEquals("b3a2", activity.game.lastMoveUci());
    int failed = activity.settings.getPuzzleRating().rating();
    assertTrue(failed < solved);

    controller.recreate();
    activity = controller.get();
    assertEquals(activity.getString(R.string.puzzle_counts_as_lost), activity.binding.noteText.getText().toString());
    activity.binding.showSolutionButton.performClick();
    wait(activity, 2);
    assertTrue(activity.game.isCheckmate());
    assertEquals(activity.getString(R.string.status_puzzle_finished), activity.binding.statusText.getText().toString());
    assertEquals(failed, activity.settings.getPuzzleRating().rating());

    activity.binding.moreButton.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menuProgress));
    ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    assertEquals(progress.getString(R.string.progress_puzzle_rating_format, failed), progress.binding.puzzleRatingText.getText().toString());
    assertEquals(progress.getString(R.string.progress_puzzles_played_format, 2), progress.binding.puzzlesPlayedText.getText().toString());
    progress.binding.resetPuzzlesButton.performClick();
    progress.question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(progress.getString(R.string.progress_puzzles_played_format, 0), progress.binding.puzzlesPlayedText.getText().toString());
    controller.pause().stop().restart();
    assertEquals(PuzzleRating.START, activity.session.rating());
  }
}
