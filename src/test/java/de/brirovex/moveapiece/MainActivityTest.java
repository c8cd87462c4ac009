/*
 * Robolectric tests that drive MainActivity, and the screens it opens, as a user would, then read
 * its package-private fields (binding, game, dialog, flow, settings, session) to check the
 * outcome. Moves go through tap, dialogs are answered with pressOk, and menu screens are started
 * with open, pick or photograph. The wait helper runs delayed main-thread work by advancing the
 * looper's clock, while await polls in real time for results arriving from the engine's thread.
 * Board tests connect a StandInPegasusBoard through connectBoard over Robolectric's Bluetooth
 * shadows, and persistence is checked by recreating or rebuilding the activity.
 */
package de.brirovex.moveapiece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.github.telsatia.chesslib.Piece;
import com.github.telsatia.chesslib.Side;
import com.github.telsatia.chesslib.Square;

import de.brirovex.moveapiece.logic.Chess960;
import de.brirovex.moveapiece.logic.ChessGame;
import de.brirovex.moveapiece.logic.Pgn;
import de.brirovex.moveapiece.puzzle.Puzzle;
import de.brirovex.moveapiece.puzzle.PuzzleFlow;
import de.brirovex.moveapiece.puzzle.PuzzleDifficulty;
import de.brirovex.moveapiece.puzzle.PuzzleRating;
import de.brirovex.moveapiece.puzzle.PuzzleRepository;
import de.brirovex.moveapiece.puzzle.PuzzleSelector;
import de.brirovex.moveapiece.puzzle.RecentPuzzles;
import de.brirovex.moveapiece.training.OpeningLine;
import de.brirovex.moveapiece.training.OpeningRepository;
import de.brirovex.moveapiece.docs.MarkdownDocument;
import de.brirovex.moveapiece.ui.BoardView;
import de.brirovex.moveapiece.ui.OpeningNames;
import de.brirovex.moveapiece.vision.BoardCameraActivity;
import de.brirovex.moveapiece.training.OpeningVariations;
import de.brirovex.pegasus.core.protocol.BoardState;
import de.brirovex.pegasus.core.protocol.PegasusDevice;
import pegasusboard.StandInPegasusBoard;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * The promotion letter of a five-character move is ignored, so tapping b7b8 leaves the choice of
   * piece to the promotion dialog.
   */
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
    // Undo takes back one ply, so Black is to move again; redo replays Qh4 and brings the mate
    // back.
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
    // The king-takes-own-rook form e1h1 is accepted and recorded as e1g1.
    assertTrue(game.applyUciMove("e1h1"));
    assertEquals("e1g1", game.lastMoveUci());
    // Undoing the castle restores the loaded position, so the underpromotion becomes the game's
    // first SAN move.
    game.undoLastMove();
    assertTrue(game.applyUciMove("b7b8n"));
    assertEquals("b8=N", game.sanMoves().get(0));
  }

  @Test
  public void openingLineSanBecomesUciAndAnIllegalLineIsRejected() {
    assertEquals(List.of("e2e4", "e7e5", "g1f3"), OpeningVariations.uci("1. e4 e5 2. Nf3"));
    // After 1. e4 e5 the king on e1 cannot reach e3, so the conversion throws instead of returning
    // a shorter line.
    assertThrows(IllegalStateException.class, () -> OpeningVariations.uci("1. e4 e5 2. Ke3"));
  }

  /** Checks the given views in the open dialog and presses OK. */
  private static void pressOk(MainActivity activity, int... checked) {
    // Each id is checked through CompoundButton, which covers both the radio buttons and the check
    // box of the new-game dialog.
    for (int id : checked) ((android.widget.CompoundButton) activity.dialog.findViewById(id)).setChecked(true);
    activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling runs whatever the OK handler posted to the main thread before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void newGameDialogStartsAsBlackThenChess960AndTheGameIsKept() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    tap(activity, "e2e4");
    activity.binding.newGameButton.performClick();
    // Choosing Black against a human flips the board and starts a new game, dropping the earlier
    // e2e4.
    pressOk(activity, R.id.opponentHuman, R.id.colorBlack);
    assertTrue(activity.binding.boardView.isFlipped());
    assertEquals(0, activity.game.plyCount());

    activity.binding.newGameButton.performClick();
    assertTrue(((RadioButton) activity.dialog.findViewById(R.id.colorBlack)).isChecked());
    pressOk(activity, R.id.chess960CheckBox);
    String fen = activity.game.toFen();
    // Split at '/', the eighth FEN field holds rank 1 plus the other fields, such as "RNBQKBNR w
    // KQkq - 0 1". Cutting at the first space leaves White's back rank, from which the Chess960
    // number is recovered.
    int number = Chess960.numberOf(fen.split("/")[7].split(" ")[0]);
    assertEquals(Chess960.startFen(number).split(" ")[0], fen.split(" ")[0]);
    String status = activity.getString(R.string.status_chess960_format, number);
    assertTrue(activity.binding.statusText.getText().toString().endsWith(status));

    // Every Chess960 start has White's pawns on rank 2, so e2e4 is legal whatever the number.
    tap(activity, "e2e4");
    List<String> moves = activity.game.uciMoves();
    controller.pause().stop().destroy();
    // A new activity, built after the old one is destroyed, restores the moves, the flip and the
    // Chess960 status, so these are saved outside the activity.
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(moves, again.game.uciMoves());
    assertTrue(again.binding.boardView.isFlipped());
    assertTrue(again.binding.statusText.getText().toString().endsWith(status));
  }

  @Test
  public void promotionAsksForThePieceAndCancelLeavesTheBoard() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Only two kings and a white pawn on b7, so b7b8 is a promotion onto an empty square.
    activity.game.loadFen("4k3/1P6/8/8/8/8/8/4K3 w - - 0 1", false);
    tap(activity, "b7b8");
    activity.dialog.cancel();
    assertEquals(0, activity.game.plyCount());
    tap(activity, "b7b8");
    activity.dialog.findViewById(R.id.promotionKnight).performClick();
    assertEquals(List.of("b8=N"), activity.game.sanMoves());
    assertEquals("b8 Promotes Knight", activity.spoken("b8=N"));
    // spoken reads only the SAN text: Ndxe5+ is no legal move in this position, yet it is still
    // turned into words.
    assertEquals("Knight d Takes e5 Check", activity.spoken("Ndxe5+"));
  }

  private static void wait(MainActivity activity, int seconds) {
    // Advances the main looper's clock, so replies and take-backs posted with a delay of up to
    // that many seconds run without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /** Opens the screen of the overflow menu's item. */
  private static <T extends Activity> T open(MainActivity activity, int item, Class<T> screen) {
    // The menu item's listener is called directly. For an item that starts a screen, that screen
    // is built from the started intent and set up; pass null for items that show a dialog or start
    // an activity for a result.
    activity.binding.moreButton.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    return screen == null ? null : Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
  }

  @Test
  public void puzzleFromTheDialogIsSolvedThenFailedResumedAndShown() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    activity.binding.newGameButton.performClick();
    pressOk(activity, R.id.opponentPuzzle);
    Puzzle puzzle = activity.flow.puzzle();
    // Each round waits a second for the puzzle side's reply, then taps the solution move at the
    // flow's current ply, until the flow reports COMPLETE.
    while (activity.flow.state() != PuzzleFlow.State.COMPLETE) {
      wait(activity, 1);
      tap(activity, puzzle.moves().get(activity.flow.ply));
    }
    assertEquals(activity.getString(R.string.status_puzzle_solved), activity.binding.statusText.getText().toString());
    int solved = activity.settings.getPuzzleRating().rating();
    assertTrue(solved > PuzzleRating.START.rating());

    activity.binding.nextPuzzleButton.performClick();
    // The next puzzle is replaced by p10, fetched by id, so that the wrong move and the checks
    // below apply to a known puzzle.
    activity.flow.start(activity.puzzles.byId("p10"));
    wait(activity, 1);
    // d2d7 is not the solution of p10, so the status reports a wrong move and the rating falls
    // below the solved one.
    tap(activity, "d2d7");
    assertEquals(activity.getString(R.string.status_puzzle_wrong), activity.binding.statusText.getText().toString());
    wait(activity, 3);
    assertEquals("b3a2", activity.game.lastMoveUci());
    int failed = activity.settings.getPuzzleRating().rating();
    assertTrue(failed < solved);

    // After recreation the failed, unfinished puzzle is resumed, and its note says it counts as
    // lost.
    controller.recreate();
    activity = controller.get();
    assertEquals(activity.getString(R.string.puzzle_counts_as_lost), activity.binding.noteText.getText().toString());
    // Showing the solution plays out the remaining moves over two seconds, ending in mate, and
    // leaves the rating where the failure put it.
    activity.binding.showSolutionButton.performClick();
    wait(activity, 2);
    assertTrue(activity.game.isCheckmate());
    assertEquals(activity.getString(R.string.status_puzzle_finished), activity.binding.statusText.getText().toString());
    assertEquals(failed, activity.settings.getPuzzleRating().rating());

    // The progress screen counts both puzzles. Resetting after the confirmation clears that count,
    // and the restarted main screen's session reads the rating back as PuzzleRating.START.
    ProgressActivity progress = open(activity, R.id.menuProgress, ProgressActivity.class);
    assertEquals(progress.getString(R.string.progress_puzzle_rating_format, failed), progress.binding.puzzleRatingText.getText().toString());
    assertEquals(progress.getString(R.string.progress_puzzles_played_format, 2), progress.binding.puzzlesPlayedText.getText().toString());
    progress.binding.resetPuzzlesButton.performClick();
    progress.question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(progress.getString(R.string.progress_puzzles_played_format, 0), progress.binding.puzzlesPlayedText.getText().toString());
    controller.pause().stop().restart();
    assertEquals(PuzzleRating.START, activity.session.rating());
  }

  /** The side's material in pawns: 1, 3, 3, 5 and 9. */
  private static int material(ChessGame game, Side side) {
    int sum = 0;
    for (int i = 0; i < 64; i++) {
      Piece piece = game.pieceAt(Square.squareAt(i));
      // Values are indexed by PieceType ordinal: pawn, knight, bishop, rook and queen, then 0 for
      // the king and for the empty type.
      int value = new int[] {1, 3, 3, 5, 9, 0, 0}[piece.getPieceType().ordinal()];
      // Opposing pieces count negative, so the result is a balance. For example, a rook and pawn
      // against a knight gives 6 - 3 = 3; empty squares add 0.
      sum += piece.getPieceSide() == side ? value : -value;
    }
    return sum;
  }

  @Test
  public void theShippedPuzzlesEndInMateOrAPieceWonAndTheDifficultiesDrawApart() throws Exception {
    PuzzleRepository set = PuzzleRepository.load(RuntimeEnvironment.getApplication().getAssets().open("puzzles.csv"));
    for (Puzzle puzzle : set.puzzles) {
      ChessGame game = new ChessGame();
      game.loadFen(puzzle.fen(), false);
      int before = material(game, puzzle.humanSide());
      // Each solution move must be legal in turn, and the final position must be mate or at least
      // three pawns better for the solver than the start.
      for (String move : puzzle.moves()) assertTrue(puzzle.id() + " " + move, game.applyUciMove(move));
      assertTrue(puzzle.id(), game.isCheckmate() || material(game, puzzle.humanSide()) >= before + 3);
    }
    // Thirteen ratings from 1000 to 1600; at 1200 the three targets are 1000, 1200 and 1400.
    for (int rating = 1000; rating <= 1600; rating += 50) {
      double[] mean = new double[3];
      for (PuzzleDifficulty difficulty : PuzzleDifficulty.values()) {
        // mean is indexed by ordinal: EASIER, NORMAL, HARDER. An empty candidate set fails the
        // test at orElseThrow.
        mean[difficulty.ordinal()] = PuzzleSelector.candidates(set.puzzles, difficulty.target(rating), new RecentPuzzles())
            .stream().mapToInt(Puzzle::rating).average().orElseThrow();
      }
      assertTrue(rating + " " + Arrays.toString(mean), mean[0] + 75 < mean[1] && mean[1] + 75 < mean[2]);
    }
  }

  @Test
  public void openingFoundPreviewedPickedAndTrainedAsWhite() throws InterruptedException {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    OpeningLibraryActivity library = open(activity, R.id.menuOpeningLibrary, OpeningLibraryActivity.class);
    // The search text matches only the Ruy Lopez, so the list holds exactly that line.
    library.binding.searchInput.setText("ruy lop");
    OpeningLine line = OpeningRepository.byId("ruy_lopez");
    assertEquals(List.of(line), library.lines);
    library.binding.openingListView.performItemClick(null, 0, 0);
    OpeningPreviewActivity preview = Robolectric.buildActivity(OpeningPreviewActivity.class,
        shadowOf(library).getNextStartedActivity()).setup().get();
    // Two steps forward and one back leave the preview at ply 1 of the line's 16.
    preview.binding.nextButton.performClick();
    preview.binding.nextButton.performClick();
    preview.binding.previousButton.performClick();
    assertEquals(preview.getString(R.string.opening_preview_progress_format, 1, 16), preview.binding.progressText.getText().toString());
    // The preview's first menu item starts training, and its intent reaches the running main
    // screen through newIntent.
    shadowOf(preview).clickMenuItem(Menu.FIRST);
    controller.newIntent(shadowOf(preview).getNextStartedActivity());

    // The line begins with e2e4, so d2d4 is reported as wrong and taken back after a second.
    tap(activity, "d2d4");
    assertEquals(activity.getString(R.string.status_training_wrong_move), activity.binding.statusText.getText().toString());
    wait(activity, 1);
    assertEquals(0, activity.game.plyCount());
    // trainingLine becomes null when training ends; until then each round taps the line's move for
    // the current ply and waits for the reply.
    while (activity.trainingLine != null) {
      tap(activity, line.uciMoves().get(activity.game.plyCount()));
      wait(activity, 1);
    }
    assertEquals(line.uciMoves(), activity.game.uciMoves());
    assertTrue(((TextView) activity.dialog.findViewById(android.R.id.message)).getText().toString()
        .endsWith(activity.getString(R.string.training_result_mistakes)));
    // The neutral button leads to a new-game dialog, answered with an engine opponent. Play
    // continues from the trained position, so h3 and the reply end two plies past the line.
    activity.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    pressOk(activity, R.id.opponentEngine);
    tap(activity, "h2h3");
    await(() -> activity.game.plyCount() == line.uciMoves().size() + 2);
    ProgressActivity progress = open(activity, R.id.menuProgress, ProgressActivity.class);
    // The mistake shows on the progress screen: row 1 of the openings table must be described with
    // the shaky status.
    assertTrue(progress.binding.openingsTable.getChildAt(1).getContentDescription().toString()
        .contains(progress.getString(R.string.progress_status_shaky)));
  }

  @Test
  public void aDeviatingOpponentChangesTheTrainedLineOnlyWhereItLeavesIt() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    OpeningLine line = OpeningRepository.byId("italian");
    activity.startTraining(new Settings.GameSetup("training", true, 5, 1500, "NORMAL", "italian", true, false, false, false));
    // Each round taps a move of the line currently being trained, which may change when the
    // opponent leaves the base line.
    while (activity.trainingLine != null) {
      tap(activity, activity.trainingLine.uciMoves().get(activity.game.plyCount()));
      wait(activity, 1);
      List<String> played = activity.game.uciMoves();
      // Once the played moves stop being a prefix of the italian line, the status must name the
      // line that was left, and the test ends there.
      if (!line.uciMoves().subList(0, Math.min(played.size(), line.uciMoves().size())).equals(played)) {
        assertEquals(activity.getString(R.string.status_line_left_format, OpeningNames.displayName(activity, line)),
            activity.binding.statusText.getText().toString());
        return;
      }
      // While play stays inside the line, the trained line stays the italian one.
      if (activity.trainingLine != null) assertEquals(line, activity.trainingLine);
    }
  }

  /** Lets the main looper run until the engine's answer has arrived. */
  private static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 300 rounds of 50 ms, about 15 seconds of real time. Engine answers arrive from another
    // thread and are handled when idle runs the main looper.
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void engineAndMaiaReplyAndTheEngineGivesAHintAndTheEvaluation() throws InterruptedException {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.binding.newGameButton.performClick();
    pressOk(activity, R.id.opponentEngine, R.id.colorBlack);
    // With the engine playing White it moves first, so one ply appears before any tap.
    await(() -> activity.game.plyCount() == 1);
    tap(activity, "e7e5");
    await(() -> activity.game.plyCount() == 3);
    assertEquals(activity.getString(R.string.status_engine_strength_format, 5), activity.binding.infoText.getText().toString());

    activity.binding.newGameButton.performClick();
    pressOk(activity, R.id.opponentMaia, R.id.colorWhite);
    tap(activity, "e2e4");
    await(() -> activity.game.plyCount() == 2);

    activity.binding.newGameButton.performClick();
    pressOk(activity, R.id.opponentHuman);
    activity.game.loadFen("3r2k1/5ppp/1n6/8/8/8/5PPP/4R1K1 w - - 0 1", false);
    activity.binding.hintButton.performClick();
    // The hint is complete once hintMove is set; the note then begins with the alternatives label.
    await(() -> activity.hintMove != null);
    assertTrue(activity.binding.noteText.getText().toString().startsWith(activity.getString(R.string.hint_alternatives_label)));
    // Turning on the switch fills the evaluation text once the engine answers.
    activity.binding.evaluationSwitch.setChecked(true);
    await(() -> activity.binding.evaluationText.getText().length() > 0);
  }

  @Test
  public void aMissingEngineShowsItsMessage() {
    // setProperty returns the previous engine command, which finally puts back for later tests;
    // the nonexistent path keeps the engine from starting.
    String command = System.setProperty("moveapiece.engine", "/nonexistent/engine");
    try {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      activity.binding.hintButton.performClick();
      // Without an engine, the hint shows the extras message, and an engine game asks to retry.
      assertEquals(activity.getString(R.string.status_engine_unavailable_extras), activity.binding.statusText.getText().toString());
      activity.binding.newGameButton.performClick();
      pressOk(activity, R.id.opponentEngine, R.id.colorBlack);
      assertEquals(activity.getString(R.string.status_engine_unavailable_retry), activity.binding.statusText.getText().toString());
    } finally {
      System.setProperty("moveapiece.engine", command);
    }
  }

  @Test
  public void aBlunderIsAnalysedMarkedAndPractisedAndItsMarksStay() throws InterruptedException {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    // Scholar's mate: 1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7#, where 3...Nf6 allows the mate.
    for (String move : List.of("e2e4", "e7e5", "d1h5", "b8c6", "f1c4", "g8f6", "h5f7")) tap(activity, move);
    List<String> game = activity.game.uciMoves();
    open(activity, R.id.menuAnalyzeGame, null);
    // Analysis finishes off the main thread and sets report. Its dialog lists 3...Nf6 as a
    // blunder, and the move list marks it with ??.
    await(() -> activity.report != null);
    String blunder = activity.getString(R.string.analysis_flagged_move_format, "3...", "Nf6", activity.getString(R.string.move_quality_blunder));
    assertTrue(((TextView) activity.dialog.findViewById(android.R.id.message)).getText().toString().contains(blunder));
    assertTrue(activity.binding.moveListText.getText().toString().contains("3. Bc4 Nf6??"));

    // The neutral button starts practice on the flagged position as puzzles. Each round either
    // moves on from a completed puzzle, which must not have been failed, or taps the next solution
    // move.
    activity.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    while (activity.session.isPractising()) {
      wait(activity, 1);
      if (activity.flow.state() == PuzzleFlow.State.COMPLETE) {
        assertTrue(!activity.flow.isFailed());
        activity.binding.nextPuzzleButton.performClick();
      } else {
        tap(activity, activity.flow.puzzle().moves().get(activity.flow.ply));
      }
    }
    // After practice the analysed game is back unchanged, and its marks survive recreation and a
    // fresh activity.
    assertEquals(game, activity.game.uciMoves());
    assertTrue(activity.binding.moveListText.getText().toString().contains("3. Bc4 Nf6??"));
    controller.recreate();
    assertTrue(controller.get().binding.moveListText.getText().toString().contains("3. Bc4 Nf6??"));
    controller.pause().stop().destroy();
    MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(restarted.binding.moveListText.getText().toString().contains("3. Bc4 Nf6??"));
  }

  /** Picks the file in the picker that the menu item opened. */
  private static void pick(MainActivity activity, int item, File file) {
    open(activity, item, null);
    // The menu item starts a picker for a result; answering it with RESULT_OK and the file's URI
    // acts as the user's choice.
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }

  @Test
  public void pgnImportedChosenExportedSavedAndReadBack() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    File file = File.createTempFile("games", ".pgn");
    // Two games. The first holds a comment, a variation and a result; the second starts from a FEN
    // with the kings and an e2 pawn and carries a $1 annotation.
    Files.writeString(file.toPath(), "[White \"A\"]\n[Black \"B\"]\n\n1. e4 {best} e5 (1... c5) 2. Nf3 1-0\n\n"
        + "[White \"C\"]\n[SetUp \"1\"]\n[FEN \"4k3/8/8/8/8/8/4P3/4K3 w - - 0 1\"]\n\n1. e4 Kd7 $1 *\n");
    pick(activity, R.id.menuImportPgn, file);
    await(() -> activity.dialog != null && activity.dialog.isShowing());
    // The game list is shown; item 1 is the second game, whose e4 and Kd7 are stored as e2e4 and
    // e8d7.
    activity.dialog.getListView().performItemClick(null, 1, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("e2e4", "e8d7"), activity.game.uciMoves());

    open(activity, R.id.menuExportPgn, null);
    // Export starts a chooser. The intent inside it carries the PGN text, which keeps the FEN
    // header of a game that does not start from the standard position.
    Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("[FEN \"4k3/8/8/8/8/8/4P3/4K3 w - - 0 1\"]"));
    File saved = File.createTempFile("saved", ".pgn");
    pick(activity, R.id.menuSavePgn, saved);
    // A king move after saving changes the game, so reading the saved file back must restore the
    // two moves. dialog is cleared so that await waits for the new one.
    tap(activity, "e1d2");
    activity.dialog = null;
    pick(activity, R.id.menuImportPgn, saved);
    await(() -> activity.dialog != null && activity.dialog.isShowing());
    activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("e2e4", "e8d7"), activity.game.uciMoves());

    // White has two kings here, so the import reports an invalid position.
    Files.writeString(file.toPath(), "[FEN \"4k3/8/8/8/8/8/8/4K2K w - - 0 1\"]\n\n1. Kd2 *\n");
    activity.dialog = null;
    pick(activity, R.id.menuImportPgn, file);
    await(() -> activity.dialog != null && activity.dialog.isShowing());
    assertEquals(activity.getString(R.string.pgn_position_invalid),
        ((TextView) activity.dialog.findViewById(android.R.id.message)).getText().toString());
  }

  @Test
  public void pgnReadStopsAtAnIllegalMoveAndRefusesABadFen() throws Exception {
    // Ke3 is illegal after 1. e4 e5, so reading stops there, keeps the two moves and marks the
    // result partial.
    Pgn.Games games = Pgn.read("1. e4 e5 2. Ke3 Nc6 *\n");
    assertTrue(games.partial());
    assertEquals(List.of("e2e4", "e7e5"), games.games().get(0).moves());
    // x is no FEN piece letter, so the FEN is unreadable. Text with no moves at all is no game,
    // and text after a readable game only makes the result partial.
    Pgn.PgnException bad = assertThrows(Pgn.PgnException.class, () -> Pgn.read("[FEN \"8/8/x7/8/8/8/8/8 w - - 0 1\"]\n\n*\n"));
    assertEquals(Pgn.Fault.FEN_UNREADABLE, bad.fault);
    assertEquals(Pgn.Fault.NO_GAME, assertThrows(Pgn.PgnException.class, () -> Pgn.read("this is no chess game at all\n")).fault);
    Pgn.Games beside = Pgn.read("1. d4 *\n\n[Event \"words\"]\n\nthis is no chess game at all\n");
    assertTrue(beside.partial());
    assertEquals(List.of(List.of("d2d4")), beside.games().stream().map(Pgn.Game::moves).toList());
  }

  @Test
  public void eachDocumentOpensWithItsHeadingsAndParagraphs() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The help, licences and privacy policy each open in DocumentActivity. Each must contain
    // headings and paragraphs, with one adapter item per block.
    for (int item : new int[] {R.id.menuHelp, R.id.menuLicenses, R.id.menuPrivacyPolicy}) {
      DocumentActivity document = open(activity, item, DocumentActivity.class);
      List<MarkdownDocument.BlockType> types = document.blocks.stream().map(MarkdownDocument.Block::type).toList();
      assertTrue(types.contains(MarkdownDocument.BlockType.HEADING) && types.contains(MarkdownDocument.BlockType.PARAGRAPH));
      assertEquals(document.blocks.size(), document.binding.screenContent.getAdapter().getItemCount());
    }
  }

  /** Takes the photo that the camera would: the board drawn with white and black discs on the given squares, or none. */
  private static void photograph(MainActivity activity, String white, String black) throws Exception {
    open(activity, R.id.menuLoadPositionFromBoard, null);
    // The menu item first shows a dialog; confirming it starts the camera for a result.
    activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // With white null, only the grey background is drawn, a photo with no board. Otherwise a dark
    // frame holds 95-pixel squares from (220, 70), rank 8 at the top, so e2 (index 12) starts at x
    // 600, y 640.
    BufferedImage image = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(90, 90, 90));
    g.fillRect(0, 0, 1200, 900);
    if (white != null) {
      g.setColor(new Color(40, 30, 20));
      g.fillRect(180, 30, 840, 840);
      for (int i = 0; i < 64; i++) {
        g.setColor((i / 8 + i % 8) % 2 == 0 ? new Color(120, 120, 120) : new Color(200, 200, 200));
        g.fillRect(220 + i % 8 * 95, 70 + (7 - i / 8) * 95, 95, 95);
        String square = "" + (char) ('a' + i % 8) + (char) ('1' + i / 8);
        if (white.contains(square) || black.contains(square)) {
          g.setColor(white.contains(square) ? Color.WHITE : Color.BLACK);
          g.fillOval(220 + i % 8 * 95 + 20, 70 + (7 - i / 8) * 95 + 20, 55, 55);
        }
      }
    }
    // The image is written where the camera would save it, then the pending camera request is
    // answered with RESULT_OK.
    ImageIO.write(image, "jpg", activity.photoFlow.photoFile());
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
  }

  /** Taps the square in the check dialog's board and picks the piece by its glyph. */
  private static void choose(MainActivity activity, BoardView board, String square, String glyph) {
    // Square centres assume the dialog board is not flipped, so e1 lies at 4.5 cells across and
    // 7.5 cells down.
    float cell = board.getWidth() / 8f;
    float x = (square.charAt(0) - 'a' + 0.5f) * cell;
    float y = ('8' - square.charAt(1) + 0.5f) * cell;
    // Both DOWN and UP are sent, because BoardView reports a square only on ACTION_UP.
    board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
    List<View> found = new ArrayList<>();
    // The chooser's buttons are found by content description, the piece glyph, and the first match
    // is clicked.
    activity.photoFlow.chooser.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, glyph, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    found.get(0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theCameraOpensAndAPhotoOfTheConnectedBoardIsReadIntoThePosition() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    BoardCameraActivity camera = Robolectric.buildActivity(BoardCameraActivity.class,
        new Intent(activity, BoardCameraActivity.class).putExtra("file", activity.photoFlow.photoFile().getPath())).setup().get();
    await(camera::isFinishing);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    assertEquals(activity.getString(R.string.board_camera_denied), ShadowToast.getTextOfLatestToast());

    // Even with a camera present, the load-from-board item stays hidden until a board is
    // connected.
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    activity.binding.moreButton.performClick();
    assertTrue(!ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menuLoadPositionFromBoard).isVisible());
    StandInPegasusBoard stand = connectBoard(activity);
    // The board is set to a known position and its state requested, so the app holds the board's
    // pieces before any photo.
    stand.setUp("4k3/8/8/8/8/8/4P3/4K3");
    activity.pegasus.device.requestBoardState();
    shadowOf(Looper.getMainLooper()).idle();
    photograph(activity, null, null);
    await(() -> activity.getString(R.string.board_photo_not_found).equals(ShadowToast.getTextOfLatestToast()));

    photograph(activity, "e1 e2", "e8");
    ShadowToast.reset();
    await(() -> activity.photoFlow.showAgain != null);
    AlertDialog check = (AlertDialog) activity.photoFlow.dialog;
    BoardView board = check.findViewById(R.id.photoBoardView);
    // BoardView keeps the read pieces private, so reflection fetches the array. Only e1 and e2
    // must be white and e8 black; every other square's piece has no side.
    java.lang.reflect.Field field = BoardView.class.getDeclaredField("pieces");
    field.setAccessible(true);
    Piece[] read = (Piece[]) field.get(board);
    for (int i = 0; i < 64; i++) {
      Side side = i == Square.E1.ordinal() || i == Square.E2.ordinal() ? Side.WHITE : i == Square.E8.ordinal() ? Side.BLACK : null;
      assertEquals(side, read[i].getPieceSide());
    }
    // Kings on both e1 and e2 give White two kings, which the OK button refuses.
    choose(activity, board, "e1", "♔");
    choose(activity, board, "e2", "♔");
    choose(activity, board, "e8", "♚");
    check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.board_position_invalid_kings)));
    choose(activity, board, "e2", "♙");
    // With the pawn chosen, the board is changed before OK, so the photo no longer matches; moving
    // the pawn back lets the position load with White to move.
    stand.move("e2", "e3");
    shadowOf(Looper.getMainLooper()).idle();
    check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals(activity.getString(R.string.board_photo_changed), ShadowToast.getTextOfLatestToast());
    stand.move("e3", "e2");
    shadowOf(Looper.getMainLooper()).idle();
    check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("4k3/8/8/8/8/8/4P3/4K3 w", activity.game.toFen().substring(0, 23));
  }

  /**
   * Connects the main screen to the stand-in board through Robolectric's Bluetooth: the board
   * advertises its service to the scan, and its GATT connection hands the app's writes to the
   * board and the board's frames to the app as notifications.
   */
  private static StandInPegasusBoard connectBoard(MainActivity activity) {
    // Permissions, BLE support, location and the adapter are all turned on, so the scan can start
    // without prompts.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(true);
    BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
    shadowOf(adapter).setEnabled(true);
    BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(device).setName("Pegasus stand-in");
    UUID service = PegasusConnection.SERVICE;
    // One 18-byte AD structure: length 17 (the type byte plus 16 UUID bytes), then type 7, the
    // complete list of 128-bit service UUIDs. The service UUID follows in little-endian order,
    // least significant half first.
    ByteBuffer advertised = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7)
        .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
    shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertised.array()), -40, 0));

    BluetoothGattService serial = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGattCharacteristic commands = new BluetoothGattCharacteristic(PegasusConnection.COMMANDS,
        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    BluetoothGattCharacteristic reports = new BluetoothGattCharacteristic(PegasusConnection.REPORTS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    // The Client Characteristic Configuration descriptor, through which notifications of the
    // reports characteristic are turned on.
    reports.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
    serial.addCharacteristic(commands);
    serial.addCharacteristic(reports);
    // A one-element array lets the interceptor lambda hand back the board it creates.
    StandInPegasusBoard[] board = new StandInPegasusBoard[1];
    shadowOf(device).setGattConnectionInterceptor(gatt -> {
      ShadowBluetoothGatt shadow = shadowOf(gatt);
      BluetoothGattCallback app = shadow.getGattCallback();
      // Each frame the board sends reaches the app's callback as a change of the reports
      // characteristic. 80 is the battery percent the board reports, as the board game test
      // asserts.
      board[0] = new StandInPegasusBoard(frame -> app.onCharacteristicChanged(gatt, reports, frame), 80);
      // The wrapper forwards every callback to the app's one. A completed write first hands the
      // written bytes to the board, so the board answers before the app learns that the write is
      // done.
      shadow.setGattCallback(new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
          app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
          app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
          app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
          board[0].receive(characteristic.getValue());
          app.onCharacteristicWrite(g, characteristic, status);
        }
      });
      shadow.addDiscoverableService(serial);
      shadow.allowCharacteristicNotification(reports);
      shadow.notifyConnection(device.getAddress());
    });

    // The board button's first popup item starts the scan. Five seconds of looper time let it
    // finish before the first device in the list dialog is picked.
    activity.binding.pegasusButton.performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    wait(activity, 5);
    activity.dialog.getListView().performItemClick(null, 0, 0);
    shadowOf(Looper.getMainLooper()).idle();
    return board[0];
  }

  @Test
  public void aPegasusBoardPlaysTheGameLightsTheRepliesAndNamesMisplacedPieces() throws InterruptedException {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    activity.binding.newGameButton.performClick();
    pressOk(activity, R.id.opponentEngine, R.id.colorWhite);
    StandInPegasusBoard board = connectBoard(activity);
    assertEquals(activity.getString(R.string.board_battery_format, 80), activity.binding.pegasusButton.getText().toString());

    // A move made on the board is played in the game. The engine's reply is then lit on the board
    // by its two squares, and the lights go out once the board shows the reply.
    board.move("e2", "e4");
    shadowOf(Looper.getMainLooper()).idle();
    await(() -> activity.game.plyCount() == 2);
    assertTrue(activity.binding.moveListText.getText().toString().startsWith("1. e4 "));
    String reply = activity.game.lastMoveUci();
    assertEquals(Set.of(reply.substring(0, 2), reply.substring(2, 4)), board.lit());
    assertTrue(!activity.binding.pegasusMismatchText.getText().toString().contains(activity.getString(R.string.board_load_position_hint)));
    board.move(reply.substring(0, 2), reply.substring(2, 4));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Set.of(), board.lit());

    // Lifting the g1 knight lists its legal squares; e2 is free after e4.
    board.lift("g1");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.board_lifted_piece_moves_format, "g1", "e2, f3, h3"), activity.binding.pegasusMismatchText.getText().toString());
    // Setting the knight on g3, which it cannot reach, makes the text name both differing squares.
    board.place("g3", 'N');
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.binding.pegasusMismatchText.getText().toString().startsWith(activity.getString(R.string.pegasus_mismatch_squares_format, "g1, g3")));
    board.move("g3", "g1");

    // A move made on the screen holds the reply until the board shows it.
    tap(activity, "g1f3");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.pegasus_auto_move_held), activity.binding.statusText.getText().toString());
    // The screen move is lit on the board; making it there releases the held reply, bringing the
    // game to four plies.
    assertEquals(Set.of("g1", "f3"), board.lit());
    board.move("g1", "f3");
    shadowOf(Looper.getMainLooper()).idle();
    await(() -> activity.game.plyCount() == 4);

    BluetoothDevice device = activity.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:33:44:55");
    // A dropped connection shows the lost toast and hides the mismatch text.
    shadowOf(shadowOf(device).getBluetoothGatts().get(0)).notifyDisconnection(device.getAddress());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.board_error_lost), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, activity.binding.pegasusMismatchText.getVisibility());
  }

  @Test
  public void theBoardTellsWhatAMoveOnItLacksAndItsPositionLoads() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    StandInPegasusBoard board = connectBoard(activity);
    board.setUp("4k3/1P6/8/8/3p4/8/4P3/4K3");
    activity.pegasus.device.requestBoardState();
    shadowOf(Looper.getMainLooper()).idle();
    // A board position that differs from the game offers to load it; clicking the text loads it
    // with White to move and no castling rights.
    assertTrue(activity.binding.pegasusMismatchText.getText().toString().endsWith(activity.getString(R.string.board_load_position_hint)));
    activity.binding.pegasusMismatchText.performClick();
    assertEquals("4k3/1P6/8/8/3p4/8/4P3/4K3 w - -", activity.game.toFen().substring(0, 31));

    board.move("e2", "e4");
    shadowOf(Looper.getMainLooper()).idle();
    // After e2e4, lifting d4 and setting it on e3 is the en passant capture. It waits for the e4
    // pawn to be removed, and lifting e4 records d4e3.
    board.lift("d4");
    board.place("e3", 'p');
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.board_pending_capture_hint_format, "e4"), activity.binding.pegasusMismatchText.getText().toString());
    board.lift("e4");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("e2e4", "d4e3"), activity.game.uciMoves());

    // White is to move, so lifting the black pawn on e3 is reported as touching the opponent's
    // piece.
    board.lift("e3");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.board_lifted_opponent_piece_format, "e3"), activity.binding.pegasusMismatchText.getText().toString());
    board.place("e3", 'p');
    board.lift("b7");
    // A pawn set on b8 brings the message built with the white queen and b8; replacing it with a
    // knight records the underpromotion b8=N instead.
    board.place("b8", 'P');
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.board_promotion_piece_needed_format, activity.getString(R.string.board_a11y_white_queen), "b8"),
        activity.binding.pegasusMismatchText.getText().toString());
    board.lift("b8");
    board.place("b8", 'N');
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("b8=N", activity.game.sanMoves().get(2));

    board.setBattery(15);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.board_battery_low_format, 15), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theBoardButtonTellsOfADeniedPermissionBluetoothOffAndNoBoard() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Each search opens the board menu, starts the scan from its first item and gives it five
    // seconds of looper time.
    Runnable search = () -> {
      activity.binding.pegasusButton.performClick();
      PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
      shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
      wait(activity, 5);
    };
    search.run();
    org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // With the third requested permission denied, the dialog shows the location-permission
    // settings message.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.board_location_permission_settings_message),
        ((TextView) activity.dialog.findViewById(android.R.id.message)).getText().toString());

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(activity.getSystemService(LocationManager.class)).setLocationEnabled(true);
    // With permissions, BLE and location in place but the adapter off, the search reports
    // Bluetooth off. With the adapter on and no scan results, it reports that no board was found.
    search.run();
    assertEquals(activity.getString(R.string.board_bluetooth_off), ShadowToast.getTextOfLatestToast());
    shadowOf(activity.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
    search.run();
    assertEquals(activity.getString(R.string.pegasus_scan_empty), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void pegasusFramesAreReadWhenSplitAndABadOneIsRefused() {
    List<Object> heard = new ArrayList<>();
    List<Byte> written = new ArrayList<>();
    PegasusDevice device = new PegasusDevice(command -> written.add(command[0]), new PegasusDevice.Listener() {
      @Override
      public void onBoardState(BoardState state) {
        heard.add(state);
      }

      @Override
      public void onBattery(int percent) {
        heard.add(percent);
      }

      @Override
      public void onProtocolError() {
        heard.add("error");
      }
    });
    // A board frame: type, length 66, then 64 squares; setting byte 2 + 4 puts code 5 on square 4,
    // which is e1.
    byte[] frame = new byte[66];
    frame[0] = (byte) PegasusDevice.FRAME_BOARD;
    frame[1] = 66;
    frame[2 + 4] = 5;
    // The first 20 bytes hold an incomplete frame, so nothing is reported and the bytes stay
    // pending.
    device.received(java.util.Arrays.copyOf(frame, 20));
    assertTrue(heard.isEmpty());
    // Takes the remaining 46 frame bytes plus three zero-filled ones, which are set to a battery
    // frame of length 3 reporting 15. One notification therefore completes the board frame and
    // carries a whole battery frame.
    byte[] rest = java.util.Arrays.copyOfRange(frame, 20, 69);
    rest[46] = (byte) PegasusDevice.FRAME_BATTERY;
    rest[47] = 3;
    rest[48] = 15;
    device.received(rest);
    assertEquals(List.of(BoardState.empty().withSquare(4, 5), 15), heard);
    // A field frame reports nothing itself but makes the device write a board state request; the
    // sink keeps each command's first byte, expected to be 'B'.
    device.received(new byte[] {(byte) PegasusDevice.FRAME_FIELD, 4, 12, 0});
    assertEquals(List.of((byte) 'B'), written);
    // Length 9 is not the battery frame's 3, so the pending bytes are dropped and a protocol error
    // is reported.
    device.received(new byte[] {(byte) PegasusDevice.FRAME_BATTERY, 9, 0});
    assertEquals("error", heard.get(2));
  }
}
