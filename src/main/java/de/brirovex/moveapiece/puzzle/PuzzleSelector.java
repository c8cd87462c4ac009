package de.brirovex.moveapiece.puzzle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks the next puzzle for a target rating, steering around recently seen puzzles.
 *
 * <p>Candidates are puzzles whose rating lies within ±{@value #INITIAL_WINDOW} of the target,
 * not in {@code recent}. While the pool would be smaller than {@value #MIN_POOL}, the band grows
 * by {@value #WINDOW_STEP} per step. If everything is exhausted (a small set played through
 * repeatedly), the recent list is ignored so an endless session keeps flowing.
 *
 * <p>Deterministic for a given {@link Random}.
 */
public abstract class PuzzleSelector {

  private static final int INITIAL_WINDOW = 100;
  private static final int MIN_POOL = 20;
  private static final int WINDOW_STEP = 100;
  private static final int WINDOW_CAP = 3000;

  /** The next puzzle for {@code targetRating}; {@code null} if {@code puzzles} is empty. */
  public static Puzzle next(
      List<Puzzle> puzzles, int targetRating, RecentPuzzles recent, Random random) {
    if (puzzles.isEmpty()) return null;
    List<Puzzle> pool = candidates(puzzles, targetRating, recent);
    if (pool.isEmpty()) {
      // A fresh, empty memory lets every puzzle in the band qualify again.
      pool = candidates(puzzles, targetRating, new RecentPuzzles());
    }
    // Uniform pick, so the same Random seed and inputs give the same puzzle.
    return pool.get(random.nextInt(pool.size()));
  }

  public static List<Puzzle> candidates(
      List<Puzzle> puzzles, int targetRating, RecentPuzzles recent) {
    int window = INITIAL_WINDOW;
    List<Puzzle> pool = new ArrayList<>();
    while (true) {
      pool.clear();
      for (Puzzle puzzle : puzzles) {
        // The band is inclusive: with a target of 1500 and window 100, ratings 1400 through 1600
        // qualify.
        if (Math.abs(puzzle.rating() - targetRating) <= window && !recent.contains(puzzle.id())) {
          pool.add(puzzle);
        }
      }
      // The window grows 100, 200, … and stops after 3100 at the latest (31 passes), returning
      // whatever matched even if fewer than 20.
      if (pool.size() >= MIN_POOL || window > WINDOW_CAP) {
        return pool;
      }
      window += WINDOW_STEP;
    }
  }
}
