/*
 * What the app keeps between runs, in its SharedPreferences: the puzzle rating, the recent puzzles,
 * the opening training progress, the last new-game choices and the game on the board.
 */
package de.brirovex.moveapiece;

import android.content.Context;
import android.content.SharedPreferences;

import de.brirovex.moveapiece.puzzle.PuzzleRating;
import de.brirovex.moveapiece.puzzle.PuzzleSession;
import de.brirovex.moveapiece.puzzle.RecentPuzzles;
import de.brirovex.moveapiece.training.TrainingProgress;

public class Settings implements PuzzleSession.Store {

  /** The choices of the new-game dialog. */
  public record GameSetup(String opponent, boolean playWhite, int strength, int maiaRating,
                          String difficulty, String openingId, boolean deviate, boolean hint,
                          boolean variations, boolean chess960) {
    public static final GameSetup DEFAULT =
        new GameSetup("human", true, 5, 1500, "NORMAL", "", false, true, true, false);
  }

  private final SharedPreferences prefs;

  public Settings(Context context) {
    prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  public PuzzleRating getPuzzleRating() {
    return PuzzleRating.fromKey(prefs.getString("puzzleRating", ""));
  }

  public void setPuzzleRating(PuzzleRating rating) {
    prefs.edit().putString("puzzleRating", rating.toKey()).apply();
  }

  @Override
  public void savePuzzleRating(PuzzleRating rating) {
    setPuzzleRating(rating);
  }

  public RecentPuzzles getRecentPuzzles() {
    return RecentPuzzles.fromKey(prefs.getString("recentPuzzles", ""));
  }

  @Override
  public void saveRecentPuzzles(RecentPuzzles recent) {
    prefs.edit().putString("recentPuzzles", recent.toKey()).apply();
  }

  public TrainingProgress getTrainingProgress() {
    return TrainingProgress.fromKey(prefs.getString("trainingProgress", ""));
  }

  public void setTrainingProgress(TrainingProgress progress) {
    prefs.edit().putString("trainingProgress", progress.toKey()).apply();
  }

  public GameSetup getLastGameSetup() {
    GameSetup d = GameSetup.DEFAULT;
    return new GameSetup(prefs.getString("setupOpponent", d.opponent()),
        prefs.getBoolean("setupWhite", d.playWhite()), prefs.getInt("setupStrength", d.strength()),
        prefs.getInt("setupMaia", d.maiaRating()), prefs.getString("setupDifficulty", d.difficulty()),
        prefs.getString("setupOpening", d.openingId()), prefs.getBoolean("setupDeviate", d.deviate()),
        prefs.getBoolean("setupHint", d.hint()), prefs.getBoolean("setupVariations", d.variations()),
        prefs.getBoolean("setupChess960", d.chess960()));
  }

  public void setLastGameSetup(GameSetup s) {
    prefs.edit().putString("setupOpponent", s.opponent()).putBoolean("setupWhite", s.playWhite())
        .putInt("setupStrength", s.strength()).putInt("setupMaia", s.maiaRating())
        .putString("setupDifficulty", s.difficulty()).putString("setupOpening", s.openingId())
        .putBoolean("setupDeviate", s.deviate()).putBoolean("setupHint", s.hint())
        .putBoolean("setupVariations", s.variations()).putBoolean("setupChess960", s.chess960())
        .apply();
  }

  /** The game on the board, as text; empty when none was saved. */
  public String getSavedGame() {
    return prefs.getString("game", "");
  }

  public void setSavedGame(String game) {
    prefs.edit().putString("game", game).apply();
  }

  /**
   * The command that starts the engine ("engine") or Maia ("maia"): the setting engineCommand or
   * maiaCommand, else the system property moveapiece.engine or moveapiece.maia that the run gives.
   */
  public String getEngineCommand(String engine) {
    return prefs.getString(engine + "Command", System.getProperty("moveapiece." + engine, ""));
  }
}
