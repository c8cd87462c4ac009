/*
 * Tracks, per opening line and side, a streak of consecutive clean runs in a string-keyed map, and
 * derives NEW, SHAKY or SOLID from whether an entry exists and how high it is. The after methods
 * build a changed copy through with, so every update returns a new object. summary and
 * isTriedAtAll fold these statuses over a line or over the variations that OpeningVariations
 * supplies. toKey writes the map as space-separated key=runs tokens, and fromKey reads them back,
 * dropping entries whose id OpeningRepository does not know.
 */
package de.brirovex.moveapiece.training;

import com.github.telsatia.chesslib.Side;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Training memory: per opening line and side, how often it was played out cleanly in a row.
 *
 * <p>States per line: {@link Status#NEW} (no entry) -> {@link Status#SHAKY} (entry below the
 * threshold) -> {@link Status#SOLID} (3 clean runs in a row). A mistake resets the streak.
 *
 * <p>The storage key is {@code id/side} ({@link #toKey()}).
 *
 * <p>Immutable; every change yields a new instance.
 */
public final class TrainingProgress {

  /** Consecutive clean runs needed for {@link Status#SOLID}. */
  public static final int SOLID_THRESHOLD = 3;

  /** Status of a single line. */
  public enum Status {
    NEW,
    SHAKY,
    SOLID
  }

  /**
   * Rollup of a line, optionally including its variations. Produced by {@link
   * #summary(OpeningLine, Side, boolean)}.
   *
   * @param solid solid lines
   * @param tried lines with any status other than NEW
   * @param total number of lines in the rollup
   */
  public record Summary(int solid, int tried, int total) {

    /**
     * Folded status: {@link Status#NEW} while nothing was tried, {@link Status#SOLID} once every
     * line is solid, {@link Status#SHAKY} in between.
     */
    public Status status() {
      // Checked before the equality test, so a rollup with nothing tried is NEW even where solid
      // equals total, e.g. solid 0 and total 0.
      if (tried == 0) return Status.NEW;
      return solid == total ? Status.SOLID : Status.SHAKY;
    }

    /** Some, but not all, lines are solid. */
    public boolean isPartlySolid() {
      return solid > 0 && solid < total;
    }
  }

  public static final TrainingProgress EMPTY = new TrainingProgress(Collections.emptyMap());

  /** Key ({@code id/w} or {@code id/b}) -> clean-run streak (0..SOLID_THRESHOLD). */
  public final Map<String, Integer> cleanRuns;

  public TrainingProgress(Map<String, Integer> cleanRuns) {
    this.cleanRuns = cleanRuns;
  }

  /** Status of a line — no entry means NEW. */
  public Status status(OpeningLine line, Side side) {
    // A stored 0 still counts as SHAKY, so only a missing key means NEW. For example, 2 runs gives
    // SHAKY and 3 gives SOLID.
    Integer runs = cleanRuns.get(key(line, side));
    if (runs == null) return Status.NEW;
    return runs >= SOLID_THRESHOLD ? Status.SOLID : Status.SHAKY;
  }

  /** Clean runs in a row, 0 if there is no entry. */
  public int cleanRuns(OpeningLine line, Side side) {
    Integer runs = cleanRuns.get(key(line, side));
    return runs == null ? 0 : runs;
  }

  /** Clean run finished: the streak grows, capped at the threshold. */
  public TrainingProgress afterCleanRun(OpeningLine line, Side side) {
    // Example: a streak of 2 becomes 3, and a further clean run at 3 stays at 3 because of the
    // min.
    return with(line, side, Math.min(SOLID_THRESHOLD, cleanRuns(line, side) + 1));
  }

  /** An attempt with a mistake resets the streak. */
  public TrainingProgress afterMistake(OpeningLine line, Side side) {
    // Stores 0 instead of removing the entry, so the line drops to SHAKY rather than back to NEW.
    return with(line, side, 0);
  }

  /**
   * Practice run: an existing streak stays unchanged, a line without entry gets one with 0 clean
   * runs (NEW becomes SHAKY).
   */
  public TrainingProgress afterPractice(OpeningLine line, Side side) {
    // Returns this same instance when any entry exists, whether 0 or 3.
    if (cleanRuns.containsKey(key(line, side))) return this;
    return with(line, side, 0);
  }

  /**
   * Rollup over a line, or over its variations.
   *
   * @param variations use the variations of the line instead of the line alone
   */
  public Summary summary(OpeningLine line, Side side, boolean variations) {
    // The set drops duplicate variations so each counts once in total, while keeping their order.
    Set<OpeningLine> lines = new LinkedHashSet<>();
    if (variations) {
      lines.addAll(OpeningVariations.of(line, side));
    } else {
      lines.add(line);
    }
    int solid = 0;
    int tried = 0;
    for (OpeningLine candidate : lines) {
      Status status = status(candidate, side);
      if (status == Status.SOLID) {
        solid++;
      }
      if (status != Status.NEW) {
        tried++;
      }
    }
    // If the line itself or any of its variations has a status, count it as tried.
    if (tried == 0 && isTriedAtAll(line, side)) {
      tried = 1;
    }
    return new Summary(solid, tried, lines.size());
  }

  /**
   * Checks the line first, then each variation, stopping at the first one that is not NEW.
   */
  public final boolean isTriedAtAll(OpeningLine line, Side side) {
    if (status(line, side) != Status.NEW) return true;
    for (OpeningLine variation : OpeningVariations.of(line, side)) {
      if (status(variation, side) != Status.NEW) return true;
    }
    return false;
  }

  public boolean isEmpty() {
    return cleanRuns.isEmpty();
  }

  /** Single-line serialization: space-separated {@code key=runs} entries. */
  public String toKey() {
    // Tokens follow the map's iteration order; maps built by fromKey or with are TreeMaps, so
    // their keys come out sorted.
    StringJoiner out = new StringJoiner(" ");
    for (Map.Entry<String, Integer> e : cleanRuns.entrySet()) {
      out.add(e.getKey() + "=" + e.getValue());
    }
    return out.toString();
  }

  /**
   * Parses a key; malformed entries and entries whose line id is unknown to the repository are
   * ignored, run counts are clamped to 0..SOLID_THRESHOLD.
   */
  public static TrainingProgress fromKey(String key) {
    TreeMap<String, Integer> cleanRuns = new TreeMap<>();
    if (key != null) {
      for (String token : key.trim().split("\\s+")) {
        // Trace for "abc/w=2": eq is 5 and slash is 3. eq == slash + 2 demands exactly one side
        // character, slash <= 0 rejects an empty id, and an eq at the end rejects a missing count.
        // A token without '=' gives eq -1, so slash is -1 and the token is skipped.
        int eq = token.lastIndexOf('=');
        int slash = token.lastIndexOf('/', eq);
        if (slash <= 0 || eq != slash + 2 || eq == token.length() - 1) continue;
        char side = token.charAt(slash + 1);
        if (side != 'w' && side != 'b') continue;
        String id = token.substring(0, slash);
        if (OpeningRepository.byId(id) == null) continue;
        try {
          int runs = Integer.parseInt(token.substring(eq + 1));
          // The key is the text before '=', matching the form of key(). Counts are clamped, e.g. 7
          // becomes 3 and -2 becomes 0.
          cleanRuns.put(token.substring(0, eq), Math.max(0, Math.min(SOLID_THRESHOLD, runs)));
        } catch (NumberFormatException ignored) {
          // malformed run count: skip the entry
        }
      }
    }
    // Null, blank or all-invalid input yields the shared EMPTY instance.
    return cleanRuns.isEmpty() ? EMPTY : new TrainingProgress(cleanRuns);
  }

  public final TrainingProgress with(OpeningLine line, Side side, int runs) {
    // Copies into a new TreeMap so the receiver's map is left unchanged; runs is stored without
    // clamping.
    TreeMap<String, Integer> next = new TreeMap<>(cleanRuns);
    next.put(key(line, side), runs);
    return new TrainingProgress(next);
  }

  public static String key(OpeningLine line, Side side) {
    // Any side other than WHITE maps to "b".
    return line.id() + "/" + (side == Side.WHITE ? "w" : "b");
  }

  @Override
  public boolean equals(Object o) {
    // Compares map contents only, so equal entries held in different Map types are equal.
    return o instanceof TrainingProgress p && cleanRuns.equals(p.cleanRuns);
  }

  @Override
  public int hashCode() {
    return cleanRuns.hashCode();
  }

  @Override
  public String toString() {
    return toKey();
  }
}
