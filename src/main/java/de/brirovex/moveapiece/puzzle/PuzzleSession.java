/*
 * Tracks the player's puzzle rating, the ids of recently served puzzles and an optional
 * mistake-practice run, and turns a PuzzleFlow's state into the status, feedback and next-step
 * values the screen shows. pickPuzzle asks PuzzleSelector for a puzzle near a target derived from
 * the rating and records it in recent. puzzleRated updates and saves the rating through Store, but
 * only outside practice. startPractice installs a Practice that nextMistake walks through, and
 * endPractice or leave clears it; ratingDelta is reset to null at each of these points and
 * whenever the rating is replaced.
 */
package de.brirovex.moveapiece.puzzle;

import com.github.telsatia.chesslib.Side;

import de.brirovex.moveapiece.logic.ChessGame;

import java.util.List;
import java.util.Random;

public final class PuzzleSession {

  public enum Status {
    FIND_MOVE_WHITE,

    FIND_MOVE_BLACK,

    WRONG_MOVE,

    SHOWING_SOLUTION,

    SOLVED,

    FINISHED,

    MISTAKE_PRACTISED,

    PRACTICE_DONE,

    WHITE_TO_MOVE,

    BLACK_TO_MOVE
  }

  public enum Feedback {
    NONE,

    PUZZLE_STARTING,

    CORRECT_MOVE,

    WRONG_MOVE
  }

  public enum NextAction {

    NEXT_PUZZLE,

    NEXT_MISTAKE,

    BACK_TO_GAME
  }

  /**
   * One practice run over a fixed list of mistakes, plus the game, mode, side and board
   * orientation to restore when it ends; index starts at -1, so nextMistake must advance it once
   * before current() returns a mistake, and number() reads 0 until then.
   */
  public static final class Practice {

    private final ChessGame.Snapshot game;

    private final Object mode;

    private final Side side;

    private final boolean flipped;

    private final boolean newGameStarted;

    private final List<MistakePractice.Mistake> mistakes;

    private int index = -1;

    private final boolean gameOver;

    public Practice(
        List<MistakePractice.Mistake> mistakes,
        ChessGame.Snapshot game,
        boolean gameOver,
        Object mode,
        Side side,
        boolean flipped,
        boolean newGameStarted) {
      // An empty list is rejected so that isLast and current always have at least one element to
      // refer to.
      if (mistakes.isEmpty()) throw new IllegalArgumentException("no mistakes to practise");
      this.mistakes = List.copyOf(mistakes);
      this.game = game;
      this.gameOver = gameOver;
      this.mode = mode;
      this.side = side;
      this.flipped = flipped;
      this.newGameStarted = newGameStarted;
    }

    public ChessGame.Snapshot game() {
      return game;
    }

    public Object mode() {
      return mode;
    }

    public Side side() {
      return side;
    }

    public boolean flipped() {
      return flipped;
    }

    public boolean newGameStarted() {
      return newGameStarted;
    }

    public MistakePractice.Mistake current() {
      return mistakes.get(index);
    }

    public int number() {
      return index + 1;
    }

    public int count() {
      return mistakes.size();
    }

    public boolean isLast() {
      // With 3 mistakes, index 2 gives 2 >= 2, the last one; the starting index -1 is never last
      // unless the list is empty, which the constructor forbids.
      return index >= mistakes.size() - 1;
    }
  }

  private PuzzleRating rating;
  private final RecentPuzzles recent;
  private final Store store;

  /**
   * Change from the most recent rated puzzle; null means no change has been recorded since the
   * last reset, which isResumedAsLost relies on.
   */
  private Integer ratingDelta;
  private Practice practice;

  public PuzzleSession(PuzzleRating rating, RecentPuzzles recent, Store store) {
    this.rating = rating;
    this.recent = recent;
    this.store = store;
  }

  public PuzzleRating rating() {
    return rating;
  }

  public void setRating(PuzzleRating rating) {
    this.rating = rating;
    this.ratingDelta = null;
    // Replacing the rating also clears the old delta so a stale change is not shown against the
    // new value.
    store.savePuzzleRating(rating);
  }

  public Integer ratingDelta() {
    return ratingDelta;
  }

  public Puzzle pickPuzzle(List<Puzzle> library, PuzzleDifficulty difficulty, Random rng) {
    // The difficulty turns the current rating into a target, and recent lets the selector skip
    // puzzles served lately.
    Puzzle picked = PuzzleSelector.next(library, difficulty.target(rating.rating()), recent, rng);
    if (picked != null) {
      // Only a puzzle actually picked is recorded and persisted; a null result leaves recent
      // unchanged.
      recent.add(picked.id());
      store.saveRecentPuzzles(recent);
    }
    return picked;
  }

  public void puzzleStarted() {
    this.ratingDelta = null;
  }

  public void puzzleRated(Puzzle puzzle, boolean succeeded) {
    // Practice puzzles never change the rating or the stored delta.
    if (practice != null) return;
    // The delta is taken from the rating before the update, so it must be computed before rating
    // is replaced on the next line.
    this.ratingDelta = rating.delta(puzzle.rating(), succeeded);
    this.rating = rating.after(puzzle.rating(), succeeded);
    store.savePuzzleRating(rating);
  }

  public boolean advancesByItself(boolean directMode) {
    // In direct mode the session moves on by itself, except on the last practice mistake, where it
    // stops so the player can go back to the game; for example, with 3 mistakes at index 2 this
    // returns false.
    return directMode && (practice == null || !practice.isLast());
  }

  public void startPractice(Practice run) {
    this.practice = run;
    this.ratingDelta = null;
  }

  public boolean isPractising() {
    return practice != null;
  }

  public Practice practice() {
    return practice;
  }

  public Puzzle nextMistake() {
    if (practice.isLast()) return null;
    // The index is advanced only after isLast has confirmed another mistake exists, so current()
    // stays within the list.
    practice.index++;
    return practice.current().puzzle();
  }

  public Practice endPractice() {
    Practice ended = practice;
    practice = null;
    ratingDelta = null;
    return ended;
  }

  public void leave() {
    practice = null;
    ratingDelta = null;
  }

  public Status status(PuzzleFlow flow, Side turn) {
    return switch (flow.state()) {
      case HUMAN_TO_MOVE -> flow.isWrongMoveNoticeShown()
          ? Status.WRONG_MOVE
          : (flow.puzzle().humanSide() == Side.WHITE
              ? Status.FIND_MOVE_WHITE
              : Status.FIND_MOVE_BLACK);
      case WRONG_MOVE_SHOWN -> Status.WRONG_MOVE;
      case SHOWING_SOLUTION -> Status.SHOWING_SOLUTION;
      // The last practice mistake reports PRACTICE_DONE whether it was solved or failed; otherwise
      // a solved puzzle is SOLVED, and a failed one is MISTAKE_PRACTISED in practice or FINISHED
      // outside it.
      case COMPLETE ->
          (practice != null && practice.isLast())
              ? Status.PRACTICE_DONE
              : (!flow.isFailed()
                  ? Status.SOLVED
                  : (practice != null ? Status.MISTAKE_PRACTISED : Status.FINISHED));
      // Any other flow state reports only whose turn it is, taken from turn rather than from the
      // puzzle.
      default -> turn == Side.WHITE ? Status.WHITE_TO_MOVE : Status.BLACK_TO_MOVE;
    };
  }

  public Feedback feedback(PuzzleFlow flow) {
    if (flow.isWrongMoveNoticeShown()) return Feedback.WRONG_MOVE;
    if (flow.state() == PuzzleFlow.State.OPPONENT_TO_MOVE) {
      // While the opponent replies, this separates the reply to a correct human move from the
      // opening move that starts the puzzle.
      return flow.isConfirmingCorrectMove() ? Feedback.CORRECT_MOVE : Feedback.PUZZLE_STARTING;
    }
    return Feedback.NONE;
  }

  public boolean isResumedAsLost(PuzzleFlow flow) {
    // Holds outside practice for an active, already failed flow when no delta has been recorded
    // since the last reset and the rating has been played at least once.
    return practice == null
        && flow.isActive()
        && flow.isFailed()
        && ratingDelta == null
        && rating.played() > 0;
  }

  public boolean canGoNext(PuzzleFlow.State puzzleState) {
    // During practice the player may skip ahead at any point; otherwise only after the puzzle is
    // complete.
    return practice != null || puzzleState == PuzzleFlow.State.COMPLETE;
  }

  public NextAction nextAction() {
    if (practice == null) return NextAction.NEXT_PUZZLE;
    return practice.isLast() ? NextAction.BACK_TO_GAME : NextAction.NEXT_MISTAKE;
  }

  public interface Store {

    void savePuzzleRating(PuzzleRating rating);

    void saveRecentPuzzles(RecentPuzzles recent);
  }
}
